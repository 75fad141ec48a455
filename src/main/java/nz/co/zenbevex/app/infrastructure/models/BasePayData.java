/*
 * Shared base for one-off payment data: amount, date, particulars, code, reference and source
 * account, which validate checks through the markers on each field. setAccount copies the
 * account's product code and external number into serialized fields. Subclasses must supply the
 * bank account number and a description. The setters return BasePayData, so chaining them loses
 * the subclass type.
 */
package nz.co.zenbevex.app.infrastructure.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import nz.co.zenbevex.app.infrastructure.data.annotations.DisplayText;
import nz.co.zenbevex.app.infrastructure.data.annotations.Required;
import nz.co.zenbevex.app.infrastructure.serialization.Exclude;

public abstract class BasePayData<T> extends BaseDataModel<T> {

    @SerializedName("analysis")
    private String mCode;

    @SerializedName("reference")
    private String mReference;

    @SerializedName("productCode")
    private String mAccountProduct;

    @SerializedName("accountExternalNumber")
    private String mAccountRealNumber;

    /**
     * Boxed so an amount that was never set stays null instead of 0.
     */
    @SerializedName("amount")
    @DisplayText("Amount")
    @Required
    private Double mAmount;

    @SerializedName("paymentDate")
    @DisplayText("Date")
    @Required
    private Date mPaymentDate;

    @SerializedName("particulars")
    private String mParticulars;

    @DisplayText("From Account")
    @Required
    @Exclude
    private Account mAccount;

    /**
     * A null account leaves mAccountProduct and mAccountRealNumber null until setAccount receives
     * a non-null account.
     */
    public BasePayData(final Account account) {

        setAccount(account);
        mAccount = account;
    }

    public Account getAccount() {
        return mAccount;
    }

    public BasePayData setAccount(final Account account) {

        mAccount = account;

        // With null, the derived product and number keep whatever an earlier account set.
        if (mAccount != null) {
            mAccountProduct = mAccount.getProductCode();
            mAccountRealNumber = mAccount.getAccountNumber();
        }

        return this;
    }

    public String getAccountProduct() {
        return mAccountProduct;
    }

    public String getAccountRealNumber() {
        return mAccountRealNumber;
    }

    public Double getAmount() {
        return mAmount;
    }

    public BasePayData setAmount(final Double amount) {

        mAmount = amount;
        return this;
    }

    public Date getPaymentDate() {
        return mPaymentDate;
    }

    public BasePayData setPaymentDate(final Date paymentDate) {

        mPaymentDate = paymentDate;
        return this;
    }

    public String getParticulars() {
        return mParticulars;
    }

    public BasePayData setParticulars(final String particulars) {

        mParticulars = particulars;
        return this;
    }

    public String getCode() {
        return mCode;
    }

    public BasePayData setCode(final String code) {

        mCode = code;
        return this;
    }

    public String getReference() {
        return mReference;
    }

    public BasePayData setReference(final String reference) {

        mReference = reference;
        return this;
    }

    /**
     * Left to each subclass; nothing in this class computes it.
     */
    public abstract String getBankAccountNumber();

    public abstract String getDescription();
}
