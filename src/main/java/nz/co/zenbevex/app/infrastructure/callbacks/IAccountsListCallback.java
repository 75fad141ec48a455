/*
 * Listener that receives the Account a user tapped.
 */
package nz.co.zenbevex.app.infrastructure.callbacks;

import nz.co.zenbevex.app.infrastructure.models.Account;

public interface IAccountsListCallback {
    void onAccountClicked(Account account);
}
