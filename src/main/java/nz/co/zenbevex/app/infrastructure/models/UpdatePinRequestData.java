/*
 * Holds a PIN and device id pair that cannot change after construction and serializes under the
 * JSON names pin and uuid.
 */
package nz.co.zenbevex.app.infrastructure.models;

import com.google.gson.annotations.SerializedName;

public class UpdatePinRequestData {
    @SerializedName("uuid")
    private final String mDeviceId;
    @SerializedName("pin")
    private final String mPin;
    
    /**
     * Takes the PIN first, then the device id.
     */
    public UpdatePinRequestData(String pin, String deviceId) {
        mPin = pin;
        mDeviceId = deviceId;
    }
    
    public String getDeviceId() {
        return mDeviceId;
    }
    
    public String getPin() {
        return mPin;
    }
}
