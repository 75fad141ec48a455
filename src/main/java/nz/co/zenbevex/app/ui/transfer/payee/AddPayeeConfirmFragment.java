/*
 * Shows the payee details chosen on the form and, when the user confirms, posts them to the payee
 * list endpoint. On tablets a dedicated layout supplies close and confirm buttons; otherwise the
 * layout of PayeeDetailsFragment and the transfer_confirm menu are used, and both paths call
 * onConfirm. The inner listener reports the server's answer to the hosting activity through the
 * callback: success on any response, failure with the errors taken from the network error.
 */
package nz.co.zenbevex.app.ui.transfer.payee;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;


import nz.co.zenbevex.app.R;
import nz.co.zenbevex.app.infrastructure.communication.ApiUrlBuilder;
import nz.co.zenbevex.app.infrastructure.communication.ServicesFactory;
import nz.co.zenbevex.app.infrastructure.helpers.ErrorsHelper;
import nz.co.zenbevex.app.infrastructure.models.PayeeDetails;
import nz.co.belrirex.communication.NetworkCommunicator;
import nz.co.belrirex.communication.NetworkError;
import nz.co.belrirex.communication.NetworkRequest;
import nz.co.belrirex.communication.NetworkRequestParams;
import nz.co.belrirex.communication.NetworkResponseParams;
import nz.co.belrirex.communication.OnNetworkResponseListener;
import nz.co.zenbevex.app.shared.Constants;

public class AddPayeeConfirmFragment extends PayeeDetailsFragment implements
    View.OnClickListener {

    public static AddPayeeConfirmFragment newInstance(Bundle arguments) {
        AddPayeeConfirmFragment fragment = new AddPayeeConfirmFragment();

        if (arguments != null) {
            fragment.setArguments(arguments);
        }

        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.transfer_confirm, menu);
    }

    @Override
    protected int getLayout() {
        // The tablet layout must contain action_close and action_confirm, since wireControls looks
        // both up and attaches listeners whenever isTablet is true.
        return isTablet() ? R.layout.fragment_add_payee_confirm : super.getLayout();
    }

    @Override
    protected void wireControls(View rootView, Bundle savedInstanceState) {
        super.wireControls(rootView, savedInstanceState);

        if (isTablet()) {
            rootView.findViewById(R.id.action_close).setOnClickListener(this);
            rootView.findViewById(R.id.action_confirm).setOnClickListener(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case R.id.action_confirm:
                onConfirm();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Does nothing when no payee details are available or the controller is not authorized, so in
     * that case no progress indicator is shown and no callback fires.
     */
    public void onConfirm() {
        PayeeDetails payeeDetails = getPayeeDetails();

        if (payeeDetails != null && getController().isAuthorized()) {
            showProgress(true, R.string.progress_processing);

            String authHeader = getController().getLoginInfo().getAuthHeaderValue();

            // The request is built from the payee details for a POST, and the authorization value
            // from the login info is sent under HEADER_AUTH.
            NetworkRequest networkRequest = ServicesFactory.createNetworkRequest(
                payeeDetails, NetworkRequestParams.Method.POST).addHeader(Constants.HEADER_AUTH, authHeader);

            NetworkCommunicator communicator = new NetworkCommunicator(ServicesFactory.INSTANCE.getRequestQueue());

            communicator.executeRequest(
                ApiUrlBuilder.getPayeeListUrl(), networkRequest,
                new OnCreatePayeeResponseListener());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_confirm:
                onConfirm();
                break;
            case R.id.action_close:
                dismiss();
                break;
        }
    }

    private class OnCreatePayeeResponseListener implements OnNetworkResponseListener<String> {

        @Override
        public void onResponse(
            String response, NetworkResponseParams parameters) {
            // The progress shown in onConfirm is hidden on both outcomes before the callback runs;
            // the response body itself is not read.
            hideProgress(true);

            getCallback().onAddPayeeSuccess(AddPayeeConfirmFragment.this);
        }

        @Override
        public void onErrorResponse(NetworkError<String> networkError) {
            hideProgress(true);

            // ErrorsHelper turns the network error into ErrorData items for the activity's failure
            // handling.
            getCallback().onAddPayeeFailure(AddPayeeConfirmFragment.this, ErrorsHelper.getErrors(networkError));
        }
    }
}
