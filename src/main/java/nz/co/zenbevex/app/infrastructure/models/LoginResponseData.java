/*
 * Gson-filled login reply holding the token, its type, a relative lifetime, and a flag for updated
 * terms. The error fields come from RemoteResponse.
 */
package nz.co.zenbevex.app.infrastructure.models;

import com.google.gson.annotations.SerializedName;

public class LoginResponseData extends RemoteResponse
{
    /**
     * Captured at construction and used as the starting point for getExpireTime.
     */
    private final long mCreateTime = System.currentTimeMillis();

    @SerializedName("access_token")
    private String mToken;
    @SerializedName("token_type")
    private String mTokenType;
    @SerializedName("expires_in")
    private long mExpireDuration;
    @SerializedName("terms_condition_updated")
    private boolean mTermsUpdated;

    public String getToken()
    {
        return mToken;
    }

    public String getTokenType()
    {
        return mTokenType;
    }

    /**
     * Multiplies the raw value by 1000, so 3600 becomes 3600000.
     */
    public long getExpireDuration()
    {
        return mExpireDuration * 1000;
    }

    /**
     * For example, an instance created at time T with expires_in 3600 gives T + 3600000.
     */
    public long getExpireTime()
    {
        return mCreateTime + (mExpireDuration * 1000);
    }

    public boolean isTermsUpdated()
    {
        return mTermsUpdated;
    }
}
