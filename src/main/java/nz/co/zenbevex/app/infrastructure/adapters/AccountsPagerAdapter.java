/*
 * Pager adapter that shows one account summary page per account in its own list. It inflates a
 * page and binds it through a view holder when the pager asks for it, and removes the page when
 * the pager drops it. setItems replaces the list and triggers a refresh of all pages.
 */
package nz.co.zenbevex.app.infrastructure.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import nz.co.zenbevex.app.R;
import nz.co.zenbevex.app.infrastructure.adapters.viewholders.AccountViewHolder;
import nz.co.zenbevex.app.infrastructure.models.Account;

public class AccountsPagerAdapter extends PagerAdapter {
  private final List<Account> mItems;
  private final LayoutInflater mInflater;

  public AccountsPagerAdapter(Context applicationContext) {
    mInflater = LayoutInflater.from(applicationContext);
    mItems = new ArrayList<Account>();
  }

  @Override
  public int getCount() {
    return mItems.size();
  }

  public Account getItem(int position) {
    return mItems.get(position);
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    Account account = getItem(position);

    View itemView = mInflater.inflate(R.layout.item_account_details_top, container, false);
    assert itemView != null;

    AccountViewHolder viewHolder = new AccountViewHolder(itemView);
    // The holder is stored as the view's tag so it can be found again from the page view.
    itemView.setTag(viewHolder);

    viewHolder.setup(account);

    container.addView(itemView);
    return itemView;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
  }

  @Override
  public boolean isViewFromObject(View view, Object o) {
    // instantiateItem returns the page view itself as the key, so a page matches when the view
    // equals that key.
    if (view == null) {
      return o == null;
    } else {
      return view.equals(o);
    }
  }

  /**
   * Every page is built again after setItems, so the pages show the new account data.
   */
  @Override
  public int getItemPosition(Object object) {
    return POSITION_NONE;
  }

  public void setItems(List<Account> accounts) {
    mItems.clear();
    // A null list leaves the pager empty.
    if (accounts != null) {
      mItems.addAll(accounts);
    }
    notifyDataSetChanged();
  }
}
