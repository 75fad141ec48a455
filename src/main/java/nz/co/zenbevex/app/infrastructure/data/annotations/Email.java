package nz.co.zenbevex.app.infrastructure.data.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/*
Provides validation for the annotated object if it's in a valid email format.

*/
@Target( { ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface Email {
    /*
    Indicates whether the field is required.
     */
    boolean value() default true;
}
