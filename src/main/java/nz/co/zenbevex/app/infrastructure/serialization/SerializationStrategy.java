package nz.co.zenbevex.app.infrastructure.serialization;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

/**
 * Leaves out the fields marked with @Exclude (value true); no class is skipped.
 */
public class SerializationStrategy implements ExclusionStrategy {

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        Exclude exclude = f.getAnnotation(Exclude.class);
        return exclude != null && exclude.value();
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }
}
