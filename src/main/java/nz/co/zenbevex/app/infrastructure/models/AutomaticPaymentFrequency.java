/*
 * One payment frequency, pairing the code that AutomaticPaymentData serializes with a description,
 * and parcelable.
 */
package nz.co.zenbevex.app.infrastructure.models;

import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AutomaticPaymentFrequency extends ParcelableModel<AutomaticPaymentFrequency> {

    public static final Parcelable.Creator<AutomaticPaymentFrequency> CREATOR = new ParcelableCreator<>(AutomaticPaymentFrequency.class);

    @SerializedName("code")
    private String mCode;

    @SerializedName("description")
    private String mDescription;

    public String getDescription() {
        return mDescription;
    }

    public String getCode() {
        return mCode;
    }

    /**
     * Returns the description, so anything that renders this object through toString shows
     * readable text; it is null if the JSON had no description.
     */
    @Override
    public String toString() {
        return mDescription;
    }
}
