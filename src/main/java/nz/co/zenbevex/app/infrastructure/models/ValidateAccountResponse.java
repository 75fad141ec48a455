/*
 * Holds an account validation reply whose fields Gson fills from JSON. The reply counts as an
 * error when either the status or the description text is non-empty. getErrorData turns such a
 * reply into a one-element ErrorData list.
 */
package nz.co.zenbevex.app.infrastructure.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collection;

public class ValidateAccountResponse {
    @SerializedName("bankAccountForBillPay")
    private String mBankAccountForBillPay;
    @SerializedName("bankAccountNumber")
    private String mBankAccountNumber;
    @SerializedName("errorStatus")
    private String mErrorStatus;
    @SerializedName("errorDescription")
    private String mErrorDescription;
    @SerializedName("msgidForMbCode")
    private String mMessageIdForMbCode;
    
    public String getBankAccountForBillPay() {
        return mBankAccountForBillPay;
    }
    
    public String getBankAccountNumber() {
        return mBankAccountNumber;
    }
    
    public String getErrorStatus() {
        return mErrorStatus;
    }
    
    public String getErrorDescription() {
        return mErrorDescription;
    }
    
    public String getMessageIdForMbCode() {
        return mMessageIdForMbCode;
    }
    
    public boolean isError() {
        // TextUtils.isEmpty treats null and "" alike, so a reply with both fields absent or blank
        // is a success.
        return !TextUtils.isEmpty(mErrorStatus) || !TextUtils.isEmpty(mErrorDescription);
    }
    
    public Collection<ErrorData> getErrorData() {
        if (isError()) {
            ArrayList<ErrorData> result = new ArrayList<ErrorData>(1);
            // Prefers the description; with status "E1" and an empty description, the message is
            // "E1".
            String message = TextUtils.isEmpty(mErrorDescription) ? mErrorStatus : mErrorDescription;
            ErrorData errorData = new ErrorData(message, -500);
            result.add(errorData);
            return result;
        } else {
            // Callers get null rather than an empty collection when there is no error.
            return null;
        }
    }
}
