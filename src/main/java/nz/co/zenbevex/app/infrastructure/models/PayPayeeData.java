/*
 * Payment to a saved payee. setPayeeDetails copies the payee's id and ref into the serialized,
 * required fields, and keeps the whole PayeeDetails in a field marked Exclude. The description and
 * account number are read from that kept object each time they are asked for.
 */
package nz.co.zenbevex.app.infrastructure.models;

import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import nz.co.zenbevex.app.infrastructure.data.annotations.DisplayText;
import nz.co.zenbevex.app.infrastructure.data.annotations.Required;
import nz.co.zenbevex.app.infrastructure.serialization.Exclude;

public class PayPayeeData extends BasePayData<PayPayeeData>
{
    public static final Parcelable.Creator<PayPayeeData> CREATOR = new ParcelableCreator<>(PayPayeeData.class);

    @SerializedName("payeeId")
    @DisplayText("Payee")
    @Required
    private String mPayeeId;
    @SerializedName("payeeRef")
    @DisplayText("Payee")
    @Required
    private String mPayeeRef;
    /**
     * Source of description and account number, marked Exclude so it is not serialized with the id
     * and ref.
     */
    @Exclude
    private PayeeDetails mPayeeDetails;

    public PayPayeeData(Account fromAccount, PayeeDetails payeeDetails)
    {
        super(fromAccount);

        setPayeeDetails(payeeDetails);
    }

    public PayeeDetails getPayeeDetails()
    {
        return mPayeeDetails;
    }

    /**
     * The argument must be non-null, or the dereference throws a NullPointerException. Later
     * changes to the payee's id or ref are not copied here until this setter is called again.
     */
    public PayPayeeData setPayeeDetails(PayeeDetails payeeDetails)
    {
        mPayeeDetails = payeeDetails;
        mPayeeId = mPayeeDetails.getId();
        mPayeeRef = mPayeeDetails.getPayeeRef();

        return this;
    }

    public String getPayeeId()
    {
        return mPayeeId;
    }

    public String getPayeeRef()
    {
        return mPayeeRef;
    }

    /**
     * Delegates to the kept payee, so it reflects that payee's current description and gives ""
     * when the description is empty.
     */
    @Override
    public String getDescription()
    {
        return mPayeeDetails.getPayeeDescription();
    }

    @Override
    public String getBankAccountNumber()
    {
        return mPayeeDetails.getBankAccountNumber();
    }
}
