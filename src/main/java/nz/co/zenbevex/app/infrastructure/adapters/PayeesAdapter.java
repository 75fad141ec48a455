/*
 * Filterable list adapter for saved payees that keeps two lists: the full list and the filtered
 * list that is shown. setItems refills the full list and reruns the current filter. The filter's
 * results replace the shown list, are sorted by description, and then notify the load listener.
 * Matching is case-insensitive on the description, and the query is remembered so getView can bold
 * the matched text. remove and insert change both lists directly without running the filter.
 */
package nz.co.zenbevex.app.infrastructure.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import nz.co.zenbevex.app.R;
import nz.co.zenbevex.app.infrastructure.models.PayeeDetails;

public class PayeesAdapter extends BaseAdapter implements Filterable {
  private final Context mContext;
  private final LayoutInflater mInflater;
  private final boolean mShowAccountNumber;
  /**
   * Lower-cased last query, or null when no filter is active. It is set on the filter's worker
   * thread and read by getView to bold the match.
   */
  private CharSequence mFilterSequence = null;
  /**
   * The rows actually shown; changed in publishResults, remove and insert.
   */
  private final List<PayeeDetails> mFilteredPayees = new ArrayList<>();
  /**
   * Synchronized, because the filter reads it on its worker thread while the UI thread changes it.
   */
  private final List<PayeeDetails> mPayees = Collections.synchronizedList(new ArrayList<PayeeDetails>());
  private Filter mFilter = new Filter() {
    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
      FilterResults result = new FilterResults();
      // An empty query passes the full list itself rather than a copy, so publishResults copies
      // every payee into the shown list.
      if (TextUtils.isEmpty(constraint)) {
        mFilterSequence = null;
        result.values = mPayees;
        result.count = mPayees.size();
      } else {
        // The query is stored in lower case, so for example "Pow" becomes "pow" and then matches
        // the description "City Power".
        mFilterSequence = String.valueOf(constraint).toLowerCase(Locale.ENGLISH);
        List<PayeeDetails> filteredPayees = new ArrayList<>();

        // Iterating a synchronized list needs a lock on the list itself, because its built-in lock
        // only covers single calls.
        synchronized (mPayees) {
          for (PayeeDetails payeeDetails : mPayees) {
            String description = payeeDetails.getPayeeDescription();
            // A payee with an empty or null description never matches a non-empty query.
            if (!TextUtils.isEmpty(description) && description.toLowerCase(Locale.ENGLISH).contains(mFilterSequence)) {
              filteredPayees.add(payeeDetails);
            }
          }
        }

        result.values = filteredPayees;
        result.count = filteredPayees.size();
      }
      return result;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
      mFilteredPayees.clear();

      // A zero count skips the copy, so the shown list stays empty.
      if (results.count > 0) {
        mFilteredPayees.addAll((List<PayeeDetails>) results.values);
      }

      sortAll();

      notifyDataSetChanged();

      if (mListener != null) {
        mListener.onPayeeListLoaded();
      }
    }
  };
  private OnPayeesListLoadListener mListener;

  public PayeesAdapter(Context context) {
    this(context, false);
  }

  public PayeesAdapter(Context context, boolean showAccountNumber) {
    mContext = context;
    mInflater = LayoutInflater.from(mContext);
    mShowAccountNumber = showAccountNumber;
  }

  @Override
  public int getCount() {
    return mFilteredPayees.size();
  }

  @Override
  public PayeeDetails getItem(int position) {
    return mFilteredPayees.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  public void setItems(List<PayeeDetails> payees) {
    mPayees.clear();
    if (payees != null) {
      mPayees.addAll(payees);
    }

    // Reapplies the last query to the new list, so an active search survives a refresh; a null
    // query shows every payee.
    mFilter.filter(mFilterSequence);
  }

  @Override
  public View getView(int position, View view, ViewGroup viewGroup) {
    if (view == null) {
      if (mShowAccountNumber) {
        view = mInflater.inflate(R.layout.item_payee_double, viewGroup, false);
      } else {
        view = mInflater.inflate(R.layout.item_payee_single, viewGroup, false);
      }
      assert view != null;
    }

    PayeeDetails payee = getItem(position);

    TextView text1 = (TextView) view.findViewById(R.id.text1);
    String payeeDescription = payee.getPayeeDescription();

    Spannable span = new SpannableString(payeeDescription);
    if (!TextUtils.isEmpty(mFilterSequence)) {
      // Bolds the first occurrence of the query. For example, "pow" in "City Power" is found at
      // offset 5, so characters 5 to 8 are bolded.
      int offset = payeeDescription.toLowerCase(Locale.ENGLISH).indexOf(String.valueOf(mFilterSequence).toLowerCase(Locale.ENGLISH));
      if (offset >= 0) {
        span.setSpan(new StyleSpan(Typeface.BOLD), offset, mFilterSequence.length() + offset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
    }

    text1.setText(span);

    if (mShowAccountNumber) {
      TextView text2 = (TextView) view.findViewById(R.id.text2);
      text2.setText(payee.getBankAccountNumber());
    }

    return view;
  }

  public void remove(int position) {
    // Removes by shown position from both lists and ignores positions past the end. The full list
    // drops the payee by equals.
    if (position < mFilteredPayees.size()) {
      PayeeDetails payee = mFilteredPayees.get(position);
      mFilteredPayees.remove(position);
      mPayees.remove(payee);
      notifyDataSetChanged();
    }
  }

  public void insert(int position, PayeeDetails payee) {
    // A payee that is already shown is not added again. Otherwise it goes into both lists, and the
    // sort then moves it, so the given position only holds until sortAll runs.
    if (!mFilteredPayees.contains(payee)) {
      mPayees.add(payee);
      mFilteredPayees.add(position, payee);
      sortAll();
      notifyDataSetChanged();
    }
  }

  @Override
  public Filter getFilter() {
    return mFilter;
  }

  private void sortAll() {
    // Both lists are sorted by description ignoring case; a null left-hand payee sorts after a
    // non-null one.
    Collections.sort(mPayees, new Comparator<PayeeDetails>() {
      @Override
      public int compare(PayeeDetails lhs, PayeeDetails rhs) {
        if (lhs == null) {
          return rhs == null ? 0 : 1;
        }
        return lhs.getPayeeDescription().compareToIgnoreCase(rhs.getPayeeDescription());
      }
    });

    Collections.sort(mFilteredPayees, new Comparator<PayeeDetails>() {
      @Override
      public int compare(PayeeDetails lhs, PayeeDetails rhs) {
        if (lhs == null) {
          return rhs == null ? 0 : 1;
        }
        return lhs.getPayeeDescription().compareToIgnoreCase(rhs.getPayeeDescription());
      }
    });
  }

  public void setLoadListener(OnPayeesListLoadListener listener) {
    mListener = listener;
  }

  public interface OnPayeesListLoadListener {
    public void onPayeeListLoaded();
  }
}
