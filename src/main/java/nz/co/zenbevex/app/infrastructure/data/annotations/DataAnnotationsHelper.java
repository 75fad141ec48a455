/*
 * Reads the DisplayText and ResourceId annotations placed on enum constants and plain fields to
 * get user-facing text or a resource id. Enum lookups find the constant's public field by the
 * value's toString, so a toString that differs from the constant name makes the lookup miss.
 */
package nz.co.zenbevex.app.infrastructure.data.annotations;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Field;

/**
 * A helper class for managing common data annotations.
 */
public class DataAnnotationsHelper {

    private final Context mContext;

    /**
     * Creates a new instance of a DataAnnotationsHelper.
     *
     * @param context The context for the app, used to look up string resources.
     */
    public DataAnnotationsHelper(Context context) {
        mContext = context;
    }

    public String getDisplayTextForEnum(Object value) {
        String result = null;
        if (value != null) {
            // getField finds public fields by name, and enum constants are public fields. If no
            // field matches, the raw toString text is returned unchanged.
            result = value.toString();
            final Class<?> rootClass = value.getClass();
            final Field field;
            try {
                field = rootClass.getField(result);
            } catch (NoSuchFieldException e) {
                return result;
            }
            final DisplayText displayText = field.getAnnotation(DisplayText.class);
            if (displayText != null) {
                result = mContext.getString(displayText.resId());
            }
        }
        return result;
    }


    public int getResourceIdForEnum(Object value) {
        // Returns 0 when the value is null, when no public field matches its toString, or when the
        // field has no ResourceId annotation.
        int result = 0;
        if (value != null) {
            final String name = value.toString();
            final Class<?> rootClass = value.getClass();
            final Field field;
            try {
                field = rootClass.getField(name);
            } catch (NoSuchFieldException e) {
                return result;
            }
            final ResourceId resId = field.getAnnotation(ResourceId.class);
            if (resId != null) {
                result = resId.value();
            }
        }
        return result;
    }

    public static String getDisplayText(Field field) {
        String result = null;
        DisplayText annotation = field.getAnnotation(DisplayText.class);
        if (annotation != null) {
            result = annotation.value();
        }
        // A missing annotation and one left at its empty default both fall back to the Java field
        // name, so every field gets some label.
        if (TextUtils.isEmpty(result))
        {
            result = field.getName();
        }

        return result;
    }
}
