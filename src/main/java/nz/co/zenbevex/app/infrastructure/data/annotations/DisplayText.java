package nz.co.zenbevex.app.infrastructure.data.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *
 * This annotation specifies the display text that should be used for a given field.
 * For example, these is used for lookup information about properties.
 */
@Target( { ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface DisplayText {
    // Empty by default; getDisplayText then uses the field name.
    public String value() default "";
    // Zero means no string resource is set.
    public int resId() default 0;
}
