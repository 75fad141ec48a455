package nz.co.zenbevex.app.infrastructure.data.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/*
Provides validation for the annotated object if the value is at least some specified number of characters.

 */
@Target( { ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface MinLength {
    /*
    The minimum length of the text value.
     */
    int value();
}
