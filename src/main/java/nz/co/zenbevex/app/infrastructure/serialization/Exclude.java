/*
 * Declares a field-level marker kept at runtime so reflection can read it, with a flag defaulting
 * to true.
 */
package nz.co.zenbevex.app.infrastructure.serialization;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Exclude {
    boolean value() default true;
}
