/*
 * Supplies account rows to a spinner wheel from a private list. The list is filled from the given
 * collection, and null yields an empty wheel. setItems replaces the contents and reports the
 * change through the base adapter. getItem inflates or reuses a row and fills it through the
 * ViewHolder with the account at that index.
 */
package nz.co.zenbevex.app.infrastructure.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import nz.co.zenbevex.app.R;
import nz.co.zenbevex.app.infrastructure.formatters.AmountFormatter;
import nz.co.zenbevex.app.infrastructure.models.Account;
import nz.co.belrirex.widgets.spinnerwheel.adapters.AbstractWheelAdapter;

public class TransferAccountsListAdapter extends AbstractWheelAdapter {

	private final Context mContext;
	private final LayoutInflater mInflater;

	private final List<Account> mAccounts;

	/**
	 * Copies the elements into its own list, so later changes to the caller's collection do not
	 * alter the wheel.
	 */
	public TransferAccountsListAdapter(Context context, Collection<Account> accounts) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);

		mAccounts = new ArrayList<>();
		if (accounts != null) {
			mAccounts.addAll(accounts);
		}
	}

	/**
	 * The position must be from 0 to getItemsCount() minus 1, or the list throws.
	 */
	public Account getAccount(int position) {
		return mAccounts.get(position);
	}

	@Override public int getItemsCount() {
		return mAccounts.size();
	}

	/**
	 * Clears the list first, so passing null or an empty collection leaves the wheel with no
	 * items.
	 */
	public void setItems(Collection<Account> accounts) {
		mAccounts.clear();
		if (accounts != null) {
			mAccounts.addAll(accounts);
		}

		notifyDataChangedEvent();
	}

	/**
	 * Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when a row is
	 * first inflated.
	 */
	@Override public View getItem(int index, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_account_details_wheel, parent, false);

			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		final Account account = getAccount(index);
		holder.setup(account);

		return convertView;
	}

	private class ViewHolder {
		private TextView mProductDescription;
		private TextView mAccountName;
		private TextView mAccountNumber;
		private TextView mAvailable;

		public ViewHolder(View convertView) {
			//find views
			mProductDescription = (TextView)convertView.findViewById(R.id.product_description);
			mAccountName = (TextView)convertView.findViewById(R.id.account_name);
			mAccountNumber = (TextView)convertView.findViewById(R.id.account_number);
			mAvailable = (TextView) convertView.findViewById(R.id.account_available);
		}

		public void setup(Account account) {
			mProductDescription.setText(account.getAccountType());
			mAccountName.setText(account.getAccountName());
			mAccountNumber.setText(account.getBankAccountNumber());
			// Shows the formatted available amount, then a space, then the short label from
			// resources.
			mAvailable.setText(String.format("%s %s", AmountFormatter.INSTANCE.format(account.getAvailableAmount()), mContext.getString(R.string.available_shortcut)));
		}
	}
}
