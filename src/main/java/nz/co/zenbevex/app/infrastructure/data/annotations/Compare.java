package nz.co.zenbevex.app.infrastructure.data.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/*
Provides validation for the annotated object if it matches a particular property of another object.

 */
@Target( { ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface Compare {
    /*
    The name of the property to compare against
     */
    String value();

    /*
    Indicates whether the values should match or not
     */
    boolean shouldBeEqual() default true;
}
