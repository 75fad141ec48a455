/*
 * Carries the user id and password, serialized as "username" and "password", with display names,
 * length limits and required flags declared on the fields. The constructor calls validate() right
 * after assigning both values. A failing pair therefore never yields an instance;
 * DataValidationException propagates to the caller instead.
 */
package nz.co.zenbevex.app.infrastructure.models;

import com.google.gson.annotations.SerializedName;

import nz.co.zenbevex.app.infrastructure.data.annotations.DisplayText;
import nz.co.zenbevex.app.infrastructure.data.annotations.MaxLength;
import nz.co.zenbevex.app.infrastructure.data.annotations.Required;
import nz.co.zenbevex.app.infrastructure.data.validation.DataValidationException;

public class LoginRequestData extends BaseDataModel<LoginRequestData>
{
    @SerializedName("username")
    @DisplayText("Mobile User ID")
    @MaxLength(100)
    @Required(true)
    private String mUserId;
    @SerializedName("password")
    @DisplayText("Password")
    @MaxLength(100)
    @Required(true)
    private String mPassword;

    public LoginRequestData(String userId, String password) throws DataValidationException
    {
        this.mUserId = userId;
        this.mPassword = password;

        validate();
    }

    public String getUserId()
    {
        return mUserId;
    }

    public String getPassword()
    {
        return mPassword;
    }
}
