package nz.co.zenbevex.app.infrastructure.data.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/*
Contains the resource id for the annotated object.
 */
@Target( { ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface ResourceId {
    // Read by DataAnnotationsHelper.getResourceIdForEnum; zero is its result for "no resource".
    int value();
}
