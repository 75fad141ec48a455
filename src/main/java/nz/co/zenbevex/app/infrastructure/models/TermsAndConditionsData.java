/*
 * Holds the terms text read by Gson from the "text" key and returns it unchanged.
 */
package nz.co.zenbevex.app.infrastructure.models;

import com.google.gson.annotations.SerializedName;

public class TermsAndConditionsData
{
    @SerializedName("text")
    private String mContent;

    public String getContent()
    {
        return mContent;
    }
}
