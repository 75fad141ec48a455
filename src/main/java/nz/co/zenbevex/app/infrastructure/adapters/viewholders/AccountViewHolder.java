/*
 * Looks up the five text views of an account row once, and setup fills them from an Account. The
 * views are public final fields, so callers can also reach them directly.
 */
package nz.co.zenbevex.app.infrastructure.adapters.viewholders;

import android.view.View;
import android.widget.TextView;

import nz.co.zenbevex.app.R;
import nz.co.zenbevex.app.infrastructure.formatters.AmountFormatter;
import nz.co.zenbevex.app.infrastructure.models.Account;

public class AccountViewHolder {
    public final TextView mAccountName;
    public final TextView mProductDescription;
    public final TextView mAccountNumber;
    public final TextView mAvailableAmount;
    public final TextView mBalance;

    /**
     * Each id must exist in the row layout. A missing id leaves its field null, and setup would
     * then throw.
     */
    public AccountViewHolder(View convertView) {
        //find views
        mAccountName = (TextView) convertView.findViewById(R.id.account_name);
        mProductDescription = (TextView) convertView.findViewById(R.id.product_description);
        mAccountNumber = (TextView) convertView.findViewById(R.id.account_number);
        mAvailableAmount = (TextView) convertView.findViewById(R.id.account_available);
        mBalance = (TextView) convertView.findViewById(R.id.account_balance);
    }

    /**
     * A null account changes nothing, so a reused row keeps whatever text it showed before.
     */
    public void setup(Account account) {
        if (account != null) {
            mAccountName.setText(account.getAccountName());
            mProductDescription.setText(account.getProductDescription());
            mAccountNumber.setText(account.getBankAccountNumber());
            // Both the available amount and the balance go through the same shared formatter, so
            // they read alike.
            mAvailableAmount.setText(AmountFormatter.INSTANCE.format(account.getAvailableAmount()));
            mBalance.setText(AmountFormatter.INSTANCE.format(account.getBalance()));
        }
    }
}
