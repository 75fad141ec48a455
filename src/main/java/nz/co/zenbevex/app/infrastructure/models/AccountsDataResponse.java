/*
 * Wraps the account list returned by the accounts endpoints and is parcelable; the list is null
 * when the JSON has no accountList key.
 */
package nz.co.zenbevex.app.infrastructure.models;

import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AccountsDataResponse extends ParcelableModel<AccountsDataResponse> {

    public static final Parcelable.Creator<AccountsDataResponse> CREATOR = new ParcelableCreator<>(AccountsDataResponse.class);

    @SerializedName("accountList")
    private List<Account> mAccounts;

    public List<Account> getAccounts() {
        return mAccounts;
    }
}
