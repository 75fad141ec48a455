/*
 * Holds one account transaction read from JSON by Gson. Every text field comes back trimmed of
 * surrounding whitespace, while numbers and the date are returned as stored. It can be passed
 * between Android components as a Parcelable through its CREATOR. Two instances count as equal
 * whenever their transaction sequence numbers match, whatever the other fields hold.
 */
package nz.co.zenbevex.app.infrastructure.models;

import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import nz.co.zenbevex.app.infrastructure.formatters.DateFormatter;

public class TransactionData extends ParcelableModel<TransactionData> {
    @SerializedName("trancode")
    private String mTransactionCode;

    @SerializedName("transactionSequence")
    private long mTransactionSequence;

    @SerializedName("transactionDate")
    private Date mTransactionDate;

    @SerializedName("description")
    private String mDescription;

    @SerializedName("amount")
    private double mAmount;

    @SerializedName("postingreference")
    private String mPostingReference;

    @SerializedName("transactionMethod")
    private String mTransactionMethod;

    @SerializedName("creditORDebit")
    private String mCreditOrDebit;

    @SerializedName("transactionTime")
    private String mTransactionTime;

    @SerializedName("affectsCurrentBalance")
    private String mAffectsCurrentBalance;

    @SerializedName("intlTransactionDescription")
    private String mIntlTransactionDescription;

    /**
     * Android looks up this static field by name to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<TransactionData> CREATOR = new ParcelableCreator<>(TransactionData.class);

    public String getDescription() {
        return trim(mDescription);
    }

    public double getAmount() {
        return mAmount;
    }

    public long getTransactionSequence() {
        return mTransactionSequence;
    }

    public String getTransactionCode() {
        return trim(mTransactionCode);
    }

    public Date getTransactionDate() {
        return mTransactionDate;
    }

    public String getPostingReference() {
        return trim(mPostingReference);
    }

    public String getTransactionTime() {
        return trim(mTransactionTime);
    }

    public String getCreditOrDebit() {
        return trim(mCreditOrDebit);
    }

    public String getTransactionMethod() {
        return trim(mTransactionMethod);
    }

    public String getAffectsCurrentBalance() {
        return trim(mAffectsCurrentBalance);
    }

    public String getIntlTransactionDescription() {
        return trim(mIntlTransactionDescription);
    }

    /**
     * Compares the trimmed value, so one padded with spaces, such as "C ", is a credit too.
     */
    public boolean isCredit() {
        return "C".equals(getCreditOrDebit());
    }

    /**
     * Passes null through unchanged, so each trimmed getter returns null for a field missing from
     * the JSON.
     */
    private static String trim(String value) {
        return value == null ? null : value.trim();
    }

    public String getReadableDate() {
        return DateFormatter.FULL.format(mTransactionDate);
    }

    @Override
    public boolean equals(Object o) {
        // Identity rests on the sequence number alone, so two records with the same sequence but
        // different amounts or descriptions are equal.
        return o != null && o instanceof TransactionData ? mTransactionSequence == ((TransactionData) o).mTransactionSequence : false;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit sequence into an int the same way Long.hashCode does, which keeps it
        // consistent with equals; for example, sequence 5 gives 5 ^ 0 = 5.
        return (int) (mTransactionSequence ^ (mTransactionSequence >>> 32));
    }
}
