/*
 * Holds one account as Gson reads it from the accounts endpoints, with read-only getters and
 * Parcelable support through ParcelableModel. Two accounts are equal when their names and external
 * numbers match, whatever their balances or other fields hold, and hashCode is built from the same
 * two fields.
 */
package nz.co.zenbevex.app.infrastructure.models;

import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class Account extends ParcelableModel<Account> {

    public static final Parcelable.Creator<Account> CREATOR = new ParcelableCreator<>(Account.class);

    @SerializedName("accountType")
    private String mAccountType;

    /**
     * The external number sent by the server, and also the value getBankAccountNumber falls back
     * to.
     */
    @SerializedName("accountExternalNumber")
    private String mAccountNumber;

    @SerializedName("accountName")
    private String mAccountName;

    @SerializedName("balance")
    private double mBalance;

    @SerializedName("availableAmount")
    private double mAvailableAmount;

    @SerializedName("productCode")
    private String mProductCode;

    @SerializedName("moduleId")
    private String mModuleId;

    @SerializedName("productDesc")
    private String mProductDescription;

    @SerializedName("bankAccountNumber")
    private String mBankAccountNumber;

    public String getAccountType() {
        return mAccountType;
    }

    public String getAccountNumber() {
        return mAccountNumber;
    }

    public double getBalance() {
        return mBalance;
    }

    public String getAccountName() {
        return mAccountName;
    }

    public String getModuleId() {
        return mModuleId;
    }

    public double getAvailableAmount() {
        return mAvailableAmount;
    }

    public String getProductCode() {
        return mProductCode;
    }

    /**
     * Example: a bank number of "--" strips to an empty string, so the external number is
     * returned; "12-3456" keeps digits and is returned as is; null also falls back.
     */
    public String getBankAccountNumber() {
        // falls back to the external number when the bank number has no digits
        return mBankAccountNumber != null && !TextUtils.isEmpty(mBankAccountNumber.replaceAll("\\D+", "")) ? mBankAccountNumber : mAccountNumber;
    }

    public String getProductDescription() {
        return mProductDescription;
    }

    @Override
    public boolean equals(final Object o) {

        final boolean result;

        // instanceof already rejects null, and it also accepts subclasses of Account.
        if (o != null && o instanceof Account) {

            final Account account = (Account) o;
            final boolean accountNameSame = mAccountName == null ? account.mAccountName == null : mAccountName.equals(account.mAccountName);
            final boolean accountNumberSame = mAccountNumber == null ? account.mAccountNumber == null : mAccountNumber.equals(account.mAccountNumber);

            result = accountNameSame && accountNumberSame;
        } else {

            result = false;
        }

        return result;
    }

    /**
     * Built from the same fields as equals, so equal accounts hash alike.
     */
    @Override
    public int hashCode() {
        return 31 * (mAccountName == null ? 0 : mAccountName.hashCode())
                + (mAccountNumber == null ? 0 : mAccountNumber.hashCode());
    }
}
