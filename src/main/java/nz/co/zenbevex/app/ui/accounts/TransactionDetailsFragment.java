/*
 * Pages through a list of transactions passed in its arguments, opening at a given index. The
 * ViewPager, a page counter and the previous/next arrows are kept in step by one page-change
 * listener, which runs on each page selection and is called once directly when opening on the
 * first page. On tablets an in-layout action bar with a close button is shown; on other devices it
 * is hidden.
 */
package nz.co.zenbevex.app.ui.accounts;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import nz.co.zenbevex.app.R;
import nz.co.zenbevex.app.infrastructure.LogUtils;
import nz.co.zenbevex.app.infrastructure.adapters.TransactionsPageAdapter;
import nz.co.zenbevex.app.infrastructure.models.TransactionData;
import nz.co.zenbevex.app.ui.base.BaseFragment;

public class TransactionDetailsFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Argument keys, also used by AccountsHostFragment when it builds the extras itself.
	 */
	public static final String EXTRA_LIST_TRANSACTIONS = LogUtils.makeExtraName(TransactionDetailsFragment.class, "EXTRA_LIST_TRANSACTIONS");
	public static final String EXTRA_CURRENT_TRANSACTION = LogUtils.makeExtraName(TransactionDetailsFragment.class, "EXTRA_CURRENT_TRANSACTION");

	private TransactionsPageAdapter mAdapter;
	private ViewPager mPagerView;
	private TextView mPageNumber;
	private View mPreviousPage;
	private View mNextPage;

	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
		@Override public void onPageScrollStateChanged(int state) {}

		// With 5 transactions, position 0 shows "1 of 5" and hides previous, and position 4 shows
		// "5 of 5" and hides next; a single transaction hides both. INVISIBLE keeps the arrows'
		// space in the layout, and disabling stops clicks on a hidden arrow.
		@Override public void onPageSelected(int position) {
			int count = mAdapter.getCount();
			mPageNumber.setText(String.format("%d of %d", position + 1, count));

			boolean isFirstPage = position == 0;
			boolean isLastPage = position == count - 1;

			mPreviousPage.setVisibility(isFirstPage ? View.INVISIBLE : View.VISIBLE);
			mPreviousPage.setEnabled(!isFirstPage);

			mNextPage.setVisibility(isLastPage ? View.INVISIBLE : View.VISIBLE);
			mNextPage.setEnabled(!isLastPage);
		}
	};

	/**
	 * A null bundle leaves the fragment without arguments, so wireControls sets no adapter and the
	 * pager stays empty.
	 */
	public static TransactionDetailsFragment newInstance(Bundle args) {
		TransactionDetailsFragment fragment = new TransactionDetailsFragment();
		if (args != null) {
			fragment.setArguments(args);
		}
		return fragment;
	}

	public static TransactionDetailsFragment newInstance(ArrayList<TransactionData> dataList, int position) {
		Bundle extras = new Bundle();
		extras.putParcelableArrayList(EXTRA_LIST_TRANSACTIONS, dataList);
		extras.putInt(EXTRA_CURRENT_TRANSACTION, position);

		TransactionDetailsFragment fragment = new TransactionDetailsFragment();
		fragment.setArguments(extras);
		return fragment;
	}

	@Override
	protected void onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_transactions_details, container, true);
		wireControls(view, savedInstanceState);
	}

	private void wireControls(View view, Bundle savedInstanceState) {
		mPagerView = (ViewPager) view.findViewById(R.id.pager);
		mPagerView.setOnPageChangeListener(mPageChangeListener);

		mPageNumber = (TextView) view.findViewById(R.id.page_number);

		mPreviousPage = view.findViewById(R.id.transaction_prev);
		mPreviousPage.setOnClickListener(this);

		mNextPage = view.findViewById(R.id.transaction_next);
		mNextPage.setOnClickListener(this);

		if (!isTablet()) {
			view.findViewById(R.id.tablet_action_bar).setVisibility(View.GONE);
		}
		else {
			view.findViewById(R.id.action_close).setOnClickListener(this);
		}

		Bundle extras = getArguments();
		if (extras != null) {
			// A missing index defaults to 0.
			int position = extras.getInt(EXTRA_CURRENT_TRANSACTION, 0);
			List<TransactionData> list = extras.getParcelableArrayList(EXTRA_LIST_TRANSACTIONS);

			if (list != null) {
				mAdapter = new TransactionsPageAdapter(getActivity(), list);
				mPagerView.setAdapter(mAdapter);

				// For a later position, setCurrentItem is relied on to trigger onPageSelected; at
				// position 0 the listener is called directly so the counter and arrows match the
				// first page.
				if (position > 0) {
					mPagerView.setCurrentItem(position, false);
				} else {
					mPageChangeListener.onPageSelected(position);
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		// With no list in the arguments mAdapter is null, and next does nothing.
		int position = mPagerView.getCurrentItem();
		switch (view.getId()) {
			// The close button is wired only on tablets, so this case arises only there.
			case R.id.action_close:
				dismiss();
				break;
			case R.id.transaction_prev:
				// Steps back one page with animation and stops at index 0.
				if (position != 0) {
					mPagerView.setCurrentItem(--position, true);
				}
				break;
			case R.id.transaction_next:
				// Stops at the last index: with 3 transactions at position 2 nothing happens.
				if (mAdapter != null && position < mAdapter.getCount() - 1) {
					mPagerView.setCurrentItem(++position, true);
				}
				break;
		}
	}
}
