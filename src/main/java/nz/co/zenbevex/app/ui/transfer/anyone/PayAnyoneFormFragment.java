/*
 * Builds a pay-anyone payment from a form and passes it on to the confirm screen. A source account
 * is picked from a pager filled by an accounts loader. The payee is either typed in as a name and
 * account number or taken from a chosen payee. init creates the adapter and starts the loader
 * before the view exists, and onLoadFinished then fills the adapter, hides the progress shown by
 * wireControls and sets mIsLoaded, which gates the Next action. onShowConfirmScreen builds a
 * validated pay-data Bundle and hands its account number to the inherited validateAccountNumber,
 * while the onAccountValidated override forwards a Bundle to the callback.
 */
package nz.co.zenbevex.app.ui.transfer.anyone;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Date;

import nz.co.zenbevex.app.R;
import nz.co.zenbevex.app.infrastructure.adapters.AccountsPagerAdapter;
import nz.co.zenbevex.app.infrastructure.communication.ServicesFactory;
import nz.co.zenbevex.app.infrastructure.data.validation.DataValidationException;
import nz.co.zenbevex.app.infrastructure.formatters.AccountNumberTextWatcher;
import nz.co.zenbevex.app.infrastructure.formatters.AmountTextWatcher;
import nz.co.zenbevex.app.infrastructure.formatters.DateFormatter;
import nz.co.zenbevex.app.infrastructure.listeners.AccountPageChangeListener;
import nz.co.zenbevex.app.infrastructure.loaders.AccountsListLoader;
import nz.co.zenbevex.app.infrastructure.models.Account;
import nz.co.zenbevex.app.infrastructure.models.AccountsDataResponse;
import nz.co.zenbevex.app.infrastructure.models.BasePayData;
import nz.co.zenbevex.app.infrastructure.models.PayAccountData;
import nz.co.zenbevex.app.infrastructure.models.PayPayeeData;
import nz.co.zenbevex.app.infrastructure.models.PayeeDetails;
import nz.co.zenbevex.app.shared.ApplicationSharedData;
import nz.co.zenbevex.app.shared.Constants;
import nz.co.zenbevex.app.ui.dialogs.AlertDialogFragment;
import nz.co.zenbevex.app.ui.transfer.BaseTransferFragment;

public class PayAnyoneFormFragment extends BaseTransferFragment<Bundle> implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<AccountsDataResponse> {
    private EditText mNameView;
    private EditText mAccountNumberView;
    private EditText mAmountView;
    private EditText mDateView;
    private EditText mParticularsView;
    private EditText mCodeView;
    private EditText mReferenceView;

    private ImageButton mAddPayeeButton;

    private View mLeftButton;
    private View mRightButton;
    private ViewPager mAccountsList;

    private AccountsPagerAdapter mAdapter;
    private AccountPageChangeListener mPageChangeListener;

    /**
     * False until the first onLoadFinished; after that it stops wireControls showing progress,
     * lets the Next menu inflate and act, and keeps the default date from being set again.
     */
    private boolean mIsLoaded;
    /**
     * Null means manual entry from the name and account number fields; non-null means a chosen
     * payee supplies those values and the fields stay locked.
     */
    private PayeeDetails mPayee;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones get Next from the options menu; tablets use the action_next button that
        // wireControls wires inside the layout.
        setHasOptionsMenu(!isTablet());
        // Runs before the view is inflated, so mAdapter already exists when wireControls binds it
        // to the pager.
        init();
    }

    @Override
    protected void onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot true the call returns container itself, so wireControls searches the
        // whole container for its views.
        View view = inflater.inflate(R.layout.fragment_pay_anyone_form, container, true);

        wireControls(view, savedInstanceState);
    }

    private void wireControls(View view, Bundle savedInstanceState) {
        // A view re-created after accounts have loaded gets no spinner, since onLoadFinished would
        // not come again to hide it.
        if (!mIsLoaded) {
            showProgress(true, R.string.progress_loading);
        }

        mNameView = (EditText) view.findViewById(R.id.payee_name);
        mAccountNumberView = (EditText) view.findViewById(R.id.account_number);
        mAccountNumberView.addTextChangedListener(new AccountNumberTextWatcher());
        // Raw input type switches to the phone keyboard without replacing how the text is
        // filtered.
        mAccountNumberView.setRawInputType(InputType.TYPE_CLASS_PHONE);
        mAmountView = (EditText) view.findViewById(R.id.amount);
        mAmountView.addTextChangedListener(new AmountTextWatcher());
        mDateView = (EditText) view.findViewById(R.id.date);
        mDateView.setOnClickListener(this);
        mParticularsView = (EditText) view.findViewById(R.id.particulars);
        mCodeView = (EditText) view.findViewById(R.id.code);
        mReferenceView = (EditText) view.findViewById(R.id.reference);
        mAddPayeeButton = (ImageButton) view.findViewById(R.id.choose_payee);
        mAddPayeeButton.setOnClickListener(this);

        mAccountsList = (ViewPager) view.findViewById(R.id.accounts);
        mLeftButton = view.findViewById(R.id.left);
        mRightButton = view.findViewById(R.id.right);

        mPageChangeListener = new AccountPageChangeListener(mAdapter, mLeftButton, mRightButton);
        mAccountsList.setAdapter(mAdapter);
        mAccountsList.setOnPageChangeListener(mPageChangeListener);
        mLeftButton.setOnClickListener(this);
        // The pager starts at its first page, where there is nothing to the left.
        mLeftButton.setVisibility(View.GONE);
        mRightButton.setOnClickListener(this);

        // New views start enabled, so a re-created view re-applies the locked state and delete
        // icon that setPayee set for a chosen payee.
        if (mPayee != null) {
            mNameView.setEnabled(false);
            mAccountNumberView.setEnabled(false);
            mAddPayeeButton.setImageResource(R.drawable.add_payee_infopayee_info_delete);
        }

        if (isTablet()) {
            view.findViewById(R.id.action_next).setOnClickListener(this);
            TextView titleView = (TextView) view.findViewById(R.id.title);
            titleView.setText(ApplicationSharedData.INSTANCE.getMenuDescription(Constants.Menu.PAY_ANYONE));
        }
    }

    private void init() {
        mAdapter = new AccountsPagerAdapter(getActivity());
        // restartLoader drops any earlier loader with id 0, so each creation fetches the accounts
        // again; without authorization no fetch starts.
        if (getController().isAuthorized()) {
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Next shows only once accounts are loaded; onLoadFinished calls invalidateOptionsMenu so
        // this runs again at that point.
        if (mIsLoaded) {
            inflater.inflate(R.menu.transfer_choose, menu);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onClick(View v) {
        int currentItem = mAccountsList.getCurrentItem();
        switch (v.getId()) {
            case R.id.left:
                // Left and right step one page within bounds; with 3 accounts at item 2, right
                // does nothing because the count minus one is 2.
                if (currentItem != 0) {
                    mAccountsList.setCurrentItem(currentItem - 1, true);
                }
                break;

            case R.id.right:
                if (currentItem != mAdapter.getCount() - 1) {
                    mAccountsList.setCurrentItem(currentItem + 1, true);
                }
                break;

            case R.id.choose_payee:
                onPayeeButtonClick();
                break;

            case R.id.date:
                onPickDate(mDateView);
                break;

            case R.id.action_next:
                onShowConfirmScreen();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case R.id.action_next:
                // Before loading finishes the tap is ignored but still reported as handled.
                if (mIsLoaded) {
                    onShowConfirmScreen();
                }
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onAccountValidated(Bundle data) {
        getCallback().onTransferShowConfirmScreen(this, data);
    }

    private void onShowConfirmScreen() {
        int currentItem = mAccountsList.getCurrentItem();

        try {
            Bundle data;
            // With no accounts the account is null and goes into the pay data as it is.
            Account account = mAdapter.getCount() > 0 ? mAdapter.getItem(currentItem) : null;

            // The mode follows mPayee: typed fields when null, the chosen payee's details
            // otherwise.
            if (mPayee == null) {
                data = prepareArgumentsForConfirmScreen(account);
            } else {
                data = prepareArgumentsForConfirmScreen(account, mPayee);
            }

            // Both overloads store the pay data under the same key, so this lookup works in either
            // mode.
            BasePayData payData = data.getParcelable(PayAnyoneConfirmFragment.EXTRA_PAY_DATA);
            validateAccountNumber(payData.getBankAccountNumber(), data);
        } catch (DataValidationException error) {
            getOnErrorsListener().onInputError(error);
        }
    }

    private Bundle prepareArgumentsForConfirmScreen(Account account) throws DataValidationException {
        String payeeName = String.valueOf(mNameView.getText());
        String accountNumber = String.valueOf(mAccountNumberView.getText());

        PayAccountData accountData = new PayAccountData(account, accountNumber, payeeName);
        fillBasePayData(accountData);
        // validate runs after fillBasePayData so it sees the amount, date and text fields as well.
        accountData.validate();

        Bundle result = new Bundle();
        result.putParcelable(PayAnyoneConfirmFragment.EXTRA_PAY_DATA, accountData);

        return result;
    }

    private Bundle prepareArgumentsForConfirmScreen(Account account, PayeeDetails payeeDetails) throws
            DataValidationException {
        // The name and account number fields are not read here; the payee details supply them.
        PayPayeeData payeeData = new PayPayeeData(account, payeeDetails);
        fillBasePayData(payeeData);
        payeeData.validate();

        Bundle result = new Bundle();
        result.putParcelable(PayAnyoneConfirmFragment.EXTRA_PAY_DATA, payeeData);

        return result;
    }

    /**
     * Fills the fields shared by both pay-data types from the form.
     */
    private void fillBasePayData(BasePayData<?> basePayData) {
        Double amount;
        try {
            // "12.50" gives 12.5; empty or non-numeric text throws and becomes null, and "0" or
            // "0.00" also becomes null, so zero counts as no amount.
            amount = Double.parseDouble(String.valueOf(mAmountView.getText()));
            amount = amount == 0 ? null : amount;
        } catch (NumberFormatException e) {
            amount = null;
        }

        Date date = getDate(mDateView);
        String particulars = String.valueOf(mParticularsView.getText());
        String code = String.valueOf(mCodeView.getText());
        String reference = String.valueOf(mReferenceView.getText());

        // Each setter returns the object, so the calls chain.
        basePayData.setAmount(amount)
                .setPaymentDate(date)
                .setParticulars(particulars)
                .setCode(code)
                .setReference(reference);
    }

    /**
     * The payee button toggles: it asks the callback to choose a payee when none is set and clears
     * the current one otherwise.
     */
    private void onPayeeButtonClick() {
        if (mPayee == null) {
            getCallback().onTransferChoosePayee(this);
        } else {
            setPayee(null);
        }
    }

    @Override
    public Loader<AccountsDataResponse> onCreateLoader(int i, Bundle bundle) {
        // Loads BILL_PAYABLE accounts with the logged-in auth header on the shared request queue
        // and reports errors to the errors listener.
        return new AccountsListLoader(getActivity(), AccountsListLoader.Direction.BILL_PAYABLE,
                getController().getLoginInfo().getAuthHeaderValue(), ServicesFactory.INSTANCE.getRequestQueue(),
                getOnErrorsListener());
    }

    @Override
    public void onLoadFinished(Loader<AccountsDataResponse> loader, AccountsDataResponse data) {
        // Null data keeps whatever items the adapter already had, but loading still completes
        // below.
        if (data != null) {
            mAdapter.setItems(data.getAccounts());
        }

        hideProgress(true);

        // The run date becomes the default payment date only on the first load, so a later reload
        // does not overwrite a date the user picked.
        if (!mIsLoaded) {
            mDateView.setText(DateFormatter.INSTANCE.format(ApplicationSharedData.INSTANCE.getGeneralData().getRunDate
                    ()));

            mIsLoaded = true;
        }
        invalidateOptionsMenu();
        // Replacing items scrolls nothing, so the listener's idle callback is called directly.
        mPageChangeListener.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);

        // Only a non-null, empty list shows the dialog.
        if (data != null && data.getAccounts().size() == 0) {
            onNoAccounts();
        }
    }

    @Override
    public void onLoaderReset(Loader<AccountsDataResponse> accountsDataResponseLoader) {
        // Do nothing
    }

    private void onNoAccounts() {
        // Posting defers the dialog until after onLoadFinished returns, since fragment
        // transactions are not allowed inside that callback.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                AlertDialogFragment
                        .newInstance(null, getString(R.string.no_pay_bill_accounts))
                        .show(getChildFragmentManager(), Constants.TAG_NO_ACCOUNTS);
            }
        });
    }

    @Override
    public void setPayee(PayeeDetails payee) {
        mPayee = payee;

        // A payee fills and locks the name and account number and also fills particulars, code
        // (from the payee's analysis) and reference.
        if (payee != null) {
            mAddPayeeButton.setImageResource(R.drawable.add_payee_infopayee_info_delete);
            mNameView.setEnabled(false);
            mNameView.setText(mPayee.getPayeeDescription());
            mAccountNumberView.setEnabled(false);
            mAccountNumberView.setText(mPayee.getBankAccountNumber());
            mParticularsView.setText(mPayee.getParticulars());
            mCodeView.setText(mPayee.getAnalysis());
            mReferenceView.setText(mPayee.getReference());
        } else {
            mAddPayeeButton.setImageResource(R.drawable.add_payee_infopayee_info_add);
            mNameView.setEnabled(true);
            mNameView.setText("");
            mAccountNumberView.setEnabled(true);
            mAccountNumberView.setText("");
            mParticularsView.setText("");
            mCodeView.setText("");
            mReferenceView.setText("");
        }
    }
}
