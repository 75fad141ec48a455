/*
 * Checks an object's fields against their validation annotations by reflection, starting at the
 * given class and walking up through each superclass. validate is the entry point:
 * internalValidate reads each declared field's annotations and calls one check per annotation.
 * Each check returns a message or null, and messages are gathered per field name. The filled map
 * is thrown inside a DataValidationException only when it is non-empty. The checks read values
 * through Field.get, so they rely on the caller having made the field accessible first.
 */
package nz.co.zenbevex.app.infrastructure.data.validation;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import nz.co.zenbevex.app.infrastructure.data.annotations.Compare;
import nz.co.zenbevex.app.infrastructure.data.annotations.DataAnnotationsHelper;
import nz.co.zenbevex.app.infrastructure.data.annotations.Email;
import nz.co.zenbevex.app.infrastructure.data.annotations.MaxLength;
import nz.co.zenbevex.app.infrastructure.data.annotations.MinLength;
import nz.co.zenbevex.app.infrastructure.data.annotations.Required;
import nz.co.zenbevex.app.infrastructure.data.annotations.StartsWith;

public class DataValidator {
    /**
     * Case-insensitive address form: a local part of letters, digits and listed symbols in
     * dot-separated runs, then an @, then dot-ended domain labels and a final label, none starting
     * or ending with a hyphen.
     */
    private static final Pattern rfc2822 = Pattern.compile(
            "^[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$",
            Pattern.CASE_INSENSITIVE
    );

    /**
     * Returns normally when no check fails. Fields declared below clz in the object's type are
     * never checked, since the walk only goes upward.
     */
    public static <T> void validate(Object object, Class<T> clz) throws DataValidationException {
        Map<String, List<String>> errors = new HashMap<>();
        internalValidate(errors, object, clz);
        if (errors.size() > 0) {
            throw new DataValidationException(errors);
        }
    }

    /**
     * Errors are keyed by the Java field name, while messages use the display text. A superclass
     * field with the same name replaces the subclass entry through put.
     */
    private static <T> void internalValidate(Map<String, List<String>> errors, Object object, Class<T> clz) {
        Field[] fields = clz.getDeclaredFields();
        for (Field field : fields) {
            String fieldDisplayName = DataAnnotationsHelper.getDisplayText(field);
            List<String> fieldErrors = new ArrayList<>();

            // Private fields must be opened for Field.get; the flag lets the original state be
            // restored once this field's checks end.
            boolean accessibilityChanged = false;
            if (!field.isAccessible()) {
                accessibilityChanged = true;
                field.setAccessible(true);
            }

            // A Required failure skips every other check, so an empty required field gets one
            // message rather than extra length or format messages too.
            boolean requiredError = false;

            Required required = field.getAnnotation(Required.class);
            if (required != null) {
                String error = checkRequired(object, field, required, fieldDisplayName);
                if (!TextUtils.isEmpty(error)) {
                    fieldErrors.add(error);
                    requiredError = true;
                }
            }

            // The check order here sets the order of messages in the field's list.
            if (!requiredError) {

                Compare compare = field.getAnnotation(Compare.class);
                if (compare != null) {
                    String error = checkCompare(object, clz, field, compare, fieldDisplayName);
                    if (!TextUtils.isEmpty(error)) {
                        fieldErrors.add(error);
                    }
                }

                Email email = field.getAnnotation(Email.class);
                if (email != null) {
                    String error = checkEmail(object, field, email, fieldDisplayName);
                    if (!TextUtils.isEmpty(error)) {
                        fieldErrors.add(error);
                    }
                }

                MaxLength maxLength = field.getAnnotation(MaxLength.class);
                if (maxLength != null) {
                    String error = checkLength(object, field, maxLength, fieldDisplayName);
                    if (!TextUtils.isEmpty(error)) {
                        fieldErrors.add(error);
                    }
                }

                MinLength minLength = field.getAnnotation(MinLength.class);
                if (minLength != null) {
                    String error = checkLength(object, field, minLength, fieldDisplayName);
                    if (!TextUtils.isEmpty(error)) {
                        fieldErrors.add(error);
                    }
                }

                StartsWith startsWith = field.getAnnotation(StartsWith.class);
                if (startsWith != null) {
                    String error = checkStartsWith(object, field, startsWith, fieldDisplayName);
                    if (!TextUtils.isEmpty(error)) {
                        fieldErrors.add(error);
                    }
                }
            }

            if (fieldErrors.size() > 0) {
                errors.put(field.getName(), fieldErrors);
            }
            if (accessibilityChanged) {
                field.setAccessible(false);
            }
        }

        // Object's superclass is null, which ends the recursion.
        Class<? super T> superclass = clz.getSuperclass();
        if (superclass != null) {
            internalValidate(errors, object, superclass);
        }
    }

    /**
     * The compared field is looked up only in clz, the class currently being walked. A name that
     * is not found gives no error. Two nulls count as equal, and the message names the compared
     * field first.
     */
    private static <T> String checkCompare(Object object, Class<T> clz, Field field, Compare compare, String fieldDisplayName) {
        String error = null;

        boolean shouldBeEqual = compare.shouldBeEqual();

        Field fieldToCompare;

        try {
            fieldToCompare = clz.getDeclaredField(compare.value());
        } catch (NoSuchFieldException ignored) {
            return error;
        }

        // The compared field is opened here because the caller only opened the annotated field.
        boolean accessibilityChanged = false;
        if (!fieldToCompare.isAccessible()) {
            accessibilityChanged = true;
            fieldToCompare.setAccessible(true);
        }

        try {
            Object value1 = field.get(object);
            Object value2 = fieldToCompare.get(object);
            boolean equal;
            if (value1 == null) {
                equal = value2 == null;
            } else {
                equal = value1.equals(value2);
            }
            if (shouldBeEqual && !equal) {
                error = String.format("'%s' and '%s' do not match", DataAnnotationsHelper.getDisplayText(fieldToCompare),
                        fieldDisplayName);
            } else if (!shouldBeEqual && equal) {
                error = String.format("'%s' and '%s' cannot be the same", DataAnnotationsHelper.getDisplayText(fieldToCompare),
                        fieldDisplayName);
            }
        } catch (IllegalAccessException e) {
            // An access failure leaves error null, so no message is added.
            e.printStackTrace();
        }

        if (accessibilityChanged) {
            fieldToCompare.setAccessible(false);
        }

        return error;
    }

    /**
     * An empty or non-String value fails the format check when the annotation value is true;
     * Required is what lets an empty field skip this. With the value false only a given address
     * is checked. Letters match in either case.
     */
    private static String checkEmail(Object object, Field field, Email email, String fieldDisplayName) {
        String error = null;

        String address = getStringValue(object, field);
        if (TextUtils.isEmpty(address) ? email.value() : !rfc2822.matcher(address).matches()) {
            error = String.format("'%s' format is not valid", fieldDisplayName);
        }

        return error;
    }

    /**
     * The annotation arrives as Object so one method serves both bounds; any other type gives no
     * error. A null or non-String value counts as length 0. For example, MaxLength 5 with "abcdef"
     * fails because 6 > 5, and MinLength 8 with "abc" fails because 3 < 8.
     */
    private static String checkLength(Object object, Field field, Object lengthAnnotation, String fieldDisplayName) {
        String error = null;

        String value = getStringValue(object, field);

        int length;
        if (value == null) {
            length = 0;
        } else {
            length = value.length();
        }

        if (MaxLength.class.isInstance(lengthAnnotation)) {
            MaxLength la = (MaxLength) lengthAnnotation;

            if (length > la.value()) {
                // Locale.ENGLISH keeps the number in the message in Western digits whatever the
                // device locale.
                error = String.format(Locale.ENGLISH, "'%s' should be maximum %d characters long", fieldDisplayName,
                        la.value());
            }
        } else if (MinLength.class.isInstance(lengthAnnotation)) {
            MinLength la = (MinLength) lengthAnnotation;

            if (length < la.value()) {
                error = String.format(Locale.ENGLISH, "'%s' should be minimum %d characters long", fieldDisplayName,
                        la.value());
            }
        }

        return error;
    }

    /**
     * A value of false turns the check off. Only null or an empty String fails; any other non-null
     * object passes. An access failure yields no error.
     */
    private static String checkRequired(Object object, Field field, Required required, String fieldDisplayName) {
        String error = null;

        if (required.value()) {
            try {
                Object value = field.get(object);
                if (value == null) {
                    error = String.format("'%s' is required", fieldDisplayName);
                } else {
                    if (String.class.isInstance(value)) {
                        String svalue = (String) value;

                        if (TextUtils.isEmpty(svalue)) {
                            error = String.format("'%s' is required", fieldDisplayName);

                        }
                    }
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return error;
    }

    /**
     * An empty or non-String value passes. Otherwise the value passes on the first token it starts
     * with. With tokens {"02", "03"}, "0211" passes, while "0411" fails and the message lists "02,
     * 03". An empty token array fails any non-empty value.
     */
    private static String checkStartsWith(Object object, Field field, StartsWith startsWith, String fieldDisplayName) {
        String value = getStringValue(object, field);
        boolean validated = false;

        String[] tokens = startsWith.value();

        if (!TextUtils.isEmpty(value)) {
            for (String token : tokens) {
                if (value.startsWith(token)) {
                    validated = true;
                    break;
                }
            }
        } else {
            validated = true;
        }

        String error = null;

        if (!validated) {
            error = String.format("'%s' should starts with either of %s", fieldDisplayName,
                    TextUtils.join(", ", startsWith.value()));
        }

        return error;
    }

    /**
     * Null, a non-String value and an access failure all come back as null, so callers treat them
     * alike as missing text.
     */
    private static String getStringValue(Object object, Field field) {
        try {
            Object value = field.get(object);

            if (String.class.isInstance(value)) {
                return (String) value;
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return null;
    }
}
