/*
 * Collects a new payee's details, either typed in or taken from a public payee picked in the
 * autocomplete search, validates them and forwards them to the confirmation step through the
 * activity callback. Picking a public payee fills the description and account number, locks the
 * search and account fields and shows a clear button; clearing restores free entry. The phone menu
 * and the tablet's on-screen buttons both lead to onShowConfirmScreen or the cancel callback.
 */
package nz.co.zenbevex.app.ui.transfer.payee;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import nz.co.zenbevex.app.R;
import nz.co.zenbevex.app.infrastructure.adapters.PublicPayeeAdapter;
import nz.co.zenbevex.app.infrastructure.data.validation.DataValidationException;
import nz.co.zenbevex.app.infrastructure.formatters.AccountNumberTextWatcher;
import nz.co.zenbevex.app.infrastructure.models.PayeeDetails;
import nz.co.zenbevex.app.infrastructure.models.PublicPayeeDetails;

public class AddPayeeFormFragment extends BasePayeeFragment implements
        AdapterView.OnItemClickListener, View.OnClickListener {

    private AutoCompleteTextView mPublicPayeeView;
    private PublicPayeeAdapter mPublicPayeeAdapter;
    /**
     * The selected public payee, or null while the user enters a payee by hand; it decides whether
     * the typed account number is sent and which fields are locked.
     */
    private PublicPayeeDetails mPublicPayee;

    private View mSearchClearButton;
    private EditText mPayeeDescriptionView;
    private EditText mPayeeBankAccountView;
    private EditText mParticularsView;
    private EditText mCodeView;
    private EditText mReferenceView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phones use the options menu for Next; tablets get on-screen buttons wired in
        // wireControls instead.
        setHasOptionsMenu(!isTablet());

        // The adapter is created here, before the view is inflated, so wireControls can attach it
        // to the search field.
        init();
    }

    @Override
    protected void onInflateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With attachToRoot true, inflate returns the container itself, so the views are looked up
        // inside the container.
        View rootView = inflater.inflate(R.layout.fragment_add_payee_form, container, true);
        wireControls(rootView, savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.transfer_choose, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case R.id.action_next:
                onShowConfirmScreen();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    public void onShowConfirmScreen() {
        String description = String.valueOf(mPayeeDescriptionView.getText());
        // When a public payee is selected no account number is sent; the account field then only
        // shows that payee's number, and the payee object itself goes along through
        // setPublicPayee.
        String accountNumber = mPublicPayee == null
                ? String.valueOf(mPayeeBankAccountView.getText()) : null;
        String particulars = String.valueOf(mParticularsView.getText());
        String analysis = String.valueOf(mCodeView.getText());
        String reference = String.valueOf(mReferenceView.getText());

        PayeeDetails payeeDetails = new PayeeDetails();

        payeeDetails
                .setPublicPayee(mPublicPayee)
                .setPayeeDescription(description)
                .setBankAccountNumber(accountNumber)
                .setBankAccountName(accountNumber)
                .setParticulars(particulars)
                .setAnalysis(analysis)
                .setReference(reference)
                .setPreferenceSequence("1");

        // Only details that pass validate are bundled under EXTRA_PAYEE_DETAILS and passed to
        // onAddPayeeConfirm; a DataValidationException skips the bundle and is reported through
        // onInputError, leaving the form as it is.
        try {
            // Validate the payee details
            payeeDetails.validate();

            Bundle bundle = new Bundle();
            bundle.putParcelable(AddPayeeConfirmFragment.EXTRA_PAYEE_DETAILS, payeeDetails);

            // Forward the payee details to the confirmation screen
            getCallback().onAddPayeeConfirm(this, bundle);
        } catch (DataValidationException ex) {
            getOnErrorsListener().onInputError(ex);
        }
    }

    private void init() {
        // Without authorization the adapter stays null, so the search field gets no adapter,
        // offers no suggestions and onItemClick cannot fire.
        if (getController().isAuthorized()) {
            mPublicPayeeAdapter = new PublicPayeeAdapter(
                    getActivity(), getController().getLoginInfo().getAuthHeaderValue());
        }
    }

    private void wireControls(View view, Bundle savedInstanceState) {
        mPublicPayeeView = (AutoCompleteTextView) view.findViewById(R.id.search_public_payee);
        mPublicPayeeView.setAdapter(mPublicPayeeAdapter);
        mPublicPayeeView.setOnItemClickListener(this);

        mPayeeDescriptionView = (EditText) view.findViewById(R.id.payee_description);

        mSearchClearButton = view.findViewById(R.id.search_text_clear);
        mSearchClearButton.setOnClickListener(this);
        mSearchClearButton.setVisibility(View.GONE);

        mPayeeBankAccountView = (EditText) view.findViewById(R.id.payee_bank_account);
        mPayeeBankAccountView.addTextChangedListener(new AccountNumberTextWatcher());
        mPayeeBankAccountView.setRawInputType(InputType.TYPE_CLASS_PHONE);

        mParticularsView = (EditText) view.findViewById(R.id.particulars);
        mCodeView = (EditText) view.findViewById(R.id.code);
        mReferenceView = (EditText) view.findViewById(R.id.reference);

        // If the fragment still holds a selected public payee when its view is inflated again, the
        // locked state is restored here; the field texts themselves are not set by this block.
        if (mPublicPayee != null) {
            mPublicPayeeView.setEnabled(false);
            mSearchClearButton.setVisibility(View.VISIBLE);
            mPayeeBankAccountView.setEnabled(false);
        }

        if (isTablet()) {
            View cancelButton = view.findViewById(R.id.cancel);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setEnabled(true);

            cancelButton.setOnClickListener(this);

            view.findViewById(R.id.action_next).setOnClickListener(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PublicPayeeDetails publicPayee = mPublicPayeeAdapter.getItem(position);

        setPublicPayee(publicPayee);
    }

    private void setPublicPayee(PublicPayeeDetails payeeDetails) {
        mPublicPayee = payeeDetails;

        mParticularsView.setText("");
        mCodeView.setText("");
        mReferenceView.setText("");

        if (mPublicPayee != null) {
            String particulars = mPublicPayee.getDescriptionParticulars();
            String analysis = mPublicPayee.getDescriptionAnalysis();
            String reference = mPublicPayee.getDescriptionReference();

            // Each public payee description becomes that field's hint only when non-empty; an
            // empty one leaves whatever hint the field had, for example one set by a previously
            // chosen payee.
            if (!TextUtils.isEmpty(particulars)) {
                mParticularsView.setHint(particulars);
            }

            if (!TextUtils.isEmpty(analysis)) {
                mCodeView.setHint(analysis);
            }

            if (!TextUtils.isEmpty(reference)) {
                mReferenceView.setHint(reference);
            }

            // Description and account number are copied into the fields, and the account field and
            // search are disabled so the public payee's account cannot be edited.
            mPayeeDescriptionView.setText(mPublicPayee.getDescription());
            mPayeeBankAccountView.setText(mPublicPayee.getBankAccountNumber());

            mPublicPayeeView.setEnabled(false);
            mPayeeBankAccountView.setEnabled(false);
            mSearchClearButton.setVisibility(View.VISIBLE);
        } else {
            // Clearing restores the default hints, empties the description, account and search
            // text, and re-enables both fields for manual entry.
            mParticularsView.setHint(R.string.particulars);
            mCodeView.setHint(R.string.code);
            mReferenceView.setHint(R.string.reference);

            mPayeeDescriptionView.setText("");
            mPayeeBankAccountView.setText("");

            mPublicPayeeView.setText("");

            mPublicPayeeView.setEnabled(true);
            mPayeeBankAccountView.setEnabled(true);
            mSearchClearButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_next:
                onShowConfirmScreen();
                break;
            case R.id.search_text_clear:
                setPublicPayee(null);
                break;
            case R.id.cancel:
                getCallback().onAddPayeeCancel(this);
                break;
        }
    }
}
