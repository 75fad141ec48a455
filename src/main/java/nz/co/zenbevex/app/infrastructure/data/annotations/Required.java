package nz.co.zenbevex.app.infrastructure.data.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/*
Provides validation for the annotated object if it has a non-null value.
Specifiying a value of false for the "Value" field indicates the field is not required.
 */
@Target( { ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface Required {
    // False marks the field as not required; the default is true.
    boolean value() default true;
}
