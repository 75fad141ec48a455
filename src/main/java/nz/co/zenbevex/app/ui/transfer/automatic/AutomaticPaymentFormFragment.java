/*
 * Fragment that collects the details of a new automatic payment from a signed-in user and hands
 * them, after validation, to the confirmation screen. On creation it computes the earliest first
 * payment date and, when authorized, copies the shared frequency list and starts a loader for
 * bill-payable accounts; inflating the view wires every control to the single click handler. The
 * first finished load fills the start date and default frequency, sets mIsLoaded and unlocks the
 * options menu, while payee fields come in through setPayee. Pressing next gathers the form into
 * an AutomaticPaymentData, validates it, and either calls back with a Bundle or reports the input
 * error.
 */
package nz.co.zenbevex.app.ui.transfer.automatic;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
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
import nz.co.zenbevex.app.infrastructure.models.AutomaticPaymentData;
import nz.co.zenbevex.app.infrastructure.models.AutomaticPaymentFrequency;
import nz.co.zenbevex.app.infrastructure.models.PayeeDetails;
import nz.co.zenbevex.app.shared.ApplicationSharedData;
import nz.co.zenbevex.app.shared.Constants;
import nz.co.zenbevex.app.ui.dialogs.AlertDialogFragment;
import nz.co.zenbevex.app.ui.dialogs.ListPickerDialogFragment;
import nz.co.zenbevex.app.ui.transfer.BaseTransferFragment;

public class AutomaticPaymentFormFragment extends BaseTransferFragment implements
        View.OnClickListener,
        LoaderManager.LoaderCallbacks<AccountsDataResponse> {
    /**
     * Views and state below are assigned in wireControls and the loader callbacks, so they are
     * null until the layout has been inflated.
     */
    private EditText mDateFromView;
    private EditText mParticularsView;
    private EditText mCodeView;
    private EditText mReferenceView;

    private EditText mDateEndView;
    private AccountsPagerAdapter mAdapter;
    /**
     * Becomes true only in the first onLoadFinished; it gates the options menu, the next action,
     * the progress spinner and the locking of the payee fields.
     */
    private boolean mIsLoaded;
    private View mDateEndClearView;
    private ImageButton mAddPayeeButton;

    private PayeeDetails mPayee;
    private EditText mNameView;
    private EditText mAccountNumberView;

    private EditText mAmountView;
    private EditText mFrequencyView;
    private ArrayList<AutomaticPaymentFrequency> mFrequencies;
    private AutomaticPaymentFrequency mSelectedFrequency;

    private ViewPager mAccountsList;
    private View mLeftButton;
    private View mRightButton;
    private AccountPageChangeListener mPageChangeListener;
    /**
     * Holds the earliest allowed first payment date in milliseconds, one calendar day after the
     * shared run date.
     */
    private long mCurRunDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones get the next action in the options menu; tablets use the inline next button wired
        // up in wireControls instead.
        setHasOptionsMenu(!isTablet());
        // Must run before the first load finishes, because onLoadFinished writes mCurRunDate into
        // the start date field.
        setProperRunDate();
        init();
    }

    @Override
    protected void onInflateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        // With attachToRoot true the layout is added to the container, and the lookups in
        // wireControls search the container's descendants.
        View view = inflater.inflate(R.layout.fragment_automatic_payment_form, container, true);
        wireControls(view, savedInstanceState);
    }

    private void init(){
        mAdapter = new AccountsPagerAdapter(getActivity());
        // Without authorization neither the frequency list nor the account loader is set up.
        if (getController().isAuthorized()) {
            mFrequencies = new ArrayList<>(ApplicationSharedData.INSTANCE.getGeneralData().getFrequencies());
            // restartLoader with id 0 discards any earlier result for that id and always starts a
            // fresh request.
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    private void wireControls(View view, Bundle savedInstanceState) {

        // If the view is recreated after data has already arrived, the spinner is not shown again.
        if (!mIsLoaded) {
            showProgress(true, R.string.progress_loading);
        }

        mNameView = (EditText) view.findViewById(R.id.payee_name);
        mAccountNumberView = (EditText) view.findViewById(R.id.account_number);

        mAccountNumberView.addTextChangedListener(new AccountNumberTextWatcher());
        // The phone input class brings up a numeric keypad while the watcher handles formatting of
        // the typed text.
        mAccountNumberView.setRawInputType(InputType.TYPE_CLASS_PHONE);

        mAmountView = (EditText) view.findViewById(R.id.amount);
        mAmountView.addTextChangedListener(new AmountTextWatcher());

        mFrequencyView = (EditText) view.findViewById(R.id.frequency);
        mFrequencyView.setOnClickListener(this);

        mDateFromView = (EditText) view.findViewById(R.id.date_start);
        mDateFromView.setOnClickListener(this);

        mDateEndView = (EditText) view.findViewById(R.id.date_end);
        mDateEndView.setOnClickListener(this);

        mDateEndClearView = view.findViewById(R.id.date_end_clear);
        mDateEndClearView.setOnClickListener(this);
        // The clear control starts hidden and is then shown or hidden by mDateEndTextWatcher
        // whenever the end date text changes.
        mDateEndClearView.setVisibility(View.GONE);

        // mDateEndTextWatcher is a field initializer, so it already exists when the view is wired.
        mDateEndView.addTextChangedListener(mDateEndTextWatcher);

        mParticularsView = (EditText) view.findViewById(R.id.particulars);
        mCodeView = (EditText) view.findViewById(R.id.code);
        mReferenceView = (EditText) view.findViewById(R.id.reference);

        mAddPayeeButton = (ImageButton) view.findViewById(R.id.choose_payee);
        mAddPayeeButton.setOnClickListener(this);

        mAccountsList = (ViewPager) view.findViewById(R.id.accounts);

        mLeftButton = view.findViewById(R.id.left);
        mRightButton = view.findViewById(R.id.right);

        mAccountsList.setAdapter(mAdapter);

        mPageChangeListener = new AccountPageChangeListener(mAdapter, mLeftButton, mRightButton);

        mAccountsList.setOnPageChangeListener(mPageChangeListener);

        mLeftButton.setOnClickListener(this);
        mRightButton.setOnClickListener(this);

        // Reapplies the lock on the name and account number fields when the view is rebuilt after
        // loading.
        disableFields();

        if (isTablet()) {
            view.findViewById(R.id.action_next).setOnClickListener(this);
            TextView titleView = (TextView) view.findViewById(R.id.title);
            titleView.setText(ApplicationSharedData.INSTANCE.getMenuDescription(Constants.Menu.AUTOMATIC_PAYMENT));
        }
    }

    private TextWatcher mDateEndTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // An empty end date hides the clear control; any text, including a picked date, shows
            // it.
            mDateEndClearView.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is built only after loading; onLoadFinished calls invalidateOptionsMenu so this
        // runs again once mIsLoaded is true.
        if (mIsLoaded) {
            inflater.inflate(R.menu.transfer_choose, menu);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final boolean handled;
        switch (item.getItemId()) {
            case R.id.action_next:
                if (mIsLoaded) {
                    onShowConfirmScreen();
                }

                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public void onClick(View v) {
        // Read once up front, since the arrow cases step the pager from this index.
        final int currentItem = mAccountsList.getCurrentItem();

        switch (v.getId()) {
            case R.id.left:
                // Stepping stops at the ends: index 0 ignores left and the last index ignores
                // right.
                if (currentItem != 0) {
                    mAccountsList.setCurrentItem(currentItem -1, true);
                }
                break;
            case R.id.right:
                if (currentItem != mAdapter.getCount() - 1) {
                    mAccountsList.setCurrentItem(currentItem + 1, true);
                }
                break;
            case R.id.date_start:
            case R.id.date_end:
                onPickDate((EditText) v);
                break;
            case R.id.frequency:
                pickFrequency();
                break;
            case R.id.choose_payee:
                onPayeeButtonClick();
                break;
            case R.id.date_end_clear:
                // Clearing the text also triggers mDateEndTextWatcher, which hides this clear
                // control again.
                mDateEndView.setText("");
                break;
            case R.id.action_next:
                // The tablet inline button reaches here without the mIsLoaded check applied in
                // onOptionsItemSelected.
                onShowConfirmScreen();
                break;
        }

    }

    private void disableFields() {
        // Name and account number become read-only once loaded, so they can only be filled through
        // setPayee.
        if (mIsLoaded) {
            mNameView.setEnabled(false);
            mAccountNumberView.setEnabled(false);
        }
    }

    private void pickFrequency() {
        final ListPickerDialogFragment<AutomaticPaymentFrequency> dialogFragment = ListPickerDialogFragment.newInstance("Frequency", mFrequencies);
        dialogFragment.setOnItemPickedListener(new ListPickerDialogFragment.OnItemPickedListener<AutomaticPaymentFrequency>() {
            @Override
            public void onItemPicked(String tag, AutomaticPaymentFrequency item) {
                // A picked item replaces the selected frequency and its displayed text through
                // setFrequency.
                setFrequency(item);
            }
        });
        dialogFragment.show(getChildFragmentManager(), "frequency_picker");
    }

    // The earliest first payment date is the day after the current run date.
    private void setProperRunDate() {
        final long date = ApplicationSharedData.INSTANCE.getGeneralData().getRunDate();
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date);
        // Adding to DAY_OF_YEAR lets Calendar carry into the next month or year, so the last day
        // of a year moves to the first day of the next.
        cal.add(Calendar.DAY_OF_YEAR, 1);
        mCurRunDate = cal.getTimeInMillis();
    }

    private void onShowConfirmScreen() {

        final int currentItem = mAccountsList.getCurrentItem();
        final Account fromAccount;
        // With no accounts loaded there is no current page, so a null source account is passed on
        // and left to validate().
        if (mAdapter.getCount() > 0) {
            fromAccount = mAdapter.getItem(currentItem);
        } else {
            fromAccount = null;
        }

        try {
            Bundle arguments = prepareArgumentsForConfirmScreen(fromAccount, mPayee);
            getCallback().onTransferShowConfirmScreen(this, arguments);
        } catch (DataValidationException e) {
            getOnErrorsListener().onInputError(e);
        }
    }

    private Bundle prepareArgumentsForConfirmScreen(final Account fromAccount, PayeeDetails payee) throws DataValidationException {

        AutomaticPaymentData data = new AutomaticPaymentData(fromAccount, payee, mSelectedFrequency);

        Double amount;
        // Examples: "12.50" gives 12.5, while "0" or "0.00" parse to zero and an empty or
        // non-numeric field throws, and both of those end up as a null amount.
        try {
            amount = Double.parseDouble(String.valueOf(this.mAmountView.getText()));
            if (amount == 0) {
                amount = null;
            }
        } catch (NumberFormatException e) {
            amount = null;
        }

        final Date dateFrom = getDate(this.mDateFromView);
        final Date dateEnd = getDate(this.mDateEndView);

        final String particulars = String.valueOf(this.mParticularsView.getText());
        final String code = String.valueOf(this.mCodeView.getText());
        final String reference = String.valueOf(this.mReferenceView.getText());

        // validate() runs last, after every field is set, and its DataValidationException passes
        // up to onShowConfirmScreen, which reports it instead of opening the confirm screen.
        data.setAmount(amount)
                .setFirstPaymentDate(dateFrom)
                .setFinalPaymentDate(dateEnd)
                .setParticulars(particulars)
                .setCode(code)
                .setReference(reference)
                .validate();

        Bundle arguments = new Bundle();
        arguments.putParcelable(AutomaticPaymentConfirmFragment.EXTRA_PAY_DATA, data);
        return arguments;
    }

    @Override
    public Loader<AccountsDataResponse> onCreateLoader(int id, Bundle args) {
        // Requests only bill-payable accounts, using the current login's auth header and the
        // shared request queue, and passes the error listener along.
        return new AccountsListLoader(getActivity(), AccountsListLoader.Direction.BILL_PAYABLE, getController().getLoginInfo().getAuthHeaderValue(), ServicesFactory.INSTANCE.getRequestQueue(), getOnErrorsListener());
    }

    @Override
    public void onLoadFinished(Loader<AccountsDataResponse> loader, AccountsDataResponse data) {

        // A null result keeps whatever accounts the adapter already holds, but the spinner is
        // still hidden below.
        if (data != null) {
            mAdapter.setItems(data.getAccounts());
        }

        hideProgress(true);

        // Defaults are applied only on the first load, so a later reload does not overwrite a
        // start date or frequency the user has changed.
        if (!mIsLoaded) {
            mDateFromView.setText(DateFormatter.INSTANCE.format(mCurRunDate));

            AutomaticPaymentFrequency frequency = null;
            // An empty frequency list leaves the selection null and the field blank.
            if (mFrequencies.size() > 0) {
                frequency = mFrequencies.get(0);
            }
            setFrequency(frequency);

            mIsLoaded = true;
        }

        // Replays an idle scroll state to the listener, which holds the adapter and both arrow
        // buttons, so it can react after the adapter's items change.
        mPageChangeListener.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);

        invalidateOptionsMenu();
        disableFields();
        // Only a real empty list raises the notice; a null response does not.
        if (data != null && data.getAccounts().size() == 0) {
            onNoAccounts();
        }
    }

    @Override
    public void onLoaderReset(Loader<AccountsDataResponse> loader) {

    }

    private void onPayeeButtonClick() {
        getCallback().onTransferChoosePayee(this);
    }

    private void setFrequency(AutomaticPaymentFrequency frequency) {
        mSelectedFrequency = frequency;
        mFrequencyView.setTag(frequency);
        mFrequencyView.setText(frequency == null ? "" : frequency.toString());
    }

    private void onNoAccounts() {
        // Posting defers showing the dialog until after the loader callback returns, because
        // Android forbids fragment transactions inside onLoadFinished.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                AlertDialogFragment.newInstance(null, getString(R.string.no_auto_bill_accounts)).show(getChildFragmentManager(), Constants.TAG_NO_ACCOUNTS);
            }
        });
    }

    @Override
    public void setPayee(PayeeDetails payee) {
        // A non-null payee prefills particulars, code and reference, which stay editable; null
        // blanks all five fields and clears the stored payee.
        this.mPayee = payee;
        if (payee != null) {
            mNameView.setText(mPayee.getPayeeDescription());
            mAccountNumberView.setText(mPayee.getBankAccountNumber());
            mParticularsView.setText(mPayee.getParticulars());
            mCodeView.setText(mPayee.getAnalysis());
            mReferenceView.setText(mPayee.getReference());
        } else {
            mNameView.setText("");
            mAccountNumberView.setText("");
            mParticularsView.setText("");
            mCodeView.setText("");
            mReferenceView.setText("");
        }
    }
}
