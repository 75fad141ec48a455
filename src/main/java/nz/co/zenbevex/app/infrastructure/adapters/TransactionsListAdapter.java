/*
 * Groups transactions into sections by their readable date and filters them by a text query. The
 * query is matched against the description, the date and the formatted amount. addItems merges new
 * transactions into the full map and then reruns the current filter. The filter builds a new
 * grouped map off the UI thread, and publishResults copies it into the filtered map and rebuilds
 * the section list. getItem, the counts and the header views read only the filtered map and
 * mSections, so rows show only after a publish. The current query is also kept so each row can
 * bold its match.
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
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import nz.co.zenbevex.app.R;
import nz.co.zenbevex.app.infrastructure.formatters.AmountFormatter;
import nz.co.zenbevex.app.infrastructure.models.TransactionData;
import nz.co.belrirex.widgets.SectionedBaseAdapter;

public class TransactionsListAdapter extends SectionedBaseAdapter implements Filterable {

	private final Context mContext;
	private final LayoutInflater mInflater;

	/**
	 * Full data set keyed by readable date. LinkedHashMap keeps the groups in the order their
	 * first transaction arrived. It also serves as the lock that both the filter and addItems use.
	 */
	private final Map<String, List<TransactionData>> mTransactions;
	/**
	 * The data the list displays. After each publish its keys match mSections one to one and in
	 * the same order.
	 */
	private final Map<String, List<TransactionData>> mFilteredTransactions;
	/**
	 * Maps a section index to its date key, so the index given to getItem and getCountForSection
	 * is a position in this list.
	 */
	private final ArrayList<String> mSections;
	/**
	 * Last published query. It is null before the first publish, and the filter and ViewHolder
	 * treat null as empty, which shows everything unbolded.
	 */
	private CharSequence mCurrentFilter;
	private Filter mFilter = new Filter() {

		// An empty or null constraint passes the full map itself, and publishResults then copies
		// it. Otherwise each transaction is kept when any field contains the query. For example,
		// the query "12" keeps a transaction whose date or formatted amount holds "12", even if
		// its description does not.
		@Override protected FilterResults performFiltering(CharSequence constraint) {
			final FilterResults results = new FilterResults();

			if (TextUtils.isEmpty(constraint)) {
				results.values = mTransactions;
			} else {
				Map<String, List<TransactionData>> tempData = new LinkedHashMap<String, List<TransactionData>>();
				// Locale.ENGLISH makes the lowercasing the same on every device locale.
				// Descriptions and dates are lowered the same way, so matching is
				// case-insensitive.
				String query = String.valueOf(constraint).toLowerCase(Locale.ENGLISH);

				// Locked, because addItems and clear change the map on the UI thread meanwhile.
				synchronized (mTransactions) {
					for (List<TransactionData> list : mTransactions.values()) {
						for (TransactionData transaction : list) {
							String date = transaction.getReadableDate().toLowerCase(Locale.ENGLISH);
							String description = transaction.getDescription().toLowerCase(Locale.ENGLISH);
							String amount = AmountFormatter.INSTANCE.format(transaction.getAmount());

							boolean match = description.contains(query);
							match |= date.contains(query);
							match |= amount.contains(query);

							if (match) {

								//get group array
								List<TransactionData> currList = tempData.get(transaction.getReadableDate());
								if (currList == null) {
									currList = new ArrayList<TransactionData>();
									tempData.put(transaction.getReadableDate(), currList);
								}
								currList.add(transaction);
							}
						}
					}
				}
				results.values = tempData;
			}

			return results;
		}

		@Override protected void publishResults(CharSequence constraint, FilterResults results) {
			mCurrentFilter = constraint;

			// Copied into the existing map rather than swapped in, because the final field is
			// shared with getItem and the sections list. Each group is copied too, so rows that
			// addItems adds to the full map show only with the next publish.
			Map<String, List<TransactionData>> tempData = (Map<String, List<TransactionData>>) results.values;
			// Cleared before refilling, so a result with no matches leaves an empty list and zero
			// sections.
			mFilteredTransactions.clear();
			if (tempData != null && tempData.size() > 0) {
				for (Map.Entry<String, List<TransactionData>> entry : tempData.entrySet()) {
					mFilteredTransactions.put(entry.getKey(), new ArrayList<TransactionData>(entry.getValue()));
				}
			}
			// Rebuilt from the filtered keys so that section indexes line up with the map's
			// iteration order.
			mSections.clear();
			mSections.addAll(mFilteredTransactions.keySet());
			notifyDataSetChanged();

		}
	};

	public TransactionsListAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);

		mTransactions = new LinkedHashMap<String, List<TransactionData>>();
		mFilteredTransactions = new LinkedHashMap<String, List<TransactionData>>();
		mSections = new ArrayList<String>();
	}

	/**
	 * Assumes section and position are within the published data; an out-of-range index throws.
	 */
	@Override public TransactionData getItem(int section, int position) {
		String date = mSections.get(section);
		return mFilteredTransactions.get(date).get(position);
	}

	/**
	 * The id is only the position inside the section, so ids repeat across sections.
	 */
	@Override public long getItemId(int section, int position) {
		return position;
	}

	@Override public int getSectionCount() {
		return mSections.size();
	}

	@Override public int getCountForSection(int section) {
		String date = mSections.get(section);
		return mFilteredTransactions.get(date).size();
	}

	/**
	 * A recycled row already carries its ViewHolder in its tag. Only a fresh inflate looks up the
	 * views.
	 */
	@Override public View getItemView(int section, int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_transaction, parent, false);
			assert convertView != null;

			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.setup(getItem(section, position));

		return convertView;
	}

	/**
	 * The header layout's root view must itself be a TextView, because it is cast directly and
	 * given the date key as its text.
	 */
	@Override public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_transaction_header, parent, false);
		}
		assert convertView != null;

		final TextView header = (TextView) convertView;
		final String title = mSections.get(section);
		header.setText(title);

		return convertView;
	}

	/**
	 * Header rows are never clickable. Other rows defer to the base adapter.
	 */
	@Override public boolean isEnabled(int position) {
		return !isSectionHeader(position) && super.isEnabled(position);
	}

	/**
	 * A transaction that equals one already in its date group is skipped, so adding the same batch
	 * twice does not duplicate rows. The refilter with the kept query runs asynchronously, so new
	 * rows appear only when its results publish.
	 */
	public void addItems(List<TransactionData> transactions) {
		synchronized (mTransactions) {
			for (TransactionData transaction : transactions) {
				//get group array
				List<TransactionData> currList = mTransactions.get(transaction.getReadableDate());
				if (currList == null) {
					currList = new ArrayList<TransactionData>();
					mTransactions.put(transaction.getReadableDate(), currList);
				}

				if (!currList.contains(transaction)) {
					currList.add(transaction);
				}
			}
		}

		//add transactions to a filtered set
		mFilter.filter(mCurrentFilter);
	}

	/**
	 * Flattens the filtered groups in section order. An index into this list equals the row's rank
	 * in the list as displayed, not counting headers.
	 */
	public ArrayList<TransactionData> getTransactions() {
		ArrayList<TransactionData> list = new ArrayList<>();

		for (List<TransactionData> data : mFilteredTransactions.values()) {
			list.addAll(data);
		}

		return list;
	}

	@Override public Filter getFilter() {
		return mFilter;
	}

	/**
	 * Empties all three structures at once and notifies the list without running the filter.
	 * mCurrentFilter is kept, so the next addItems applies the same query again.
	 */
	public void clear() {
		mSections.clear();
		synchronized (mTransactions) {
			mTransactions.clear();
		}
		mFilteredTransactions.clear();

		notifyDataSetChanged();
	}

	private class ViewHolder {
		private TextView mDescription;
		private TextView mAmount;

		public ViewHolder(View convertView) {
			//find views
			mDescription = (TextView) convertView.findViewById(R.id.description);
			mAmount = (TextView) convertView.findViewById(R.id.amount);
		}

		/**
		 * Bolds the first case-insensitive occurrence of the query in the description. For
		 * example, the query "caf" on "Cafe Latte" is found at index 0, so characters 0 to 3 are
		 * bold. A query found only in the date or amount bolds nothing.
		 */
		public void setup(TransactionData transaction) {
			String stringDescription = transaction.getDescription();
			final Spannable description = new SpannableString(stringDescription);

			if (!TextUtils.isEmpty(mCurrentFilter)) {
				int indexDescription = stringDescription.toLowerCase(Locale.ENGLISH)
						.indexOf(String.valueOf(mCurrentFilter).toLowerCase(Locale.ENGLISH));
				if (indexDescription >= 0) {
					final StyleSpan style = new StyleSpan(Typeface.BOLD);
					description.setSpan(style, indexDescription, indexDescription + mCurrentFilter.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}

			mDescription.setText(description);
			// The sign comes from isCredit, giving for example "+" then the formatted amount, or
			// "-" for a debit.
			mAmount.setText(String.format("%s%s", transaction.isCredit() ? "+" : "-", AmountFormatter.INSTANCE.format(transaction.getAmount())));
		}
	}
}
