/*
 * Shows a read-only summary of a transfer passed in the fragment arguments and, on confirm, posts
 * it to the transfer-between-accounts endpoint. When the view is wired, the TransferData is read
 * from the arguments, copied into ten text views and kept in mTransferData for the request. On
 * phones the confirm action comes from the options menu; on tablets it comes from buttons in the
 * layout, which also offer close. The response listener hides the progress indicator, then reports
 * success or the parsed errors to the callback.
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


import nz.co.zenbevex.app.R;
import nz.co.zenbevex.app.infrastructure.LogUtils;
import nz.co.zenbevex.app.infrastructure.communication.ApiUrlBuilder;
import nz.co.zenbevex.app.infrastructure.communication.ServicesFactory;
import nz.co.zenbevex.app.infrastructure.formatters.AmountFormatter;
import nz.co.zenbevex.app.infrastructure.formatters.DateFormatter;
import nz.co.zenbevex.app.infrastructure.helpers.ErrorsHelper;
import nz.co.zenbevex.app.infrastructure.models.Account;
import nz.co.zenbevex.app.infrastructure.models.TransferData;
import nz.co.zenbevex.app.shared.Constants;
import nz.co.zenbevex.app.ui.transfer.BaseTransferFragment;
import nz.co.belrirex.communication.NetworkCommunicator;
import nz.co.belrirex.communication.NetworkError;
import nz.co.belrirex.communication.NetworkRequest;
import nz.co.belrirex.communication.NetworkRequestParams;
import nz.co.belrirex.communication.NetworkResponseParams;
import nz.co.belrirex.communication.OnNetworkResponseListener;

public class InternalTransferConfirmFragment extends BaseTransferFragment implements View.OnClickListener {
    /**
     * Key under which the form step stores its parcelable TransferData in the arguments bundle;
     * the confirm step reads it back with the same key.
     */
    public static final String EXTRA_TRANSFER_REQUEST = LogUtils.makeExtraName(InternalTransferConfirmFragment.class, "EXTRA_TRANSFER_REQUEST");

    /**
     * Set only in wireControls when arguments exist; onConfirmTransfer does nothing while it is
     * null.
     */
    private TransferData mTransferData;

    private TextView mProductDescriptionFrom;
    private TextView mAccountNameFrom;
    private TextView mAccountNumberFrom;
    private TextView mProductDescriptionTo;
    private TextView mAccountNameTo;
    private TextView mAccountNumberTo;
    private TextView mAmount;
    private TextView mDate;
    private TextView mDetailsFrom;
    private TextView mDetailsTo;

    public static InternalTransferConfirmFragment newInstance(Bundle args) {
        InternalTransferConfirmFragment fragment = new InternalTransferConfirmFragment();
        // A null bundle leaves the fragment without arguments, so wireControls fills no fields and
        // confirming sends nothing.
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tablets use buttons inside the layout instead, so the options menu is enabled only on
        // phones.
        setHasOptionsMenu(!this.isTablet());
    }

    @Override
    protected void onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot true, inflate returns the container itself, so the lookups in
        // wireControls search within the container.
        View view = inflater.inflate(R.layout.fragment_internal_transfer_confirm, container, true);
        wireControls(view,savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.transfer_confirm, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
            case R.id.action_confirm:
                onConfirmTransfer();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    private void wireControls(View view, Bundle savedInstanceState) {
        mProductDescriptionFrom = (TextView)view.findViewById(R.id.product_description_from);
        mAccountNameFrom = (TextView)view.findViewById(R.id.account_name_from);
        mAccountNumberFrom = (TextView)view.findViewById(R.id.account_number_from);
        mProductDescriptionTo = (TextView)view.findViewById(R.id.product_description_to);
        mAccountNameTo = (TextView)view.findViewById(R.id.account_name_to);
        mAccountNumberTo = (TextView)view.findViewById(R.id.account_number_to);
        mAmount = (TextView)view.findViewById(R.id.amount);
        mDate = (TextView)view.findViewById(R.id.date);
        mDetailsFrom = (TextView)view.findViewById(R.id.details_from);
        mDetailsTo = (TextView)view.findViewById(R.id.details_to);

        Bundle args = getArguments();
        if (args != null) {
            mTransferData = args.getParcelable(EXTRA_TRANSFER_REQUEST);
            // Arguments are expected to carry the extra; when Java assertions are disabled, a
            // missing extra surfaces as a NullPointerException when the accounts are read.
            assert(mTransferData != null);

            Account accountFrom = mTransferData.getAccountFrom();
            Account accountTo = mTransferData.getAccountTo();

            mProductDescriptionFrom.setText(accountFrom.getAccountType());
            mAccountNameFrom.setText(accountFrom.getAccountName());
            mAccountNumberFrom.setText(accountFrom.getBankAccountNumber());
            mProductDescriptionTo.setText(accountTo.getAccountType());
            mAccountNameTo.setText(accountTo.getAccountName());
            mAccountNumberTo.setText(accountTo.getBankAccountNumber());
            // Amount and date go through the shared formatter singletons; every other field is
            // shown as stored.
            mAmount.setText(AmountFormatter.INSTANCE.format(mTransferData.getAmount()));
            mDate.setText(DateFormatter.INSTANCE.format(mTransferData.getDate()));
            mDetailsFrom.setText(mTransferData.getDetailsFrom());
            mDetailsTo.setText(mTransferData.getDetailsTo());
        }

        // Phones confirm through the options menu; on tablets the layout's own close and confirm
        // views route to onClick.
        if (isTablet()) {
            view.findViewById(R.id.action_close).setOnClickListener(this);
            view.findViewById(R.id.action_confirm).setOnClickListener(this);
        }
    }

    private void onConfirmTransfer() {
        // Needs both transfer data and an authorised controller, otherwise the tap is silently
        // ignored. The progress indicator is shown before the request so it covers the whole round
        // trip.
        if (mTransferData != null && getController().isAuthorized()) {
            showProgress(true, R.string.progress_transferring);

            // The transfer's request data is sent as a POST with the login's auth header, and the
            // outcome arrives on OnTransferResponseListener.
            NetworkRequest networkRequest = ServicesFactory.createNetworkRequest(mTransferData.getRequestData(), NetworkRequestParams.Method.POST)
                    .addHeader(Constants.HEADER_AUTH, getController().getLoginInfo().getAuthHeaderValue());
            NetworkCommunicator networkCommunicator = new NetworkCommunicator(ServicesFactory.INSTANCE.getRequestQueue());
            networkCommunicator.executeRequest(ApiUrlBuilder.getTransferBetweenAccountsUrl(), networkRequest, new OnTransferResponseListener());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_confirm:
                onConfirmTransfer();
                break;
            case R.id.action_close:
                // Close dismisses the fragment without sending anything; other ids are not
                // handled.
                dismiss();
                break;
        }
    }

    /**
     * Both outcomes hide the progress indicator before handing control to the callback, so it is
     * not left showing on either path.
     */
    private class OnTransferResponseListener implements OnNetworkResponseListener<String> {

        @Override
        public void onResponse(String response, NetworkResponseParams params) {
            hideProgress(true);
            getCallback().onTransferSuccess(InternalTransferConfirmFragment.this);
        }

        @Override
        public void onErrorResponse(NetworkError<String> error) {
            hideProgress(true);
            // ErrorsHelper converts the network error into error data that the failure callback
            // receives.
            getCallback().onTransferFailure(InternalTransferConfirmFragment.this, ErrorsHelper.getErrors(error));
        }
    }
}
