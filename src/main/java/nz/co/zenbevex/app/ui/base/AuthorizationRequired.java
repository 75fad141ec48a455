package nz.co.zenbevex.app.ui.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Used to specify whether registered only access should be enforced
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AuthorizationRequired {
    /**
     * Read through reflection in the BaseActivity constructor; an absent annotation counts as
     * false, so only annotated classes opt in.
     */
    boolean value() default true;
}
