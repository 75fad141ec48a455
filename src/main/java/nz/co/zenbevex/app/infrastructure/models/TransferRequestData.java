/*
 * Carries the flat transfer request built from a TransferData. It copies each account's number and
 * product code, plus the date, amount and both descriptions. The values are copied once at
 * construction, so calling the detail setters on the source model afterwards does not change an
 * existing request.
 */
package nz.co.zenbevex.app.infrastructure.models;

import com.google.gson.annotations.SerializedName;

public class TransferRequestData {
    @SerializedName("fromExternalAccountNumber")
    private String mFromAccountNumber;
    @SerializedName("toExternalAccountNumber")
    private String mToAccountNumber;
    @SerializedName("fromProductCode")
    private String mFromProductCode;
    @SerializedName("toProductCode")
    private String mToProductCode;
    @SerializedName("effectiveDate")
    private long mDate;
    @SerializedName("amount")
    private double mAmount;
    @SerializedName("fromTransactionDescription")
    private String mDetailsFrom;
    @SerializedName("toTransactionDescription")
    private String mDetailsTo;

    /**
     * Both accounts must be non-null, since their getters are called directly, and the amount must
     * be set, since getAmount unboxes it.
     */
    public TransferRequestData(TransferData data) {
        Account from = data.getAccountFrom();
        Account to = data.getAccountTo();
        mFromAccountNumber = from.getAccountNumber();
        mFromProductCode = from.getProductCode();
        mToAccountNumber = to.getAccountNumber();
        mToProductCode = to.getProductCode();
        mDate = data.getDate();
        // Stored as a primitive double, so the request always carries a number.
        mAmount = data.getAmount();
        mDetailsFrom = data.getDetailsFrom();
        mDetailsTo = data.getDetailsTo();
    }

    public String getFromAccountNumber() {
        return mFromAccountNumber;
    }

    public String getToAccountNumber() {
        return mToAccountNumber;
    }

    public String getFromProductCode() {
        return mFromProductCode;
    }

    public String getToProductCode() {
        return mToProductCode;
    }

    public long getDate() {
        return mDate;
    }

    public double getAmount() {
        return mAmount;
    }

    public String getDetailsFrom() {
        return mDetailsFrom;
    }

    public String getDetailsTo() {
        return mDetailsTo;
    }
}
