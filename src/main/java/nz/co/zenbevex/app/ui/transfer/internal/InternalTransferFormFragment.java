/*
 * Collects a from account, a to account, an amount and two detail texts, then passes them on as a
 * TransferData for the confirm step. onCreate starts two GET requests for the from and to account
 * lists, plus a background thread that waits on a two-permit semaphore until both have answered.
 * That thread then posts mAfterResponse to the view, which fills the wheels or reports errors.
 * Until then mIsLoaded is false and the menu's next action is neither shown nor acted on.
 * Validation happens when TransferData is built, and a failure goes to the input-error listener.
 */
package nz.co.zenbevex.app.ui.transfer.internal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Semaphore;

import nz.co.zenbevex.app.R;
import nz.co.zenbevex.app.infrastructure.adapters.TransferAccountsListAdapter;
import nz.co.zenbevex.app.infrastructure.communication.ApiUrlBuilder;
import nz.co.zenbevex.app.infrastructure.communication.ServicesFactory;
import nz.co.zenbevex.app.infrastructure.data.validation.DataValidationException;
import nz.co.zenbevex.app.infrastructure.formatters.AmountTextWatcher;
import nz.co.zenbevex.app.infrastructure.helpers.ErrorsHelper;
import nz.co.zenbevex.app.infrastructure.models.Account;
import nz.co.zenbevex.app.infrastructure.models.AccountsDataResponse;
import nz.co.zenbevex.app.infrastructure.models.ErrorData;
import nz.co.zenbevex.app.infrastructure.models.TransferData;
import nz.co.zenbevex.app.shared.ApplicationSharedData;
import nz.co.zenbevex.app.shared.Constants;
import nz.co.zenbevex.app.ui.dialogs.AlertDialogFragment;
import nz.co.zenbevex.app.ui.transfer.BaseTransferFragment;
import nz.co.zenbevex.app.widgets.AccountWheelView;
import nz.co.belrirex.communication.NetworkCommunicator;
import nz.co.belrirex.communication.NetworkError;
import nz.co.belrirex.communication.NetworkRequest;
import nz.co.belrirex.communication.NetworkRequestParams;
import nz.co.belrirex.communication.NetworkResponseParams;
import nz.co.belrirex.communication.OnNetworkResponseListener;

public class InternalTransferFormFragment extends BaseTransferFragment implements View.OnClickListener {
    private List<Account> mAccountsFrom;
    private List<Account> mAccountsTo;

    private AccountWheelView mWheelFrom;
    private AccountWheelView mWheelTo;
    private TextView mAmountView;
    private TransferAccountsListAdapter mAccountFromAdapter;
    private TransferAccountsListAdapter mAccountToAdapter;
    /**
     * Two permits, one per account list: init takes both, each response listener returns one, and
     * the waiting thread can take both again only after both lists have answered.
     */
    private final Semaphore mSemaphore = new Semaphore(2);
    /**
     * Collects errors from either list request; being a set, an error equal to one already held is
     * kept once. It is cleared after being reported.
     */
    private Set<ErrorData> mErrors = new HashSet<>();
    private TextView mDetailsFrom;
    private TextView mDetailsTo;
    /**
     * True once both lists arrived without error; it controls whether the next menu item is shown
     * and acted on.
     */
    private boolean mIsLoaded;

    private Runnable mAfterResponse = new Runnable() {
        @Override
        public void run() {
            hideProgress(true);
            // Any error from either request discards both lists and reports the errors instead of
            // filling the wheels.
            if (mErrors.size() == 0) {
                mAccountFromAdapter.setItems(mAccountsFrom);
                mAccountToAdapter.setItems(mAccountsTo);
                mWheelFrom.rebuild();
                mWheelTo.rebuild();
                mIsLoaded = true;
                // Rebuilds the options menu so that onCreateOptionsMenu now adds the next item.
                invalidateOptionsMenu();
                // With list sizes 3 and 3, the to wheel moves to index 1 so the two wheels start
                // on different positions; with 3 and 1 it stays at 0; with an empty list on either
                // side, the no-accounts dialog opens.
                if (mAccountsFrom.size() == 0 || mAccountsTo.size() == 0) {
                    onNoAccounts();
                } else if (mAccountsTo.size() > 1) {
                    mWheelTo.setCurrentItem(1, false);
                }
            } else {
                getOnErrorsListener().onErrors(mErrors);
                mErrors.clear();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(!isTablet());
        init();
    }

    @Override
    protected void onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_internal_transfer_form, container, true);
        wireControls(view, savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (mIsLoaded) {
            inflater.inflate(R.menu.transfer_choose, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
            case R.id.action_next:
                if (mIsLoaded) {
                    onConfirmScreen();
                }
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    private void wireControls(View view, Bundle savedInstanceState) {
        // If the account requests are still outstanding when the view is built, the waiting thread
        // is blocked in acquire, so the loading indicator is shown here and mAfterResponse hides
        // it later.
        if (mSemaphore.hasQueuedThreads()) {
            showProgress(true, R.string.progress_loading);
        }
        mWheelFrom = (AccountWheelView) view.findViewById(R.id.wheel_from);
        // The adapters are created empty in init, before the view exists, and filled later by
        // mAfterResponse.
        mWheelFrom.setViewAdapter(mAccountFromAdapter);

        mWheelTo = (AccountWheelView) view.findViewById(R.id.wheel_to);
        mWheelTo.setViewAdapter(mAccountToAdapter);

        mAmountView = (TextView) view.findViewById(R.id.amount);
        mAmountView.addTextChangedListener(new AmountTextWatcher());

        mDetailsFrom = (TextView)view.findViewById(R.id.details_from);
        mDetailsTo = (TextView)view.findViewById(R.id.details_to);

        if (isTablet()) {
            view.findViewById(R.id.action_next).setOnClickListener(this);
            TextView titleView = (TextView)view.findViewById(R.id.title);
            titleView.setText(ApplicationSharedData.INSTANCE.getMenuDescription(Constants.Menu.TRANSFER));
        }
    }

    private void init() {
        mAccountFromAdapter = new TransferAccountsListAdapter(getActivity(), null);
        mAccountToAdapter = new TransferAccountsListAdapter(getActivity(), null);

        // When not authorised, no request is sent and no thread starts, so the wheels stay empty
        // and mIsLoaded stays false.
        if (getController().isAuthorized()) {
            // Takes both permits up front, so the waiting thread's acquire(2) blocks until each
            // listener has released one.
            mSemaphore.tryAcquire(2);

            NetworkRequest networkRequest = ServicesFactory.createNetworkRequest(NetworkRequestParams.Method.GET)
                    .addHeader(Constants.HEADER_AUTH, getController().getLoginInfo().getAuthHeaderValue());
            NetworkCommunicator networkCommunicator = new NetworkCommunicator(ServicesFactory.INSTANCE.getRequestQueue());
            // The same request object, with its auth header, serves both GETs; both responses are
            // parsed into AccountsDataResponse.
            networkCommunicator.executeRequest(ApiUrlBuilder.getAccountsFrom(), networkRequest, new OnAccountsFromResponseListener(), AccountsDataResponse.class);
            networkCommunicator.executeRequest(ApiUrlBuilder.getAccountsTo(), networkRequest, new OnAccountsToResponseListener(), AccountsDataResponse.class);

            // Waits until both account lists have been answered, then updates the UI thread
            new Thread() {
                @Override
                public void run() {
                    try {
                        mSemaphore.acquire(2);
                        // The fragment may have lost its view while waiting; posting through the
                        // view runs mAfterResponse on the UI thread, where the widgets can be
                        // touched.
                        if (!isDetached() && getView() != null) {
                            getView().post(mAfterResponse);
                        }
                    } catch (InterruptedException e) {
                        // On interrupt the wait ends without posting mAfterResponse.
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    private class OnAccountsToResponseListener implements OnNetworkResponseListener<AccountsDataResponse> {
        @Override
        public void onResponse(AccountsDataResponse response, NetworkResponseParams params) {
            mAccountsTo = response.getAccounts();
            // The permit is released on both the success and error paths, so the waiting thread
            // wakes once both requests have answered.
            mSemaphore.release();
        }

        @Override
        public void onErrorResponse(NetworkError<AccountsDataResponse> error) {
            mErrors.addAll(ErrorsHelper.getErrors(error));
            mSemaphore.release();
        }
    }

    private class OnAccountsFromResponseListener implements OnNetworkResponseListener<AccountsDataResponse> {
        @Override
        public void onResponse(AccountsDataResponse response, NetworkResponseParams params) {
            mAccountsFrom = response.getAccounts();
            // Same release rule as the to-list listener: one permit back, whatever the outcome.
            mSemaphore.release();
        }

        @Override
        public void onErrorResponse(NetworkError<AccountsDataResponse> error) {
            mErrors.addAll(ErrorsHelper.getErrors(error));
            mSemaphore.release();
        }
    }

    private void onConfirmScreen() {
        Account accountFrom = null;
        Account accountTo = null;
        String detailsFrom;
        String detailsTo;
        Double amount = null;

        // An empty adapter leaves the account null, and the TransferData constructor receives it
        // as null.
        if (mAccountFromAdapter.getItemsCount() != 0) {
            accountFrom = mAccountFromAdapter.getAccount(mWheelFrom.getCurrentItem());
        }
        if (mAccountToAdapter.getItemsCount() != 0) {
            accountTo = mAccountToAdapter.getAccount(mWheelTo.getCurrentItem());
        }
        detailsFrom = String.valueOf(mDetailsFrom.getText());
        detailsTo = String.valueOf(mDetailsTo.getText());
        // Non-numeric text and zero both leave the amount null; for example, "abc" fails to parse
        // and "0.00" parses to 0 and is then cleared.
        try {
            amount = Double.parseDouble(String.valueOf(mAmountView.getText()));
            if (amount == 0) {
                amount = null;
            }
        } catch (NumberFormatException ignored) {
        }

        try {
            // The transfer date is the run date from the shared general data. A
            // DataValidationException thrown while building the TransferData goes to onInputError,
            // and no confirm screen opens.
            TransferData requestData = new TransferData(accountFrom, accountTo, amount, ApplicationSharedData.INSTANCE.getGeneralData().getRunDate())
                    .setDetailsFrom(detailsFrom).setDetailsTo(detailsTo);

            Bundle arguments = new Bundle();
            arguments.putParcelable(InternalTransferConfirmFragment.EXTRA_TRANSFER_REQUEST, requestData);

            // The confirm fragment later reads the packed data back under EXTRA_TRANSFER_REQUEST.
            getCallback().onTransferShowConfirmScreen(this, arguments);
        } catch (DataValidationException e) {
            getOnErrorsListener().onInputError(e);
        }
    }

    private void onNoAccounts() {
        // Shown without a title as a child fragment under TAG_NO_ACCOUNTS.
        AlertDialogFragment.newInstance(null, getString(R.string.no_payable_accounts)).show(getChildFragmentManager(), Constants.TAG_NO_ACCOUNTS);
    }

    @Override
    public void onClick(View v) {
        // Only the tablet layout's next view is wired to this listener.
        switch (v.getId()) {
            case R.id.action_next:
                onConfirmScreen();
                break;
        }
    }
}
