/*
 * Read-only device and app settings, filled by Gson from keys such as uuid, maxRows and runDate;
 * there are no setters, so values come only from deserialization. Primitive fields default to 0 or
 * false when their key is absent. The security-question flag is a boxed Boolean and stays null
 * instead, so callers can tell a missing key from false.
 */
package nz.co.zenbevex.app.infrastructure.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GeneralMobileData
{
    @SerializedName("uuid")
    private String mDeviceId;
    @SerializedName("deviceType")
    private String mDeviceType;
    @SerializedName("maxRows")
    private int mMaxRows;
    @SerializedName("contactUsUrl")
    private String mContactUsUrl;
    @SerializedName("termsAndConditionsUrl")
    private String mTermsAndConditionsUrl;
    /**
     * Boxed, so an absent key gives null rather than false; callers unboxing it must handle null.
     */
    @SerializedName("requireSecurityQuestion")
    private Boolean mRequireSecurityQuestion;
    @SerializedName("maxAttempts")
    private int mMaxAttempts;
    @SerializedName("automaticPaymentFrequencyList")
    private AutomaticPaymentFrequenciesData mFrequenciesList;
    @SerializedName("runDate")
    private long mRunDate;
    @SerializedName("registered")
    private boolean mRegistered;
    @SerializedName("allowProceed")
    private boolean mAllowProceed;

    public String getDeviceId()
    {
        return mDeviceId;
    }

    public String getDeviceType()
    {
        return mDeviceType;
    }

    public int getMaxRows()
    {
        return mMaxRows;
    }

    public String getContactUsUrl()
    {
        return mContactUsUrl;
    }

    public String getTermsAndConditionsUrl()
    {
        return mTermsAndConditionsUrl;
    }

    public int getMaxAttempts()
    {
        return mMaxAttempts;
    }

    public long getRunDate()
    {
        return mRunDate;
    }

    public boolean isRegistered()
    {
        return mRegistered;
    }

    public boolean isAllowProceed()
    {
        return mAllowProceed;
    }

    public Boolean getRequireSecurityQuestion()
    {
        return mRequireSecurityQuestion;
    }

    /**
     * Unwraps the nested frequency container. It returns null when the
     * "automaticPaymentFrequencyList" key was missing, and otherwise whatever the container holds.
     */
    public List<AutomaticPaymentFrequency> getFrequencies()
    {
        return mFrequenciesList == null ? null : mFrequenciesList.getFrequencies();
    }
}
