package nz.co.zenbevex.app.infrastructure.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import nz.co.zenbevex.app.R;
import nz.co.zenbevex.app.infrastructure.adapters.viewholders.AccountViewHolder;
import nz.co.zenbevex.app.infrastructure.models.Account;

/**
 * Account rows for the accounts list; the account set through setSelectedAccount is highlighted.
 */
public class AccountsListAdapter extends BaseAdapter {
  private final LayoutInflater mInflater;
  private final List<Account> mItems;
  private Account mSelectedAccount = null;

  public AccountsListAdapter(Context context) {
    mInflater = LayoutInflater.from(context);
    mItems = new ArrayList<Account>();
  }

  @Override
  public int getCount() {
    return mItems.size();
  }

  @Override
  public Account getItem(int position) {
    return mItems.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view;
    AccountViewHolder viewHolder;
    if (convertView == null) {
      view = mInflater.inflate(R.layout.item_account_details, parent, false);
      assert view != null;

      viewHolder = new AccountViewHolder(view);
      view.setTag(viewHolder);
    } else {
      view = convertView;
      viewHolder = (AccountViewHolder) view.getTag();
    }

    Account account = getItem(position);
    viewHolder.setup(account);

    // Matched by Account.equals, so the highlight survives a reload of the same accounts.
    if (account.equals(mSelectedAccount)) {
      view.setBackgroundResource(R.color.brand_color_overlay);
    } else {
      view.setBackgroundResource(android.R.color.transparent);
    }

    return view;
  }

  /**
   * Null clears the list; the list is copied, so later changes by the caller are not seen.
   */
  public void setItems(List<Account> accounts) {
    mItems.clear();
    if (accounts != null) {
      mItems.addAll(accounts);
    }
    notifyDataSetChanged();
  }

  public void setSelectedAccount(Account account) {
    mSelectedAccount = account;
    notifyDataSetChanged();
  }
}
