/*
 * Carries validation failures gathered per field, keyed by field name with a list of messages for
 * each, and turns them into newline-joined text, either for one field or for all of them.
 */
package nz.co.zenbevex.app.infrastructure.data.validation;

import java.util.List;
import java.util.Map;

public class DataValidationException extends Exception {
    /**
     * Text for getMessage(), built on the first call and then kept, so later changes to the error
     * map do not show in it.
     */
    private String mMessage;
    private final Map<String, List<String>> mModelErrors;

    public DataValidationException(Map<String, List<String>> modelErrors) {
        mModelErrors = modelErrors;
    }

    public Map<String, List<String>> getModelErrors() {
        return mModelErrors;
    }

    /**
     * Gives null for a field that has no entry.
     */
    public List<String> getModelErrors(String fieldName) {
        return mModelErrors.get(fieldName);
    }

    /**
     * Joins one field's messages with newlines; a field with no entry gives an empty string.
     */
    public String getMessage(String fieldName) {
        StringBuilder sb = new StringBuilder();

        List<String> errors = mModelErrors.get(fieldName);
        if (errors != null) {
            for (String error : errors) {
                if (sb.length() > 0) {
                    sb.append("\n");
                }

                sb.append(error);
            }
        }

        return sb.toString();
    }

    @Override
    public String getMessage() {
        if (mMessage == null) {
            StringBuilder sb = new StringBuilder();

            // Fields come out in the map's own iteration order.
            for (Map.Entry<String, List<String>> entry : mModelErrors.entrySet()) {
                // Fields are separated by a newline, as the errors of one field are.
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append(getMessage(entry.getKey()));
            }

            // An empty map leaves the builder empty, so the message falls back to a fixed text.
            if (sb.length() != 0) {
                mMessage = sb.toString();
            } else {
                mMessage = "No errors";
            }
        }

        return mMessage;
    }
}
