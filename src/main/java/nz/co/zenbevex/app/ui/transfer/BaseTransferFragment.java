/*
 * Shared base for transfer step fragments, generic over the data T that a subclass sends through
 * account validation and gets back in onAccountValidated. The host activity is held as an
 * ITransferOperationCallback from attach to detach and replaced by a no-op stub otherwise, so
 * callbacks made while detached do nothing. It also offers a date picker that writes the chosen
 * date into a TextView, and disables every options menu item while progress is shown.
 */
package nz.co.zenbevex.app.ui.transfer;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

import nz.co.zenbevex.app.R;
import nz.co.zenbevex.app.infrastructure.callbacks.ITransferOperationCallback;
import nz.co.zenbevex.app.infrastructure.communication.ApiUrlBuilder;
import nz.co.zenbevex.app.infrastructure.communication.ServicesFactory;
import nz.co.zenbevex.app.infrastructure.formatters.DateFormatter;
import nz.co.zenbevex.app.infrastructure.helpers.ErrorsHelper;
import nz.co.zenbevex.app.infrastructure.models.ErrorData;
import nz.co.zenbevex.app.infrastructure.models.PayeeDetails;
import nz.co.zenbevex.app.infrastructure.models.ValidateAccountResponse;
import nz.co.zenbevex.app.shared.ApplicationSharedData;
import nz.co.zenbevex.app.shared.Constants;
import nz.co.zenbevex.app.ui.base.BaseFragment;
import nz.co.zenbevex.app.ui.dialogs.DatePickerFragment;
import nz.co.belrirex.communication.NetworkCommunicator;
import nz.co.belrirex.communication.NetworkError;
import nz.co.belrirex.communication.NetworkRequest;
import nz.co.belrirex.communication.NetworkRequestParams;
import nz.co.belrirex.communication.NetworkResponseParams;
import nz.co.belrirex.communication.OnNetworkResponseListener;

public abstract class BaseTransferFragment<T> extends BaseFragment {
    /**
     * No-op implementation that keeps mCallback non-null, so calls made while detached, or when
     * the host does not implement the interface, are ignored.
     */
    private static final ITransferOperationCallback StubCallback = new ITransferOperationCallback() {
        @Override
        public void onTransferChoosePayee(final BaseFragment fragment) {}

        @Override
        public void onTransferShowConfirmScreen(final BaseFragment fragment, final Bundle arguments) {}
        @Override
        public void onTransferSuccess(final BaseFragment fragment) {}
        @Override
        public void onTransferFailure(final BaseFragment fragment, final Collection<ErrorData> errorData) {}
    };

    private ITransferOperationCallback mCallback = StubCallback;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ITransferOperationCallback) {
            mCallback = (ITransferOperationCallback)activity;
        }
    }

    @Override
    public void onDetach() {
        mCallback = StubCallback;
        super.onDetach();
    }

    /**
     * Parses the view's text with the shared DateFormatter; onPickDate treats a null result as
     * having no current date.
     */
    public static Date getDate(final TextView textView) {
        return DateFormatter.INSTANCE.getDate(textView.getText());
    }

    protected void onPickDate(final TextView textView) {
        onPickDate(getChildFragmentManager(), textView);
    }

    /**
     * Static so that code outside this class can open the picker with its own FragmentManager; the
     * picker is shown under the tag datePicker.
     */
    public static void onPickDate(final FragmentManager fragmentManager, final TextView textView) {
        final Date curDate = getDate(textView);

        final DatePickerFragment datePickerFragment = DatePickerFragment.newInstance(
                ApplicationSharedData.INSTANCE.getGeneralData().getRunDate(),
                -1L, curDate == null ? -1L : curDate.getTime()
        );

        datePickerFragment.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Calendar.getInstance starts from the current time and set changes only year,
                // month and day; monthOfYear from DatePickerDialog is zero-based, as Calendar
                // expects, so it is passed on unchanged.
                Calendar c = Calendar.getInstance();
                c.set(year, monthOfYear, dayOfMonth);
                textView.setText(DateFormatter.INSTANCE.format(c));
            }
        });
        datePickerFragment.show(fragmentManager, "datePicker");
    }

    /**
     * Example: a subclass passes its form values as T, the listener holds them while the GET
     * request with the auth header runs, and on a response without errors they come back unchanged
     * in onAccountValidated.
     */
    protected void validateAccountNumber(final String accountNumber, final T data) {
        NetworkCommunicator communicator = new NetworkCommunicator(ServicesFactory.INSTANCE.getRequestQueue());
        
        NetworkRequest networkRequest = ServicesFactory.createNetworkRequest(NetworkRequestParams.Method.GET)
                .addHeader(Constants.HEADER_AUTH, getController().getLoginInfo().getAuthHeaderValue());
        
        communicator.executeRequest(ApiUrlBuilder.getValidateAccountUrl(accountNumber), networkRequest, new OnValidateAccountListener(data), ValidateAccountResponse.class);
        // Progress starts after the request is queued, and both listener callbacks hide it again.
        showProgress(true, R.string.validating_account);
    }

    public ITransferOperationCallback getCallback() {
        return mCallback;
    }

    /**
     * Does nothing by default; the host activity calls it on the fragment in its content frame
     * once a payee is picked, and subclasses override it to use the payee.
     */
    public void setPayee(final PayeeDetails payeeDetails) {

    }

    /**
     * invalidateOptionsMenu leads to onPrepareOptionsMenu and so to updateOptionsMenu, keeping the
     * menu items in step with the progress state.
     */
    @Override
    protected void setInProgress(final boolean inProgress) {
        super.setInProgress(inProgress);
        invalidateOptionsMenu();
    }

    protected void updateOptionsMenu(final Menu menu) {
        final boolean enabled = !isInProgress();
        // Every item is disabled while in progress and enabled again afterwards, whatever its
        // previous state.
        for (int i = 0, count = menu.size(); i < count; i++) {
            final MenuItem item = menu.getItem(i);
            item.setEnabled(enabled);
        }
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        updateOptionsMenu(menu);
    }

    /**
     * Hook called only when validation returned no errors; the default does nothing.
     */
    protected void onAccountValidated(final T data) {}

    /**
     * Inner class, so it can call the fragment's hideProgress, error listener and
     * onAccountValidated.
     */
    private class OnValidateAccountListener implements OnNetworkResponseListener<ValidateAccountResponse> {
        private final T mData;

        public OnValidateAccountListener(final T data) {
            mData = data;
        }

        @Override
        public void onResponse(ValidateAccountResponse response, NetworkResponseParams responseParams) {
            hideProgress(true);
            // A response that arrives but flags an error reports the server's errors instead of
            // calling onAccountValidated.
            if (response.isError()) {
                getOnErrorsListener().onErrors(response.getErrorData());
            }
            else {
                onAccountValidated(mData);
            }
        }

        @Override
        public void onErrorResponse(NetworkError<ValidateAccountResponse> networkError) {
            hideProgress(true);
            getOnErrorsListener().onErrors(ErrorsHelper.getErrors(networkError));
        }
    }
}
