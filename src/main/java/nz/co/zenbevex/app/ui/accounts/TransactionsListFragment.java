/*
 * Shows one account's transaction history as a paged, searchable list with pinned section headers.
 * init and setAccount both call reset, which clears the paging cutoff and calls loadNextPage.
 * loadNextPage builds a history URL from the account, the run date and the cutoff, then restarts a
 * single loader. onLoadFinished appends the returned transactions, stores the next cutoff and
 * decides whether the load-more footer stays. mIsLoading stops overlapping page requests, and
 * syncFooterView applies mShouldHideFooter to the list. Typing in the search box filters the
 * adapter, and a tapped row goes to the attached activity's callback as the full list plus an
 * index.
 */
package nz.co.zenbevex.app.ui.accounts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import nz.co.zenbevex.app.R;
import nz.co.zenbevex.app.infrastructure.LogUtils;
import nz.co.zenbevex.app.infrastructure.adapters.TransactionsListAdapter;
import nz.co.zenbevex.app.infrastructure.callbacks.ITransactionsListCallback;
import nz.co.zenbevex.app.infrastructure.communication.ApiUrlBuilder;
import nz.co.zenbevex.app.infrastructure.communication.ServicesFactory;
import nz.co.zenbevex.app.infrastructure.data.validation.DataValidationException;
import nz.co.zenbevex.app.infrastructure.formatters.AmountFormatter;
import nz.co.zenbevex.app.infrastructure.helpers.InputHelper;
import nz.co.zenbevex.app.infrastructure.loaders.TransactionsListLoader;
import nz.co.zenbevex.app.infrastructure.models.Account;
import nz.co.zenbevex.app.infrastructure.models.AccountHistoryResponseData;
import nz.co.zenbevex.app.infrastructure.models.ErrorData;
import nz.co.zenbevex.app.infrastructure.models.TransactionData;
import nz.co.zenbevex.app.infrastructure.session.SessionManager;
import nz.co.zenbevex.app.shared.ApplicationSharedData;
import nz.co.zenbevex.app.shared.OnErrorsListener;
import nz.co.zenbevex.app.ui.base.BaseFragment;
import nz.co.belrirex.widgets.PinnedHeaderListView;

public class TransactionsListFragment extends BaseFragment
    implements LoaderManager.LoaderCallbacks<AccountHistoryResponseData>,
        View.OnClickListener, OnErrorsListener {
    /**
     * loadNextPage stores the history URL in the loader arguments under this key, and
     * onCreateLoader reads it back.
     */
    private static final String EXTRA_ACCOUNT_HISTORY_URL = LogUtils.makeExtraName(TransactionsListFragment.class, "EXTRA_ACCOUNT_HISTORY_URL");
    private static final String TAG = LogUtils.makeLogTag(TransactionsListFragment.class);

    /**
     * There is only one loader id, so restartLoader replaces any request still running and
     * onErrors destroys the same loader.
     */
    private static final int LOADER_TRANSACTION_HISTORY = 0;

    /**
     * A do-nothing callback used whenever no implementing activity is attached, so item clicks
     * never reach a null reference.
     */
    private static final ITransactionsListCallback StubCallback = new ITransactionsListCallback() {
        @Override public void onTransactionClicked(ArrayList<TransactionData> transactions, int position) {}
    };

    private Account mAccount;
    /**
     * Set only on tablets below Jelly Bean; the next onLoadFinished then detaches the list view
     * and re-adds it once.
     */
    private boolean mReCreateListViewRequired;
    /**
     * True from the start of loadNextPage until onLoadFinished or onLoaderReset; while it is true,
     * page requests are ignored and the load-more button is disabled.
     */
    private boolean mIsLoading;
    private boolean mShouldHideFooter = false;

    private TransactionsListAdapter mAdapter;
    private PinnedHeaderListView mListView;

    private ITransactionsListCallback mCallback = StubCallback;

    /**
     * Together with mCutOffDate, marks where the next page starts; reset sets 0 and null for the
     * first page, and each response supplies the next values.
     */
    private long mCutOffSequence;
    private Date mCutOffDate;

    private View mFixedFooter;
    private View mFixedHeader;
    private View mLoadMoreButton;
    private View mSearchContent;
    private TextView mSearchTextView;
    private View mSearchTextClearView;

    private TextView mProductDescriptionView;
    private TextView mAccountNameView;
    private TextView mAccountNumberView;
    private TextView mBalanceView;
    private TextView mAvailableView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The options menu with the search toggle exists only on phones; on tablets wireControls
        // keeps the search box always visible.
        setHasOptionsMenu(!isTablet());

        // Runs before any view exists, so the adapter is ready when wireControls attaches it to
        // the list.
        init();
    }

    @Override
    protected void onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.fragment_transactions_list, container, true);

        // Init constant controls
        mFixedFooter = inflater.inflate(R.layout.item_load_more, null);
        // The footer and header are inflated without a parent because wireControls adds them to
        // the list; they must exist before wireControls runs.
        mFixedHeader = inflater.inflate(R.layout.item_account_details, null);

        // Wire controls
        wireControls(fragment, savedInstanceState);

        // Hide the footer in tablet mode
        if (isTablet()) {
            // Because the flag is set before syncing, the load-more footer is removed on tablets.
            mShouldHideFooter = true;
            syncFooterView();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // If the activity does not implement the interface, the stub callback stays in place.
        if (activity instanceof ITransactionsListCallback) {
            mCallback = (ITransactionsListCallback) activity;
        }
    }

    @Override
    public void onDetach() {
        // Restored before super.onDetach so later clicks cannot reach the departing activity.
        mCallback = StubCallback;

        super.onDetach();
    }

    @SuppressLint("NewApi")
    private void wireControls(View fragment, Bundle savedInstanceState) {
        mSearchContent = fragment.findViewById(R.id.search_content);
        mSearchContent.setVisibility(View.GONE);

        mSearchTextClearView = fragment.findViewById(R.id.search_text_clear);
        mSearchTextClearView.setOnClickListener(this);
        mSearchTextClearView.setVisibility(View.GONE);

        mSearchTextView = (TextView) fragment.findViewById(R.id.search_text);
        mSearchTextView.addTextChangedListener(mSearchTextWatcher);

        mLoadMoreButton = mFixedFooter.findViewById(R.id.load_more);
        mLoadMoreButton.setOnClickListener(this);

        mProductDescriptionView = (TextView)mFixedHeader.findViewById(R.id.product_description);
        mAccountNameView = (TextView)mFixedHeader.findViewById(R.id.account_name);
        mAccountNumberView = (TextView)mFixedHeader.findViewById(R.id.account_number);
        mAvailableView = (TextView)mFixedHeader.findViewById(R.id.account_available);
        mBalanceView = (TextView)mFixedHeader.findViewById(R.id.account_balance);

        mListView = (PinnedHeaderListView) fragment.findViewById(R.id.list);
        // Header and footer are added before setAdapter below; on older Android versions ListView
        // only accepts them before an adapter is set.
        mListView.addHeaderView(mFixedHeader, null, false);
        mListView.addFooterView(mFixedFooter, null, false);
        mListView.setOnItemClickListener(mItemClickListener);

        if (mAccount != null) {
            showAccountDetails();
        } else {
            // With no account there are no details to show, so the account header is dropped from
            // the list.
            mListView.removeHeaderView(mFixedHeader);
        }

        mListView.setAdapter(mAdapter);

        // Applies any footer state set by reset or onLoadFinished before the views existed.
        syncFooterView();
        syncLoadMoreButton();

        if(isTablet()) {
            setSearchContentVisible(true);
        }
    }

    private void init() {
        mAdapter = new TransactionsListAdapter(getActivity());
        reset();
    }

    /**
     * Must be called after onCreate, because mAdapter is created in init and is used here.
     */
    public void setAccount(Account account) {
        mAccount = account;
        mAdapter.clear();
        // Clears the flag so reset can start a request for the new account even while one for the
        // previous account is running; restartLoader replaces that request.
        mIsLoading = false;

        // Once the views exist, the header is shown again, with the new account's details.
        if (mListView != null) {
            if (mListView.getHeaderViewsCount() == 0) {
                mListView.addHeaderView(mFixedHeader, null, false);
            }
            showAccountDetails();
        }

        reset();
    }

    /**
     * Fills the list header with the account's type, name, number, available amount and balance.
     */
    private void showAccountDetails() {
        mProductDescriptionView.setText(mAccount.getAccountType());
        mAccountNameView.setText(mAccount.getAccountName());
        mAccountNumberView.setText(mAccount.getBankAccountNumber());
        mAvailableView.setText(AmountFormatter.INSTANCE.format(mAccount.getAvailableAmount()));
        mBalanceView.setText(AmountFormatter.INSTANCE.format(mAccount.getBalance()));
    }

    private void reset() {
        // Only tablets below Jelly Bean need the list view re-attached after the first load.
        if(isTablet() && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            mReCreateListViewRequired = true;
        } else {
            mReCreateListViewRequired = false;
        }

        // Before onInflateView the list does not exist, so the footer sync is skipped here and
        // wireControls does it later.
        if (mFixedFooter != null) {
            mShouldHideFooter = false;
            syncFooterView();
        }

        mCutOffDate = null;
        mCutOffSequence = 0;

        loadNextPage();
    }

    private void syncLoadMoreButton() {
        if (mLoadMoreButton != null) {
            mLoadMoreButton.setEnabled(!mIsLoading);
        }
    }

    private void syncFooterView() {
        if(mShouldHideFooter) {
            if(mListView.getFooterViewsCount() > 0) {
                mListView.removeFooterView(mFixedFooter);
            }
        }
        else {
            if(mListView.getFooterViewsCount() == 0) {
                mListView.addFooterView(mFixedFooter, null, false);
            }
        }
    }

    private void loadNextPage() {
        // Requests are dropped while one is running or while no account is set; with no account
        // the flag stays false.
        if (!mIsLoading) {
            if (mAccount != null) {
                mIsLoading = true;

                String url = ApiUrlBuilder.getAccountHistoryUrl(mAccount, ApplicationSharedData.INSTANCE.getGeneralData().getRunDate(), mCutOffSequence, mCutOffDate);
                Bundle args = new Bundle();
                args.putString(EXTRA_ACCOUNT_HISTORY_URL, url);

                // restartLoader discards any current loader and calls onCreateLoader with these
                // args to build a new one.
                getLoaderManager().restartLoader(LOADER_TRANSACTION_HISTORY, args, this);

                syncLoadMoreButton();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.search:
                // Each tap of the menu item flips visibility; hiding the box also clears the
                // search text.
                setSearchContentVisible(mSearchContent.getVisibility() != View.VISIBLE);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setSearchContentVisible(boolean isVisible) {
        if(!isVisible) {
            // Clearing the text fires mSearchTextWatcher, which resets the adapter filter and
            // hides the clear button.
            mSearchTextView.setText("");
        }

        mSearchContent.setVisibility(isVisible ? View.VISIBLE : View.GONE);

        if(isVisible) {
            mSearchTextView.requestFocus();
        }
        else {
            InputHelper.hideKeyboard(mSearchTextView);
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.search_text_clear:
                mSearchTextView.setText("");
                break;
            case R.id.load_more:
                loadNextPage();
                break;
        }
    }

    @Override
    public void onErrors(Collection<ErrorData> errors) {
        // The footer is hidden so load-more cannot be tapped again, the loader is destroyed, and
        // the errors go to the host's listener.
        mShouldHideFooter = true;
        syncFooterView();

        getLoaderManager().destroyLoader(LOADER_TRANSACTION_HISTORY);

        getOnErrorsListener().onErrors(errors);
    }

    @Override
    public void onInputError(DataValidationException exception) {
        getOnErrorsListener().onInputError(exception);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.accounts_details, menu);
    }

    private PinnedHeaderListView.OnItemClickListener mItemClickListener = new PinnedHeaderListView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id) {
            // The adapter addresses rows by section and position, but the callback needs a flat
            // list and an index; indexOf returns the first equal item, or -1 if none is found.
            final TransactionData transaction = mAdapter.getItem(section, position);
            final ArrayList<TransactionData> transactions = mAdapter.getTransactions();

            mCallback.onTransactionClicked(transactions, transactions.indexOf(transaction));
        }

        @Override
        public void onSectionClick(AdapterView<?> adapterView, View view, int section, long id) {
            // Do nothing
        }
    };

    private TextWatcher mSearchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Do nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Do nothing
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The filter runs asynchronously; the clear button shows only while there is text, for
            // example after typing "a" and hidden again for "".
            mAdapter.getFilter().filter(editable);
            mSearchTextClearView.setVisibility((editable.length() > 0) ? View.VISIBLE : View.GONE);
        }
    };

    @Override
    public Loader<AccountHistoryResponseData> onCreateLoader(int id, Bundle args) {
        // When the session is no longer authorized, the registration screen is shown with reason
        // EXPIRED and no loader is returned.
        if (!getController().isAuthorized()) {
            SessionManager.INSTANCE.showRegistrationActivity(SessionManager.TerminateReason.EXPIRED);
        }
        else {
            String url = args.getString(EXTRA_ACCOUNT_HISTORY_URL);
            String token = getController().getLoginInfo().getAuthHeaderValue();

            LogUtils.LOGD(TAG, "Account - Transaction history: " + url);

            return new TransactionsListLoader(getActivity(), url, token, ServicesFactory.INSTANCE.getRequestQueue(), this);
        }

        return null;
    }

    @Override
    public void onLoadFinished(Loader<AccountHistoryResponseData> loader, AccountHistoryResponseData data) {
        // Runs once after each reset on affected tablets; the flag is cleared first so later pages
        // skip it.
        if(mReCreateListViewRequired) {
            mReCreateListViewRequired = false;

            final LinearLayout listViewParent = (LinearLayout) mListView.getParent();

            // Re-attach the list view to its parent
            if(listViewParent != null) {
                // The view is removed and added back to the same LinearLayout, which places it
                // last among the parent's children.
                listViewParent.removeView(mListView);
                listViewParent.addView(mListView);
            }
        }

        mIsLoading = false;

        if(data != null) {
            // For example, a response with cutoff sequence 1234 makes the next load-more request
            // use 1234, while a cutoff of 0 means no more pages, so the footer is hidden.
            mCutOffSequence = data.getCutoffTransactionSequence();
            mCutOffDate = data.getCutoffDate();

            mAdapter.addItems(data.getTransactions());

            mShouldHideFooter = mCutOffSequence == 0;
        } else {
            // A null result leaves the list as it is and hides the footer, so no further pages can
            // be requested.
            mShouldHideFooter = true;
        }

        syncLoadMoreButton();
        syncFooterView();
    }

    @Override
    public void onLoaderReset(Loader<AccountHistoryResponseData> loader) {
        // The adapter is emptied when the loader's data is invalidated, and the flag is cleared so
        // a new page can be requested.
        mAdapter.clear();
        mIsLoading = false;
    }
}
