/*
 * Turns a failed network call into a list of ErrorData. It first reads the response body as JSON
 * in the RemoteResponse shape and takes its errors. If that yields none, it falls back to one
 * error holding the raw body and status code, or to a connection error when there is no body.
 * Further helpers test such error lists for given codes.
 */
package nz.co.zenbevex.app.infrastructure.helpers;

import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import nz.co.zenbevex.app.infrastructure.models.ErrorData;
import nz.co.zenbevex.app.infrastructure.models.RemoteResponse;
import nz.co.belrirex.communication.NetworkError;

public class ErrorsHelper {

    /**
     * The result is never empty and has a fixed size, since Arrays.asList wraps the array; adding
     * or removing elements throws.
     */
    public static <T> List<ErrorData> getErrors(NetworkError<T> error) {
        RemoteResponse remoteResponse = null;
        try {
            Gson gson = GsonHelper.newInstance();

            // Any failure here, including missing response params or malformed JSON, is swallowed
            // and leaves remoteResponse null, which sends control to the fallback below.
            String json = new String(error.getResponseParams().getData(), HttpHeaderParser.parseCharset(error.getResponseParams().getHeaders(), "UTF-8"));
            remoteResponse = gson.fromJson(json, RemoteResponse.class);
        } catch (Exception ignored) {
            // cannot be parsed to RemoteResponse
        }

        ErrorData[] errors = null;
        if (remoteResponse != null) {
            errors = RemoteResponse.getErrors(remoteResponse);
        }

        final boolean hasServerErrors = errors != null && errors.length > 0;
        if (!hasServerErrors) {
            ErrorData errorData;
            if (error.getResponseParams() != null && error.getResponseParams().getData() != null) {
                try {
                    // Uses the one-argument charset lookup, so unlike the JSON attempt above there
                    // is no UTF-8 default; an unknown charset name ends in a connection error.
                    String message = new String(error.getResponseParams().getData(), HttpHeaderParser.parseCharset(error.getResponseParams().getHeaders()));
                    errorData = new ErrorData(message, error.getResponseParams().getStatusCode());
                } catch (UnsupportedEncodingException e) {
                    errorData = ErrorData.newConnectionError();
                }
            } else {
                // A missing body, as when no response arrived, is treated as a connection error.
                errorData = ErrorData.newConnectionError();
            }

            errors = new ErrorData[]{errorData};
        }

        return Arrays.asList(errors);
    }

    public static boolean hasError(Collection<ErrorData> errors, int errorCode) {
        // Compares as text, so 404 matches an error whose code is "404".
        return hasError(errors, String.valueOf(errorCode));
    }

    public static boolean hasError(Collection<ErrorData> errors, String errorCode) {
        boolean result = false;
        // Null or empty errors, or a null code, give false without scanning.
        if (errors != null && errors.size() != 0 && errorCode != null) {
            for (ErrorData errorData : errors) {
                if (errorCode.equals(errorData.getCode())) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Returns true when any error's code equals any of the given codes; the labelled break stops
     * both loops at the first match.
     */
    public static boolean hasErrors(ErrorData[] errors, String[] errorCodes) {
        boolean result = false;
        if (errors != null && errors.length != 0 && errorCodes != null && errorCodes.length != 0) {
            outer:
            for (ErrorData errorData : errors) {
                for (String errorCode : errorCodes) {
                    if (errorCode.equals(errorData.getCode())) {
                        result = true;
                        break outer;
                    }
                }
            }
        }

        return result;
    }

    private static String getHttpErrorMessage(int errorCode) {
        switch (errorCode) {
            case 305:
                return "Use Proxy";
            case 400:
                return "Bad Request";
            case 401:
                return "Unauthorized";
            case 403:
                return "Forbidden";
            case 404:
                return "Not Found";
            case 407:
                return "Proxy Authentication Required";
            case 408:
                return "Request Timeout";
            case 409:
                return "Conflict";
            case 410:
                return "Gone";
            case 413:
                return "Request Entity Too Large";
            case 500:
                return "Server Error";
            case 501:
                return "Not Implemented";
            case 502:
                return "Bad Gateway";
            case 503:
                return "Service Unavailable";
            case 504:
                return "Gateway Timeout";
            case 505:
                return "HTTP Version Not Supported";
            default:
                // Codes not listed fall through here, e.g. 418 gives "Unknown HTTP Status Code:
                // 418".
                return "Unknown HTTP Status Code: " + String.valueOf(errorCode);
        }
    }
}
