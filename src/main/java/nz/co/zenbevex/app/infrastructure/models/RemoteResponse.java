/*
 * Base for server replies that may carry "error" and "error_description". An error becomes an
 * ErrorData whose code is the error value and whose message is the description. The status and
 * verify members are default hooks: no status, HTTP 200 and a verify that does nothing.
 */
package nz.co.zenbevex.app.infrastructure.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.net.HttpURLConnection;

public class RemoteResponse<T> extends BaseDataModel<T>
{
    @SerializedName("error")
    private String mError;
    @SerializedName("error_description")
    private String mErrorDescription;

    /**
     * For a null reply this returns an empty array, but a reply without an error still gives null
     * from getErrors().
     */
    public static ErrorData[] getErrors(RemoteResponse remoteResponse)
    {
        return remoteResponse != null ? remoteResponse.getErrors() : new ErrorData[0];
    }

    public boolean hasError()
    {
        return !TextUtils.isEmpty(mError);
    }

    public ErrorData[] getErrors()
    {
        // For example, error "x" with description "y" gives one ErrorData with code "x" and
        // message "y"; an empty error gives null.
        return TextUtils.isEmpty(mError) ? null : new ErrorData[]{new ErrorData(mErrorDescription, mError)};
    }

    protected boolean hasStatus()
    {
        return false;
    }

    public int getStatus()
    {
        return HttpURLConnection.HTTP_OK;
    }

    public void verify()
    {
    }
}
