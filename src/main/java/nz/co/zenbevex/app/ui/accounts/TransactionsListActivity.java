package nz.co.zenbevex.app.ui.accounts;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.FrameLayout;

import java.util.ArrayList;

import nz.co.zenbevex.app.R;
import nz.co.zenbevex.app.infrastructure.LogUtils;
import nz.co.zenbevex.app.infrastructure.callbacks.ITransactionsListCallback;
import nz.co.zenbevex.app.infrastructure.models.Account;
import nz.co.zenbevex.app.infrastructure.models.TransactionData;
import nz.co.zenbevex.app.ui.base.BaseActivity;

/**
 * Phone host of an account's transaction history; a tapped transaction's details are shown in
 * place of the list, and Back returns to the list.
 */
public class TransactionsListActivity extends BaseActivity implements ITransactionsListCallback {

    public static final String EXTRA_ACCOUNT = LogUtils.makeExtraName(TransactionsListActivity.class, "EXTRA_ACCOUNT");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar ab = getSupportActionBar();
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);

        // Create the content container
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.content);

        setContentView(content);

        Account account = getIntent().getParcelableExtra(EXTRA_ACCOUNT);

        TransactionsListFragment fragment = new TransactionsListFragment();

        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction()
            .replace(R.id.content, fragment)
            .commit();

        // The fragment takes the account only after its onCreate, which executing the transaction
        // runs here; its views are created later, with the account already set.
        fm.executePendingTransactions();
        fragment.setAccount(account);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onTransactionClicked(ArrayList<TransactionData> transactions, int position) {
        // Added to a container, the details fragment is shown in place of the list, not as a
        // dialog. The list is hidden rather than replaced, so Back shows it as it was left.
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction()
            .hide(fm.findFragmentById(R.id.content))
            .add(R.id.content, TransactionDetailsFragment.newInstance(transactions, position))
            .addToBackStack(null)
            .commit();
    }
}
