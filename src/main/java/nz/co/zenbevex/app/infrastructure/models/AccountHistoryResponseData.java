/*
 * Gson target for one account's transaction history: balance figures, the account's identity, the
 * date range covered, sequence markers and the transactions. The fields have only getters and are
 * filled only by deserialization, so any key missing from the JSON leaves its field null or zero.
 */
package nz.co.zenbevex.app.infrastructure.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class AccountHistoryResponseData {

    @SerializedName("available")
    private double mAvailable;

    @SerializedName("accountType")
    private String mAccountType;

    @SerializedName("accountNumber")
    private String mAccountNumber;

    @SerializedName("toDate")
    private Date mToDate;

    /**
     * Reads the JSON key "fromString" into a Date, using the date handling of the Gson instance
     * that parses it.
     */
    @SerializedName("fromString")
    private Date mFromDate;

    @SerializedName("transactionSequence")
    private long mTransactionSequence;

    @SerializedName("numTranstoDisplay")
    private int mNumTranstoDisplay;

    @SerializedName("creditLimit")
    private double mCreditLimit;

    @SerializedName("cutoffDate")
    private Date mCutoffDate;

    @SerializedName("cutoffTransactionSequence")
    private long mCutoffTransactionSequence;

    /**
     * Null rather than empty when the JSON has no transactionList key.
     */
    @SerializedName("transactionList")
    private List<TransactionData> mTransactions;

    public double getAvailable() {
        return mAvailable;
    }

    public String getAccountType() {
        return mAccountType;
    }

    public String getAccountNumber() {
        return mAccountNumber;
    }

    public Date getToDate() {
        return mToDate;
    }

    public Date getFromDate() {
        return mFromDate;
    }

    public long getTransactionSequence() {
        return mTransactionSequence;
    }

    public int getNumTranstoDisplay() {
        return mNumTranstoDisplay;
    }

    public double getCreditLimit() {
        return mCreditLimit;
    }

    public Date getCutoffDate() {
        return mCutoffDate;
    }

    public long getCutoffTransactionSequence() {
        return mCutoffTransactionSequence;
    }

    public List<TransactionData> getTransactions() {
        return mTransactions;
    }
}
