/*
 * Parcelable login token with its type and an absolute expiry time in milliseconds, built from a
 * LoginResponseData, by Gson or by unparceling. isExpired compares that time with the current
 * clock. getAuthHeaderValue joins the type and token into one header value.
 */
package nz.co.zenbevex.app.infrastructure.models;

import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import nz.co.zenbevex.app.infrastructure.helpers.StringHelper;

public class LoginInfo extends ParcelableModel<LoginInfo>
{
    public static final Parcelable.Creator<LoginInfo> CREATOR = new ParcelableCreator<>(LoginInfo.class);

    @SerializedName("access_token")
    private String mToken;
    @SerializedName("token_type")
    private String mTokenType;
    @SerializedName("expires")
    private long mExpireTime;

    public LoginInfo()
    {
    }

    /**
     * Copies the already computed absolute expiry from the response, not its relative lifetime.
     */
    public LoginInfo(LoginResponseData loginResponse)
    {
        mToken = loginResponse.getToken();
        mTokenType = loginResponse.getTokenType();
        mExpireTime = loginResponse.getExpireTime();
    }

    public String getToken()
    {
        return mToken;
    }

    public String getTokenType()
    {
        return mTokenType;
    }

    public long getExpireTime()
    {
        return mExpireTime;
    }

    /**
     * Becomes true once the wall clock passes the expiry time; an instance left at the default
     * expiry of 0 always counts as expired.
     */
    public boolean isExpired()
    {
        return mExpireTime < System.currentTimeMillis();
    }

    /**
     * Returns null when the token is null or empty. Otherwise it returns the token type passed
     * through StringHelper.capitalize, a space, and the token.
     */
    public String getAuthHeaderValue()
    {
        String authHeaderValue = null;

        if (!TextUtils.isEmpty(mToken))
        {
            authHeaderValue = String.format("%s %s", StringHelper.capitalize(mTokenType), mToken);
        }

        return authHeaderValue;
    }
}
