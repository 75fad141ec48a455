/*
 * Two-pane accounts screen: it inflates a master/details layout, puts an AccountsListFragment in
 * the master pane and a TransactionsListFragment in the details pane, and receives their events as
 * the activity forwards them. Choosing an account hands it to the transactions list, and choosing
 * a transaction opens TransactionDetailsFragment through the child fragment manager.
 */
package nz.co.zenbevex.app.ui.accounts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import nz.co.zenbevex.app.R;
import nz.co.zenbevex.app.infrastructure.LogUtils;
import nz.co.zenbevex.app.infrastructure.callbacks.IAccountsListCallback;
import nz.co.zenbevex.app.infrastructure.callbacks.ITransactionsListCallback;
import nz.co.zenbevex.app.infrastructure.models.Account;
import nz.co.zenbevex.app.infrastructure.models.TransactionData;
import nz.co.zenbevex.app.ui.base.BaseFragment;

public class AccountsHostFragment extends BaseFragment implements IAccountsListCallback, ITransactionsListCallback {
	private final static String TAG = LogUtils.makeLogTag(AccountsHostFragment.class);

	private AccountsListFragment mAccountListFragment;
	private TransactionsListFragment mTransactionsListFragment;

	@Override
	protected void onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		inflater.inflate(R.layout.fragment_master_details, container, true);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// A new pair of child fragments is created on each view creation and put in with replace,
		// so a recreated view swaps out the old pair rather than stacking another; the fields then
		// point at the current pair, which onAccountClicked relies on.
		mAccountListFragment = new AccountsListFragment();
		mTransactionsListFragment = new TransactionsListFragment();

		getChildFragmentManager().beginTransaction()
		                         .replace(R.id.master, mAccountListFragment)
		                         .replace(R.id.details, mTransactionsListFragment)
		                         .commit();
	}

	// region AccountsListFragment events

	@Override
	public void onAccountClicked(Account account) {
		LogUtils.LOGD(TAG, "HOST - Account clicked: " + account.getAccountName());
		mTransactionsListFragment.setAccount(account);
	}
	// endregion

	// region TransactionsListFragment events

	@Override
	public void onTransactionClicked(ArrayList<TransactionData> dataList, int position) {
		// Builds the same extras that TransactionDetailsFragment.newInstance(list, position)
		// would, the whole list plus the tapped index, so the pager opens at that transaction and
		// can still page to its neighbours.
		Bundle extras = new Bundle();
		extras.putParcelableArrayList(TransactionDetailsFragment.EXTRA_LIST_TRANSACTIONS, dataList);
		extras.putInt(TransactionDetailsFragment.EXTRA_CURRENT_TRANSACTION, position);

		TransactionDetailsFragment fragment = TransactionDetailsFragment.newInstance(extras);
		fragment.show(getChildFragmentManager(), "transactionDetails");
	}

	// endregion
}
