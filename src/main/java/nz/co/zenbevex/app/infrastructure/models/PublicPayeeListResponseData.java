/*
 * Gson wrapper for public payees under "publicPayeeDetailsResponseList"; it is null when that key
 * is absent.
 */
package nz.co.zenbevex.app.infrastructure.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PublicPayeeListResponseData
{
    @SerializedName("publicPayeeDetailsResponseList")
    private List<PublicPayeeDetails> mPayees;

    public List<PublicPayeeDetails> getPayees()
    {
        return mPayees;
    }
}
