/*
 * Shows a pay-anyone payment for confirmation and then submits it. The payment data comes from the
 * arguments and fills the read-only fields. Confirming goes through the options menu on phones and
 * through buttons in the layout on tablets, and both paths reach onConfirmTransfer. That method
 * posts the data, and the response listener hides progress before reporting success or failure to
 * the host callback.
 */
package nz.co.zenbevex.app.ui.transfer.anyone;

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
import nz.co.zenbevex.app.infrastructure.models.BasePayData;
import nz.co.zenbevex.app.infrastructure.models.PayPayeeData;
import nz.co.zenbevex.app.shared.Constants;
import nz.co.zenbevex.app.ui.transfer.BaseTransferFragment;
import nz.co.belrirex.communication.NetworkCommunicator;
import nz.co.belrirex.communication.NetworkError;
import nz.co.belrirex.communication.NetworkRequest;
import nz.co.belrirex.communication.NetworkRequestParams;
import nz.co.belrirex.communication.NetworkResponseParams;
import nz.co.belrirex.communication.OnNetworkResponseListener;

public class PayAnyoneConfirmFragment extends BaseTransferFragment implements View.OnClickListener {

    /**
     * Arguments key under which the parcelable payment data is stored.
     */
    public static final String EXTRA_PAY_DATA = LogUtils
            .makeExtraName(PayAnyoneConfirmFragment.class, "EXTRA_PAY_DATA");

    private TextView mProductDescriptionFrom;
    private TextView mAccountNameFrom;
    private TextView mAccountNumberFrom;
    private TextView mPayeeDescription;
    private TextView mPayeeBankAccount;
    private TextView mAmount;
    private TextView mDate;
    private TextView mParticulars;
    private TextView mCode;
    private TextView mReference;

    /**
     * Stays null when there are no arguments or the key is missing. The fields are then left empty
     * and confirming does nothing.
     */
    private BasePayData<?> mPayData;

    public static PayAnyoneConfirmFragment newInstance(Bundle args) {
        PayAnyoneConfirmFragment f = new PayAnyoneConfirmFragment();
        // With null args no arguments are set, so wireControls neither fills the form nor wires
        // the tablet buttons.
        if (args != null) {
            f.setArguments(args);
        }

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones confirm through the menu action, and tablets use the close and confirm buttons
        // wired in wireControls.
        setHasOptionsMenu(!isTablet());
    }

    @Override
    protected void onInflateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_pay_anyone_confirm, container, true);

        wireControls(root, savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.transfer_confirm, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            case R.id.action_confirm:
                onConfirmTransfer();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    private void wireControls(View root, Bundle savedInstanceState) {
        mProductDescriptionFrom = (TextView) root.findViewById(R.id.product_description_from);
        mAccountNameFrom = (TextView) root.findViewById(R.id.account_name_from);
        mAccountNumberFrom = (TextView) root.findViewById(R.id.account_number_from);

        mPayeeDescription = (TextView) root.findViewById(R.id.payee_description);
        mPayeeBankAccount = (TextView) root.findViewById(R.id.payee_bank_account);
        mAmount = (TextView) root.findViewById(R.id.amount);
        mDate = (TextView) root.findViewById(R.id.date);
        mParticulars = (TextView) root.findViewById(R.id.particulars);
        mCode = (TextView) root.findViewById(R.id.code);
        mReference = (TextView) root.findViewById(R.id.reference);

        Bundle args = getArguments();
        if (args != null) {
            mPayData = args.getParcelable(EXTRA_PAY_DATA);

            fillForm();

            // Tablet buttons are wired only when arguments exist.
            if (isTablet()) {
                root.findViewById(R.id.action_close).setOnClickListener(this);
                root.findViewById(R.id.action_confirm).setOnClickListener(this);
            }
        }
    }

    private void fillForm() {
        if (mPayData != null) {
            // Expects the payment data to carry a non-null account.
            mProductDescriptionFrom.setText(mPayData.getAccount().getProductDescription());
            mAccountNameFrom.setText(mPayData.getAccount().getAccountName());
            mAccountNumberFrom.setText(mPayData.getAccount().getBankAccountNumber());

            mPayeeDescription.setText(mPayData.getDescription());
            mPayeeBankAccount.setText(mPayData.getBankAccountNumber());
            mAmount.setText(AmountFormatter.INSTANCE.format(mPayData.getAmount()));
            mDate.setText(DateFormatter.INSTANCE.format(mPayData.getPaymentDate()));
            mParticulars.setText(mPayData.getParticulars());
            mCode.setText(mPayData.getCode());
            mReference.setText(mPayData.getReference());
        }
    }

    protected void onConfirmTransfer() {
        // Returns silently when there is no data or the user is not authorized, without showing
        // progress or calling back.
        if (mPayData == null || !getController().isAuthorized()) {
            return;
        }

        showProgress(true, R.string.progress_transferring);

        NetworkRequest request = ServicesFactory.createNetworkRequest(
                mPayData, NetworkRequestParams.Method.POST)
                .addHeader(Constants.HEADER_AUTH, getController().getLoginInfo().getAuthHeaderValue());

        NetworkCommunicator comm = new NetworkCommunicator(ServicesFactory.INSTANCE.getRequestQueue());
        // The endpoint depends on whether the data is a PayPayeeData.
        comm.executeRequest(ApiUrlBuilder.getPayBillUrl(mPayData instanceof PayPayeeData),
                request, new OnBillPaymentResponseListener());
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

    /**
     * Both branches hide progress before calling back. On success the host dismisses this fragment
     * and shows the alert chosen from the details pane. On error it dismisses this fragment and
     * passes on the errors extracted from the network error.
     */
    private class OnBillPaymentResponseListener implements OnNetworkResponseListener<String> {
        @Override
        public void onResponse(String response, NetworkResponseParams responseParams) {
            hideProgress(true);
            getCallback().onTransferSuccess(PayAnyoneConfirmFragment.this);
        }

        @Override
        public void onErrorResponse(NetworkError<String> error) {
            hideProgress(true);
            getCallback().onTransferFailure(PayAnyoneConfirmFragment.this,
                    ErrorsHelper.getErrors(error));
        }
    }
}
