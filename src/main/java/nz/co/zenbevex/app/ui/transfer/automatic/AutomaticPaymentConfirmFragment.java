/*
 * Shows a read-only summary of an AutomaticPaymentData parcel taken from the arguments and, on
 * confirm, POSTs it to the create automatic payment URL. newInstance stores the arguments;
 * wireControls reads the parcel and fillForm shows it or backs out when it is missing. Confirm
 * comes from the options menu on phones or from in-layout buttons on tablets, and
 * onConfirmTransfer shows progress and sends the request. The inner listener hides the progress
 * and reports success or failure to the transfer callback.
 */
package nz.co.zenbevex.app.ui.transfer.automatic;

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
import nz.co.zenbevex.app.infrastructure.models.AutomaticPaymentData;
import nz.co.zenbevex.app.shared.Constants;
import nz.co.zenbevex.app.ui.transfer.BaseTransferFragment;
import nz.co.belrirex.communication.NetworkCommunicator;
import nz.co.belrirex.communication.NetworkError;
import nz.co.belrirex.communication.NetworkRequest;
import nz.co.belrirex.communication.NetworkRequestParams;
import nz.co.belrirex.communication.NetworkResponseParams;
import nz.co.belrirex.communication.OnNetworkResponseListener;

public class AutomaticPaymentConfirmFragment extends BaseTransferFragment implements View.OnClickListener {
    /**
     * Callers must put the AutomaticPaymentData parcel under this key in the arguments for the
     * summary to show.
     */
    public static final String EXTRA_PAY_DATA = LogUtils.makeExtraName
            (AutomaticPaymentConfirmFragment.class, "EXTRA_PAY_DATA");

    private TextView mProductDescriptionFrom;
    private TextView mAccountNumberFrom;
    private TextView mAccountNameFrom;
    private TextView mPayeeDescription;
    private TextView mPayeeBankAccount;
    private TextView mAmount;
    private TextView mDateStart;
    private TextView mDateEnd;
    private TextView mFrequency;
    private TextView mParticulars;
    private TextView mCode;
    private TextView mReference;

    /**
     * Stays null when there are no arguments or the parcel is absent, and in that case confirm
     * does nothing.
     */
    private AutomaticPaymentData mAutomaticPaymentData;

    public static AutomaticPaymentConfirmFragment newInstance(Bundle args) {
        AutomaticPaymentConfirmFragment fragment = new AutomaticPaymentConfirmFragment();

        // Null arguments leave none set, so wireControls skips filling and wiring, and the screen
        // stays blank instead of going back.
        if (args != null) {
            fragment.setArguments(args);
        }

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones confirm from the menu; tablets use the buttons wired in wireControls.
        setHasOptionsMenu(!isTablet());
    }

    @Override
    protected void onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_automatic_payment_confirm, container, true);
        wireControls(view, savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflated unconditionally, since there is nothing to load first.
        inflater.inflate(R.menu.transfer_confirm, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case R.id.action_confirm:
                onConfirmTransfer();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    private void wireControls(View view, Bundle savedInstanceState) {
        mProductDescriptionFrom = (TextView) view.findViewById(R.id.product_description_from);
        mAccountNameFrom = (TextView) view.findViewById(R.id.account_name_from);
        mAccountNumberFrom = (TextView) view.findViewById(R.id.account_number_from);
        mPayeeDescription = (TextView) view.findViewById(R.id.payee_description);
        mPayeeBankAccount = (TextView) view.findViewById(R.id.payee_bank_account);
        mAmount = (TextView) view.findViewById(R.id.amount);
        mDateStart = (TextView) view.findViewById(R.id.date_start);
        mDateEnd = (TextView) view.findViewById(R.id.date_end);
        mFrequency = (TextView) view.findViewById(R.id.frequency);
        mParticulars = (TextView) view.findViewById(R.id.particulars);
        mCode = (TextView) view.findViewById(R.id.code);
        mReference = (TextView) view.findViewById(R.id.reference);

        Bundle arguments = getArguments();

        if (arguments != null) {
            mAutomaticPaymentData = arguments.getParcelable(EXTRA_PAY_DATA);
            fillForm();

            // The tablet buttons are wired only when arguments exist.
            if (isTablet()) {
                view.findViewById(R.id.action_close).setOnClickListener(this);
                view.findViewById(R.id.action_confirm).setOnClickListener(this);
            }
        }
    }

    private void fillForm() {
        // Arguments present without the parcel send the user back through the controller.
        if (mAutomaticPaymentData != null) {
            mProductDescriptionFrom.setText(mAutomaticPaymentData.getAccount().getProductDescription());
            mAccountNameFrom.setText(mAutomaticPaymentData.getAccount().getAccountName());
            mAccountNumberFrom.setText(mAutomaticPaymentData.getAccount().getBankAccountNumber());
            mPayeeDescription.setText(mAutomaticPaymentData.getPayeeDetails().getPayeeDescription());
            mPayeeBankAccount.setText(mAutomaticPaymentData.getPayeeDetails().getBankAccountNumber());
            // Amount and both dates go through the shared formatters, and frequency shows its
            // description.
            mAmount.setText(AmountFormatter.INSTANCE.format(mAutomaticPaymentData.getAmount()));
            mDateStart.setText(DateFormatter.INSTANCE.format(mAutomaticPaymentData.getFirstPaymentDate()));
            mDateEnd.setText(DateFormatter.INSTANCE.format(mAutomaticPaymentData.getFinalPaymentDate()));
            mFrequency.setText(mAutomaticPaymentData.getFrequency().getDescription());
            mParticulars.setText(mAutomaticPaymentData.getParticulars());
            mCode.setText(mAutomaticPaymentData.getCode());
            mReference.setText(mAutomaticPaymentData.getReference());
        } else {
            getController().onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_close:
                dismiss();
                break;

            case R.id.action_confirm:
                onConfirmTransfer();
                break;
        }
    }

    private void onConfirmTransfer() {
        // With no data or no authorization nothing happens, not even the progress indicator.
        if (mAutomaticPaymentData != null && getController().isAuthorized()) {
            showProgress(true, R.string.progress_creating);

            // The request body comes from the parcel, sent as POST with the logged-in auth header.
            NetworkRequest request = ServicesFactory.createNetworkRequest(mAutomaticPaymentData,
                    NetworkRequestParams.Method.POST)
                    .addHeader(Constants.HEADER_AUTH, getController().getLoginInfo().getAuthHeaderValue());
            // A new communicator is made for each confirm but uses the shared request queue.
            NetworkCommunicator communicator = new NetworkCommunicator(
                    ServicesFactory.INSTANCE.getRequestQueue());
            communicator.executeRequest(ApiUrlBuilder.getCreateAutomaticPaymentUrl(), request,
                    new OnCreateAutomaticPaymentResponseListener());
        }
    }

    /**
     * Inner, not static, so it can reach the fragment's progress and callback; the response body
     * is ignored, so any success response counts as success.
     */
    private class OnCreateAutomaticPaymentResponseListener implements OnNetworkResponseListener<String> {
        @Override
        public void onResponse(String response, NetworkResponseParams responseParams) {
            hideProgress(true);

            getCallback().onTransferSuccess(AutomaticPaymentConfirmFragment.this);
        }

        @Override
        public void onErrorResponse(NetworkError<String> error) {
            hideProgress(true);

            // Network errors are converted by ErrorsHelper before going to the failure callback.
            getCallback().onTransferFailure(AutomaticPaymentConfirmFragment.this,
                    ErrorsHelper.getErrors(error));
        }
    }
}
