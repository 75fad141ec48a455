/*
 * Gson wrapper for the payee list under "payeeDetailsList"; it is null when that key is absent.
 */
package nz.co.zenbevex.app.infrastructure.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PayeeDetailsListResponseData
{
    @SerializedName("payeeDetailsList")
    private List<PayeeDetails> mPayeeDetailsList;

    public List<PayeeDetails> getPayeeDetailsList()
    {
        return mPayeeDetailsList;
    }
}
