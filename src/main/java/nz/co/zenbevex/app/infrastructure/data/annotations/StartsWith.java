/*
 * Field annotation holding an array of string prefixes, kept at runtime so that reflection can
 * read them.
 */
package nz.co.zenbevex.app.infrastructure.data.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target( { ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface StartsWith {
    String[] value();
}
