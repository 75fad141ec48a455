/*
 * Parcelable entry from the public payee list, filled by Gson: client number, code, name,
 * effective date text, description parts and account number. PayeeDetails links to an entry
 * through setPublicPayee. It copies the code and client number and reads the account number from
 * here. toString returns the name, so anything that renders items with toString shows the name.
 */
package nz.co.zenbevex.app.infrastructure.models;

import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PublicPayeeDetails extends ParcelableModel<PublicPayeeDetails>
{
    public static final Parcelable.Creator<PublicPayeeDetails> CREATOR = new ParcelableCreator<>(PublicPayeeDetails.class);

    @SerializedName("payeeClientNumber")
    private String mPayeeClientNumber;
    @SerializedName("publicPayeeCode")
    private String mPublicPayeeCode;
    @SerializedName("name")
    private String mName;
    /**
     * Kept as the raw string; no date parsing happens here.
     */
    @SerializedName("effDateString")
    private String mEffDateString;
    @SerializedName("description")
    private String mDescription;
    @SerializedName("descriptionAnalysis")
    private String mDescriptionAnalysis;
    @SerializedName("descriptionParticulars")
    private String mDescriptionParticulars;
    @SerializedName("descriptionReference")
    private String mDescriptionReference;
    /**
     * Read from the JSON key "accountNumber".
     */
    @SerializedName("accountNumber")
    private String mBankAccountNumber;

    public String getPayeeClientNumber()
    {
        return mPayeeClientNumber;
    }

    public String getPublicPayeeCode()
    {
        return mPublicPayeeCode;
    }

    public String getName()
    {
        return mName;
    }

    public String getEffDateString()
    {
        return mEffDateString;
    }

    public String getDescription()
    {
        return mDescription;
    }

    public String getDescriptionAnalysis()
    {
        return mDescriptionAnalysis;
    }

    public String getDescriptionParticulars()
    {
        return mDescriptionParticulars;
    }

    public String getDescriptionReference()
    {
        return mDescriptionReference;
    }

    /**
     * Never null, so a linked PayeeDetails gets "" for an entry without a number.
     */
    public String getBankAccountNumber()
    {
        return mBankAccountNumber == null ? "" : mBankAccountNumber;
    }

    /**
     * Returns null when the name key was absent.
     */
    @Override
    public String toString()
    {
        return mName;
    }
}
