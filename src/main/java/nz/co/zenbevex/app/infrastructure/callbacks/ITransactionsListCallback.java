/*
 * Reports a tapped transaction as the whole list it belongs to together with its index in that
 * list.
 */
package nz.co.zenbevex.app.infrastructure.callbacks;

import java.util.ArrayList;

import nz.co.zenbevex.app.infrastructure.models.TransactionData;

public interface ITransactionsListCallback {
    void onTransactionClicked(ArrayList<TransactionData> transactions, int position);
}
