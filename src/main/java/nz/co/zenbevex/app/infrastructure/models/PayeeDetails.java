/*
 * A saved payee, either a custom one with its own bank account or one linked to a public payee
 * entry. setPublicPayee switches between the two modes. Linking copies the entry's code and client
 * number and sets payee type "P", while passing null clears them and sets type "C". The linked
 * entry is not serialized and, while present, supplies the bank account number. validate() merges
 * the base annotation checks with a rule that a custom payee must have its own account number,
 * then throws one exception that lists every failure.
 */
package nz.co.zenbevex.app.infrastructure.models;

import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nz.co.zenbevex.app.infrastructure.data.annotations.DisplayText;
import nz.co.zenbevex.app.infrastructure.data.annotations.Required;
import nz.co.zenbevex.app.infrastructure.data.validation.DataValidationException;
import nz.co.zenbevex.app.infrastructure.serialization.Exclude;

public class PayeeDetails extends BaseDataModel<PayeeDetails>
{
    public static Parcelable.Creator<PayeeDetails> CREATOR = new ParcelableCreator<>(PayeeDetails.class);

    @SerializedName("payeeId")
    private String mId;
    @SerializedName("bankAccountNumber")
    private String mBankAccountNumber;
    @SerializedName("bankAccountName")
    private String mBankAccountName;
    @SerializedName("preferenceSequence")
    private String mPreferenceSequence;
    @SerializedName("particulars")
    private String mParticulars;
    @SerializedName("analysis")
    private String mAnalysis;
    @SerializedName("reference")
    private String mReference;
    @SerializedName("payeeRef")
    private String mPayeeRef;
    @SerializedName("payeeName")
    private String mPayeeName;
    @SerializedName("payeeType")
    private String mPayeeType;
    @SerializedName("payeeDescription")
    @DisplayText("Payee Description")
    @Required
    private String mPayeeDescription;
    @SerializedName("payeeClientNumber")
    private String mPayeeClientNumber;
    @SerializedName("publicPayeeCode")
    private String mPublicPayeeCode;
    /**
     * Set only through setPublicPayee; marked Exclude, so it is sent only through the code and
     * client number copied from it.
     */
    @Exclude
    private PublicPayeeDetails mPublicPayee;

    public String getId()
    {
        return mId;
    }

    public String getReference()
    {
        return mReference;
    }

    /**
     * A linked public payee's number wins even when mBankAccountNumber is also set; that getter
     * returns "" rather than null.
     */
    public String getBankAccountNumber()
    {
        return mPublicPayee != null ? mPublicPayee.getBankAccountNumber() : mBankAccountNumber;
    }

    public String getParticulars()
    {
        return mParticulars;
    }

    public String getPayeeRef()
    {
        return mPayeeRef;
    }

    public String getBankAccountName()
    {
        return mBankAccountName;
    }

    public String getAnalysis()
    {
        return mAnalysis;
    }

    public String getPreferenceSequence()
    {
        return mPreferenceSequence;
    }

    public String getPayeeName()
    {
        return mPayeeName;
    }

    public String getPayeeType()
    {
        return mPayeeType;
    }

    /**
     * Never null: a null or empty description gives "".
     */
    public String getPayeeDescription()
    {
        return TextUtils.isEmpty(mPayeeDescription) ? "" : mPayeeDescription;
    }

    public String getPayeeClientNumber()
    {
        return mPayeeClientNumber;
    }

    public String getPublicPayeeCode()
    {
        return mPublicPayeeCode;
    }

    /**
     * A null argument sets the code and client number to null and the type to "C"; a non-null one
     * sets the type to "P". mBankAccountNumber is left unchanged, and it shows again through the
     * getter once the link is cleared.
     */
    public PayeeDetails setPublicPayee(PublicPayeeDetails publicPayeeDetails)
    {
        mPublicPayee = publicPayeeDetails;
        mPublicPayeeCode = publicPayeeDetails == null ? null : publicPayeeDetails.getPublicPayeeCode();
        mPayeeClientNumber = publicPayeeDetails == null ? null : publicPayeeDetails.getPayeeClientNumber();
        mPayeeType = publicPayeeDetails == null ? "C" : "P";

        return this;
    }

    public PayeeDetails setPayeeDescription(String payeeDescription)
    {
        mPayeeDescription = payeeDescription;

        return this;
    }

    /**
     * Returns this for chaining; while a public payee is linked, the stored number is hidden by
     * getBankAccountNumber.
     */
    public PayeeDetails setBankAccountNumber(String bankAccountNumber)
    {
        mBankAccountNumber = bankAccountNumber;

        return this;
    }

    public PayeeDetails setBankAccountName(String bankAccountName)
    {
        mBankAccountName = bankAccountName;

        return this;
    }

    public PayeeDetails setPreferenceSequence(String preferenceSequence)
    {
        mPreferenceSequence = preferenceSequence;

        return this;
    }

    public PayeeDetails setParticulars(String particulars)
    {
        mParticulars = particulars;

        return this;
    }

    public PayeeDetails setAnalysis(String analysis)
    {
        mAnalysis = analysis;

        return this;
    }

    public PayeeDetails setReference(String reference)
    {
        mReference = reference;

        return this;
    }

    /**
     * Collects errors in one map keyed by field name, so the caller sees every failure at once.
     */
    @Override
    public void validate() throws DataValidationException
    {
        Map<String, List<String>> allErrors = new HashMap<>();

        // A base failure is caught and its errors kept, so the custom-payee rule below still runs.
        try
        {
            super.validate();
        }
        catch (DataValidationException ex)
        {
            Map<String, List<String>> modelErrors = ex.getModelErrors();
            allErrors.putAll(modelErrors);
        }

        // Only a custom payee needs its own number. For example, no link and an empty number adds
        // the key "mBankAccountNumber" with one message, replacing any base entry under that key.
        if (mPublicPayee == null)
        {
            if (TextUtils.isEmpty(mBankAccountNumber))
            {
                List<String> errors = new ArrayList<>();
                errors.add("'Account Number' is required.");
                allErrors.put("mBankAccountNumber", errors);
            }
        }

        // Throws only when at least one field failed; otherwise it returns normally.
        if (allErrors.size() > 0)
        {
            throw new DataValidationException(allErrors);
        }
    }
}
