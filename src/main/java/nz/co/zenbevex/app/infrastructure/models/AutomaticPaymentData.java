/*
 * Holds an automatic payment being set up, both as form data that validate checks and as
 * serialized fields keyed for the server. The chosen account, payee and frequency objects sit in
 * fields marked @Exclude. Their setters copy the ids and codes from those objects into serialized
 * fields, so these must go through the setters to stay in step. @Required and @DisplayText mark
 * what DataValidator checks and the label for each field. Every setter returns this for chaining.
 */
package nz.co.zenbevex.app.infrastructure.models;

import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import nz.co.zenbevex.app.infrastructure.data.annotations.DisplayText;
import nz.co.zenbevex.app.infrastructure.data.annotations.Required;
import nz.co.zenbevex.app.infrastructure.serialization.Exclude;

public class AutomaticPaymentData extends BaseDataModel<AutomaticPaymentData> {

    public static final Parcelable.Creator<AutomaticPaymentData> CREATOR = new ParcelableCreator<>(AutomaticPaymentData.class);

    @SerializedName("payeeId")
    private String mPayeeId;

    @SerializedName("payeeRef")
    private String mPayeeRef;

    @SerializedName("paymentFrequencyCode")
    @DisplayText("Frequency")
    @Required
    private String mFrequencyCode;

    @SerializedName("productCode")
    private String mAccountProduct;

    @SerializedName("accountExternalNumber")
    private String mAccountRealNumber;

    /**
     * Boxed Double, so an amount that was never set stays null instead of 0.
     */
    @SerializedName("amount")
    @DisplayText("Amount")
    @Required
    private Double mAmount;

    @SerializedName("firstPaymentDate")
    @DisplayText("Date Start")
    @Required
    private Date mFirstPaymentDate;

    @SerializedName("finalPaymentDate")
    @DisplayText("Date End")
    private Date mFinalPaymentDate;

    @SerializedName("particulars")
    private String mParticulars;

    @SerializedName("analysis")
    private String mCode;

    @SerializedName("reference")
    private String mReference;

    /**
     * setAccount copies its product code and external number into mAccountProduct and
     * mAccountRealNumber.
     */
    @DisplayText("From Account")
    @Required
    @Exclude
    private Account mAccount;

    @DisplayText("Payee")
    @Required
    @Exclude
    private PayeeDetails mPayeeDetails;

    /**
     * Not derived from other fields; it is filled only by its setter or by deserialization.
     */
    @SerializedName("automaticPaymentReference")
    private String mAutomaticPaymentReference;

    @Exclude
    private AutomaticPaymentFrequency mFrequency;

    /**
     * The frequency must not be null, because setFrequency reads its code at once; a null account
     * or payee only leaves its derived fields unset.
     */
    public AutomaticPaymentData(final Account account, final PayeeDetails payeeDetails, final AutomaticPaymentFrequency frequency) {

        setAccount(account);
        setPayeeDetails(payeeDetails);
        setFrequency(frequency);
    }

    public AutomaticPaymentFrequency getFrequency() {
        return mFrequency;
    }

    public AutomaticPaymentData setFrequency(final AutomaticPaymentFrequency frequency) {

        mFrequency = frequency;
        // A null frequency throws NullPointerException here, so the frequency cannot be cleared.
        mFrequencyCode = mFrequency.getCode();

        return this;
    }

    public Account getAccount() {
        return mAccount;
    }

    public AutomaticPaymentData setAccount(final Account account) {

        mAccount = account;

        // With null, mAccount becomes null while mAccountProduct and mAccountRealNumber keep
        // whatever they held before.
        if (mAccount != null) {
            mAccountProduct = mAccount.getProductCode();
            mAccountRealNumber = mAccount.getAccountNumber();
        }

        return this;
    }

    public PayeeDetails getPayeeDetails() {
        return mPayeeDetails;
    }

    public AutomaticPaymentData setPayeeDetails(final PayeeDetails payeeDetails) {

        mPayeeDetails = payeeDetails;

        // With null, mPayeeId and mPayeeRef keep the values from any earlier payee.
        if (payeeDetails != null) {

            mPayeeId = payeeDetails.getId();
            mPayeeRef = payeeDetails.getPayeeRef();
        }

        return this;
    }

    public String getPayeeId() {
        return mPayeeId;
    }

    public String getPayeeRef() {
        return mPayeeRef;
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

    public AutomaticPaymentData setAmount(final Double amount) {

        mAmount = amount;
        return this;
    }

    public Date getFirstPaymentDate() {
        return mFirstPaymentDate;
    }

    public AutomaticPaymentData setFirstPaymentDate(final Date paymentDate) {

        mFirstPaymentDate = paymentDate;
        return this;
    }

    public Date getFinalPaymentDate() {
        return mFinalPaymentDate;
    }

    public AutomaticPaymentData setFinalPaymentDate(final Date paymentDate) {

        mFinalPaymentDate = paymentDate;
        return this;
    }

    public String getParticulars() {
        return mParticulars;
    }

    public AutomaticPaymentData setParticulars(final String particulars) {

        mParticulars = particulars;
        return this;
    }

    public String getCode() {
        return mCode;
    }

    public AutomaticPaymentData setCode(final String code) {

        mCode = code;
        return this;
    }

    public String getReference() {
        return mReference;
    }

    public AutomaticPaymentData setReference(final String reference) {

        mReference = reference;
        return this;
    }

    public String getAutomaticPaymentReference() {
        return mAutomaticPaymentReference;
    }

    public AutomaticPaymentData setAutomaticPaymentReference(final String reference) {

        mAutomaticPaymentReference = reference;
        return this;
    }
}
