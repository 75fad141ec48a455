/*
 * Wraps the contact entries from the "contactUsDetails" key. prepare() calls prepare() on each
 * entry so their lookups are ready, and does nothing when the list is absent.
 */
package nz.co.zenbevex.app.infrastructure.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ContactUsResponseData
{
    @SerializedName("contactUsDetails")
    private List<ContactUsDetails> mDetails;

    public List<ContactUsDetails> getDetails()
    {
        return mDetails;
    }

    public void prepare()
    {
        if (mDetails != null)
        {
            for (ContactUsDetails contact : mDetails)
            {
                contact.prepare();
            }
        }
    }
}
