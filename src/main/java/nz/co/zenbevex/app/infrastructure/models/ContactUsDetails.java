/*
 * Holds one contact entry read by Gson from the description, phone, email and web URL keys. Once
 * prepare() has run, it also holds a lookup of the non-empty channels, keyed by ContactType ids.
 * getHashItems() returns null until prepare() has been called at least once. ContactType.get maps
 * a lookup key back to its enum constant.
 */
package nz.co.zenbevex.app.infrastructure.models;

import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.annotations.SerializedName;

public class ContactUsDetails
{
    @SerializedName("contactDescription")
    private String mDescription;
    @SerializedName("phone")
    private String mPhone;
    @SerializedName("email")
    private String mEmail;
    @SerializedName("webUrl")
    private String mUrl;

    /**
     * Filled only by prepare(); it stays null before the first call.
     */
    private SparseArray<String> mHashItems;

    public String getDescription()
    {
        return mDescription;
    }

    public String getPhone()
    {
        return mPhone;
    }

    public String getEmail()
    {
        return mEmail;
    }

    public String getUrl()
    {
        return mUrl;
    }

    public SparseArray<String> getHashItems()
    {
        return mHashItems;
    }

    /**
     * Rebuilds the lookup from the current phone, email and URL. An existing array is cleared and
     * reused, so repeated calls never keep stale entries. For example, an empty phone with an
     * email and URL set gives two entries, at keys 1 and 2.
     */
    public void prepare()
    {
        if (mHashItems == null)
        {
            mHashItems = new SparseArray<>();
        }
        else
        {
            mHashItems.clear();
        }

        if (!TextUtils.isEmpty(mPhone))
        {
            mHashItems.put(ContactType.PHONE.getId(), mPhone);
        }

        if (!TextUtils.isEmpty(mEmail))
        {
            mHashItems.put(ContactType.EMAIL.getId(), mEmail);
        }

        if (!TextUtils.isEmpty(mUrl))
        {
            mHashItems.put(ContactType.URL.getId(), mUrl);
        }
    }

    public enum ContactType
    {
        PHONE(0, "Phone"),
        EMAIL(1, "Email"),
        URL(2, "Website");

        private final int mId;
        private final String mTitle;

        ContactType(int id, String title)
        {
            this.mId = id;
            this.mTitle = title;
        }

        public int getId()
        {
            return mId;
        }

        public String getTitle()
        {
            return mTitle;
        }

        /**
         * Linear search over the three constants; an id outside 0..2, such as 5, returns null.
         */
        public static ContactType get(int id)
        {
            ContactType result = null;

            for (ContactType item : ContactType.values())
            {
                if (item.getId() == id)
                {
                    result = item;
                    break;
                }
            }

            return result;
        }
    }
}
