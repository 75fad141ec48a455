/*
 * Payment to a bank account that the user enters directly, with the source account handled by
 * BasePayData. It answers the description and account-number getters from the payee account name
 * and account number. Both of those fields are marked required for validation. The setters return
 * this, so calls can be chained.
 */
package nz.co.zenbevex.app.infrastructure.models;

import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import nz.co.zenbevex.app.infrastructure.data.annotations.DisplayText;
import nz.co.zenbevex.app.infrastructure.data.annotations.Required;

public class PayAccountData extends BasePayData<PayAccountData>
{
    /**
     * Used by the Parcelable machinery to rebuild instances through ParcelableCreator.
     */
    public static Parcelable.Creator<PayAccountData> CREATOR = new ParcelableCreator<>(PayAccountData.class);

    @SerializedName("bankAccountNumber")
    @DisplayText("Bank Account Number")
    @Required
    private String mBankAccountNumber;
    @SerializedName("payeeAccountName")
    @DisplayText("Payee Description")
    @Required
    private String mPayeeAccountName;

    public PayAccountData(Account fromAccount, String bankAccountNumber, String payeeAccountName)
    {
        super(fromAccount);

        this.mBankAccountNumber = bankAccountNumber;
        this.mPayeeAccountName = payeeAccountName;
    }

    /**
     * The payee account name doubles as the payment description.
     */
    @Override
    public String getDescription()
    {
        return mPayeeAccountName;
    }

    @Override
    public String getBankAccountNumber()
    {
        return mBankAccountNumber;
    }

    public PayAccountData setBankAccountNumber(String bankAccountNumber)
    {
        mBankAccountNumber = bankAccountNumber;

        return this;
    }

    public String getPayeeAccountName()
    {
        return mPayeeAccountName;
    }

    public PayAccountData setPayeeAccountName(String payeeAccountName)
    {
        mPayeeAccountName = payeeAccountName;

        return this;
    }
}
