/*
 * Turns each transaction into a page of text fields. instantiateItem inflates and fills a page,
 * adds it to the container and returns the view itself as the pager's key. isViewFromObject
 * matches that key by identity, and destroyItem removes the page again.
 */
package nz.co.zenbevex.app.infrastructure.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import nz.co.zenbevex.app.R;
import nz.co.zenbevex.app.infrastructure.formatters.AmountFormatter;
import nz.co.zenbevex.app.infrastructure.models.TransactionData;

/**
 * Pager over transactions, one page of details per transaction; each page is a freshly inflated
 * view, with no recycling.
 */
public class TransactionsPageAdapter extends PagerAdapter {
  private final List<TransactionData> mItems;
  private final LayoutInflater mInflater;

  public TransactionsPageAdapter(Context context, List<TransactionData> transactions) {
    mInflater = LayoutInflater.from(context);
    // The list is copied, so later changes to the caller's list don't change the pages; a null
    // list throws here.
    mItems = new ArrayList<TransactionData>(transactions);
  }

  @Override
  public int getCount() {
    return mItems.size();
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    TransactionData transaction = mItems.get(position);

    // The page is not attached while inflating, yet it still takes the container's layout params;
    // it is added further down, once every field is filled.
    View itemView = mInflater.inflate(R.layout.item_transaction_page, container, false);
    assert itemView != null;

    setText(itemView, R.id.description, transaction.getDescription());
    // Amounts are shown with "+" for credits and "-" otherwise, as in the transactions list.
    setText(itemView, R.id.amount, String.format("%s%s", transaction.isCredit() ? "+" : "-",
        AmountFormatter.INSTANCE.format(transaction.getAmount())));
    // The readable date is the transaction date in the "d MMMM yyyy" format.
    setText(itemView, R.id.date, transaction.getReadableDate());
    setText(itemView, R.id.transaction_time, transaction.getTransactionTime());
    setText(itemView, R.id.transaction_code, transaction.getTransactionCode());
    setText(itemView, R.id.posting_reference, transaction.getPostingReference());
    setText(itemView, R.id.transaction_method, transaction.getTransactionMethod());
    setText(itemView, R.id.credit_or_debit, transaction.getCreditOrDebit());
    setText(itemView, R.id.affects_current_balance, transaction.getAffectsCurrentBalance());
    setText(itemView, R.id.intl_description, transaction.getIntlTransactionDescription());

    container.addView(itemView);
    return itemView;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    // The object is the page view that instantiateItem returned for this position.
    container.removeView((View) object);
  }

  @Override
  public boolean isViewFromObject(View view, Object o) {
    return view == o;
  }

  /**
   * Each id must name a TextView in the page layout; a missing id gives null and the call fails.
   */
  private static void setText(View page, int id, String text) {
    ((TextView) page.findViewById(id)).setText(text);
  }
}
