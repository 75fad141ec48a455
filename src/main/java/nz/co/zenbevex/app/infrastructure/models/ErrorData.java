/*
 * Describes an error as a message plus a code string, built from a server reply, from an exception
 * or for a connection failure. Equality and hash code depend only on the code, so two errors with
 * the same code and different messages compare equal.
 */
package nz.co.zenbevex.app.infrastructure.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import nz.co.zenbevex.app.infrastructure.communication.ServicesFactory;

public class ErrorData
{
    @SerializedName("message")
    private String mErrorMessage;
    @SerializedName("code")
    private String mCode;

    public ErrorData()
    {
    }

    public ErrorData(String errorMessage, int code)
    {
        this(errorMessage, String.valueOf(code));
    }

    public ErrorData(String errorMessage, String code)
    {
        mErrorMessage = errorMessage;
        mCode = code;
    }

    /**
     * Takes the exception's message, which may be null, and pairs it with the fixed code
     * "unknown_error".
     */
    public ErrorData(Exception error)
    {
        mErrorMessage = error.getMessage();
        mCode = "unknown_error";
    }

    /**
     * The message comes from ServicesFactory.INSTANCE.checkErrorMessage(), and the code is fixed
     * as "connection_error".
     */
    public static ErrorData newConnectionError()
    {
        return new ErrorData(ServicesFactory.INSTANCE.checkErrorMessage(), "connection_error");
    }

    public String getMessage()
    {
        return mErrorMessage;
    }

    public String getCode()
    {
        return mCode;
    }

    @Override
    public boolean equals(Object object)
    {
        // Any other ErrorData is matched by code alone; any other object falls back to identity
        // comparison.
        return object != null && object instanceof ErrorData ? ((ErrorData) object).getCode().equals(mCode) : super.equals(object);
    }

    @Override
    public int hashCode()
    {
        // A null or empty code falls back to the identity hash.
        return !TextUtils.isEmpty(mCode) ? mCode.hashCode() : super.hashCode();
    }
}
