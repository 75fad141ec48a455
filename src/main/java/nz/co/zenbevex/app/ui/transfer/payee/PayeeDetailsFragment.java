/*
 * Shows one saved payee's description, bank account, particulars, code and reference, and lets the
 * user delete it after a confirmation dialog. The payee arrives as a Parcelable in the fragment
 * arguments; wireControls stores it and fillForm copies it into the text views, or leaves the
 * screen when it is absent. A confirmed delete sends an authorised DELETE request for that payee's
 * URL, and the response listener hides the progress indicator and reports either the deleted payee
 * to the host callback or the errors to the errors listener.
 */
package nz.co.zenbevex.app.ui.transfer.payee;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import nz.co.zenbevex.app.infrastructure.helpers.ErrorsHelper;
import nz.co.zenbevex.app.infrastructure.models.PayeeDetails;
import nz.co.belrirex.communication.NetworkCommunicator;
import nz.co.belrirex.communication.NetworkError;
import nz.co.belrirex.communication.NetworkRequest;
import nz.co.belrirex.communication.NetworkRequestParams;
import nz.co.belrirex.communication.NetworkResponseParams;
import nz.co.belrirex.communication.OnNetworkResponseListener;
import nz.co.zenbevex.app.shared.Constants;

public class PayeeDetailsFragment extends BasePayeeFragment implements View.OnClickListener {

	/**
	 * Argument key under which the caller must put the PayeeDetails Parcelable; without it the
	 * screen backs out as soon as the form is filled.
	 */
	public static final String EXTRA_PAYEE_DETAILS = LogUtils.makeExtraName(PayeeDetailsFragment.class, "EXTRA_PAYEE_DETAILS");

	/**
	 * Set once from the arguments in wireControls and read by the delete path, so delete must
	 * never run before the view is wired.
	 */
	private PayeeDetails mPayeeDetails;

	private TextView mPayeeDescription;
	private TextView mPayeeBankAccount;
	private TextView mParticulars;
	private TextView mCode;
	private TextView mReference;

	public static PayeeDetailsFragment newInstance(Bundle bundle) {
		PayeeDetailsFragment fragment = new PayeeDetailsFragment();
		if (null != bundle) {
			fragment.setArguments(bundle);
		} // if
		return (fragment);
	}  // newInstance()

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On tablets no options menu is contributed, so delete is reachable only through the
		// action_delete view that wireControls wires.
		setHasOptionsMenu(!isTablet());
	} // onCreate()

	@Override
	protected void onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(getLayout(), container, true);
		wireControls(v, savedInstanceState);
	} // onInflateView()

	protected int getLayout() {
		return R.layout.fragment_payee_details;
	}

	protected void wireControls(View v, Bundle savedInstanceState) {
		mPayeeDescription = (TextView) v.findViewById(R.id.payee_description);
		mPayeeBankAccount = (TextView) v.findViewById(R.id.payee_bank_account);
		mParticulars = (TextView) v.findViewById(R.id.particulars);
		mCode = (TextView) v.findViewById(R.id.code);
		mReference = (TextView) v.findViewById(R.id.reference);

		// Nothing is read or wired when there are no arguments, so the text views stay empty and
		// no buttons respond.
		Bundle args = getArguments();
		if (null != args) {
			mPayeeDetails = args.getParcelable(EXTRA_PAYEE_DETAILS);

			fillForm();

			// The close and delete buttons are wired only when the inflated layout contains view1;
			// other layouts rely on the options menu instead.
			if (null != v.findViewById(R.id.view1)) {
				v.findViewById(R.id.action_close).setOnClickListener(this);
				v.findViewById(R.id.action_delete).setOnClickListener(this);
			} // if
		} // if
	} // wireControls()

	private void fillForm() {
		if (null != mPayeeDetails) {
			mPayeeDescription.setText(mPayeeDetails.getPayeeDescription());
			mPayeeBankAccount.setText(getString(R.string.payee_details_bank_account, mPayeeDetails.getBankAccountNumber()));
			mParticulars.setText(mPayeeDetails.getParticulars());
			mCode.setText(mPayeeDetails.getAnalysis());
			mReference.setText(mPayeeDetails.getReference());
		} else {
			// With no payee there is nothing to show, so the controller's back handling leaves
			// this screen.
			getController().onBackPressed();
		} // if
	} // fillForm()

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.payee_details, menu);
	}  // onCreateOptionsMenu()

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_delete:
				deletePayee();
				break;
			default:
				break;
		} // switch

		// Delete only opens the dialog, so the item is still passed on to the superclass handler.
		return super.onOptionsItemSelected(item);
	}  // onOptionsItemSelected()

	private void deletePayee() {
		new AlertDialog.Builder(getActivity())
				.setMessage(getString(R.string.delete_payee_message, mPayeeDetails.getPayeeDescription()))
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						processDelete();
					}
				}).show();
	} // deletePayee()

	public PayeeDetails getPayeeDetails() {
		return mPayeeDetails;
	} // getPayeeDetails()

	private void processDelete() {
		// When the user is not authorised, no progress is shown and no request is sent.
		if (getController().isAuthorized()) {
			showProgress(true, R.string.progress_deleting);

			String authToken = getController().getLoginInfo().getAuthHeaderValue();
			NetworkRequest req = ServicesFactory.createNetworkRequest(NetworkRequestParams.Method.DELETE).addHeader(Constants.HEADER_AUTH, authToken);

			NetworkCommunicator communicator = new NetworkCommunicator(ServicesFactory.INSTANCE.getRequestQueue());
			// The listener gets its own reference to the payee, so the callback reports the payee
			// that this request was sent for.
			communicator.executeRequest(ApiUrlBuilder.getPayeeUrl(mPayeeDetails), req, new OnDeleteResponseListener(mPayeeDetails));
		} // if
	} // processDelete()

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.action_delete: deletePayee(); break;
			case R.id.action_close: dismiss(); break;
		} // switch
	} // onClick()

	private class OnDeleteResponseListener implements OnNetworkResponseListener<String> {

		/**
		 * Payee captured when the request was sent, handed back to the host on success.
		 */
		private final PayeeDetails mDeletedPayee;

		public OnDeleteResponseListener(PayeeDetails payeeDetails) {
			mDeletedPayee = payeeDetails;
		} // ctor

		@Override
		public void onResponse(String response, NetworkResponseParams responseParams) {
			// Both outcomes hide the progress shown in processDelete before anything else happens,
			// so the indicator never stays up.
			hideProgress(true);
			getCallback().onSavedPayeeDeleted(PayeeDetailsFragment.this, mDeletedPayee);
		}  // onResponse()

		@Override
		public void onErrorResponse(NetworkError<String> networkError) {
			hideProgress(true);
			getOnErrorsListener().onErrors(ErrorsHelper.getErrors(networkError));
		} // onErrorResponse()

	} //OnDeleteResponseListener


} //PayeeDetailsFragment
