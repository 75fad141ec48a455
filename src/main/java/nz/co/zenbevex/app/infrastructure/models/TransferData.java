/*
 * Describes a transfer between two accounts: an amount, an effective date held as a long, and
 * optional descriptions for each side. Annotations on the fields feed the validation inherited
 * from the base model. The four-argument constructor runs that validation once the fields are set.
 * getRequestData then flattens the model into the request sent over the wire.
 */
package nz.co.zenbevex.app.infrastructure.models;

import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import nz.co.zenbevex.app.infrastructure.data.annotations.Compare;
import nz.co.zenbevex.app.infrastructure.data.annotations.DisplayText;
import nz.co.zenbevex.app.infrastructure.data.annotations.Required;
import nz.co.zenbevex.app.infrastructure.data.validation.DataValidationException;

public class TransferData extends BaseDataModel<TransferData> {
    @SerializedName("fromAccount")
    @DisplayText("From Account")
    private Account mAccountFrom;
    @SerializedName("toAccount")
    @DisplayText("To Account")
    @Compare(value = "mAccountFrom", shouldBeEqual = false)
    private Account mAccountTo;
    @DisplayText("Amount")
    @Required(true)
    @SerializedName("amount")
    private Double mAmount;
    @SerializedName("effectiveDate")
    private long mDate;
    @SerializedName("fromTransactionDescription")
    private String mDetailsFrom;
    @SerializedName("toTransactionDescription")
    private String mDetailsTo;
    public static Parcelable.Creator<TransferData> CREATOR = new ParcelableCreator<>(TransferData.class);

    /**
     * Leaves every field unset and does not call validate().
     */
    public TransferData() {
        super();
    }

    public TransferData(Account accountFrom, Account accountTo, Double amount, long date) throws DataValidationException {
        super();
        mAccountFrom = accountFrom;
        mAccountTo = accountTo;
        mAmount = amount;
        mDate = date;
        // Runs last so validation sees all four fields; a failure surfaces as
        // DataValidationException and the caller gets no object.
        validate();
    }

    public Account getAccountFrom() {
        return mAccountFrom;
    }

    public Account getAccountTo() {
        return mAccountTo;
    }

    public double getAmount() {
        // Unboxes the Double field, so a null amount throws NullPointerException here.
        return mAmount;
    }

    public long getDate() {
        return mDate;
    }

    /**
     * Returns this so the two detail setters can be chained after construction.
     */
    public TransferData setDetailsFrom(String detailsFrom) {
        mDetailsFrom = detailsFrom;
        return this;
    }

    public TransferData setDetailsTo(String detailsTo) {
        mDetailsTo = detailsTo;
        return this;
    }

    public String getDetailsFrom() {
        return mDetailsFrom;
    }

    public String getDetailsTo() {
        return mDetailsTo;
    }

    public TransferRequestData getRequestData() {
        return new TransferRequestData(this);
    }
}
