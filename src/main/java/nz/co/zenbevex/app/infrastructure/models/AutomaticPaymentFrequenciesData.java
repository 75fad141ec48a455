/*
 * Gson target for the list of automatic payment frequencies; the list is null when the key is
 * absent.
 */
package nz.co.zenbevex.app.infrastructure.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AutomaticPaymentFrequenciesData {

    @SerializedName("automaticPaymentFrequencies")
    private List<AutomaticPaymentFrequency> mFrequencies;

    public List<AutomaticPaymentFrequency> getFrequencies() {
        return mFrequencies;
    }
}
