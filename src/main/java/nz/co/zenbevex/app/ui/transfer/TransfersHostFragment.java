/*
 * Runs the transfer screens in a two-pane layout, with an options list in the master pane and a
 * form fragment in the details pane that switchContent swaps when an option is clicked. Each form
 * is tagged with its option's view id as a decimal string. Later callbacks parse that tag back to
 * find the active option, choose its confirm dialog class from sClassMap, and pick the success
 * message. Confirm screens, the payee picker and alerts open as child dialogs. Closing a success
 * alert runs onPositiveButtonClick, which either reloads the current form or shows the saved
 * payees list.
 */
package nz.co.zenbevex.app.ui.transfer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import nz.co.zenbevex.app.R;
import nz.co.zenbevex.app.infrastructure.LogUtils;
import nz.co.zenbevex.app.infrastructure.callbacks.ISavedPayeeCallback;
import nz.co.zenbevex.app.infrastructure.callbacks.ISavedPayeesListCallback;
import nz.co.zenbevex.app.infrastructure.callbacks.ITransferOperationCallback;
import nz.co.zenbevex.app.infrastructure.callbacks.ITransferOptionsCallback;
import nz.co.zenbevex.app.infrastructure.helpers.FragmentHelper;
import nz.co.zenbevex.app.infrastructure.models.ErrorData;
import nz.co.zenbevex.app.infrastructure.models.PayeeDetails;
import nz.co.zenbevex.app.shared.Constants;
import nz.co.zenbevex.app.ui.base.BaseFragment;
import nz.co.zenbevex.app.ui.dialogs.AlertDialogFragment;
import nz.co.zenbevex.app.ui.transfer.anyone.PayAnyoneConfirmFragment;
import nz.co.zenbevex.app.ui.transfer.anyone.PayAnyoneFormFragment;
import nz.co.zenbevex.app.ui.transfer.automatic.AutomaticPaymentConfirmFragment;
import nz.co.zenbevex.app.ui.transfer.automatic.AutomaticPaymentFormFragment;
import nz.co.zenbevex.app.ui.transfer.internal.InternalTransferConfirmFragment;
import nz.co.zenbevex.app.ui.transfer.internal.InternalTransferFormFragment;
import nz.co.zenbevex.app.ui.transfer.payee.AddPayeeConfirmFragment;
import nz.co.zenbevex.app.ui.transfer.payee.AddPayeeFormFragment;
import nz.co.zenbevex.app.ui.transfer.payee.PayeeDetailsFragment;
import nz.co.zenbevex.app.ui.transfer.payee.SavedPayeesListFragment;

public class TransfersHostFragment extends BaseFragment implements
        ITransferOptionsCallback,
        ITransferOperationCallback,
        AlertDialogFragment.AlertDialogListener,
        ISavedPayeesListCallback,
        ISavedPayeeCallback {
    /**
     * Option whose form is shown when the host is first created.
     */
    private static final int DEFAULT_OPTIONS = R.id.tr_opts_between_accounts;

    /**
     * Maps an option's view id to its confirm dialog class. Only the three payment options have
     * entries, so the save-payee and add-payee ids look up null and get no confirm screen.
     */
    private static final Map<Integer, Class<? extends BaseFragment>> sClassMap;
    /**
     * Shared by the add-payee confirm dialog and its success alert, so onPositiveButtonClick can
     * tell that alert apart from the transfer success alerts.
     */
    private static final String TAG_ADD_PAYEE_CONFIRM = LogUtils.makeExtraName(
            AddPayeeConfirmFragment.class, "TAG_ADD_PAYEE_CONFIRM");

    static {
        sClassMap = new HashMap<>();
        sClassMap.put(R.id.tr_opts_between_accounts, InternalTransferConfirmFragment.class);
        sClassMap.put(R.id.tr_opts_pay_anyone, PayAnyoneConfirmFragment.class);
        sClassMap.put(R.id.tr_opts_automatic_payment, AutomaticPaymentConfirmFragment.class);
    }

    private TransferOptionsFragment mTransferOptionsFragment;
    /**
     * Set only after a commit, so an unknown id leaves the previous value in place.
     */
    private int mCurContent;

    @Override
    protected void onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflater.inflate(R.layout.fragment_master_details, container, true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // After a restore the child fragment manager brings back the options and the shown form.
        if (savedInstanceState == null) {
            mTransferOptionsFragment = new TransferOptionsFragment();
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.master, mTransferOptionsFragment)
                    .commit();

            switchContent(DEFAULT_OPTIONS);
        }
    }

    @Override
    public void onTransferOptionClicked(View view) {
        switchContent(view.getId());
    }

    private void switchContent(int id) {
        // For an unknown id the default branch returns before commit, so this transaction is
        // dropped and the details pane stays as it was.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // The id is stored as a string tag so that getFragmentId can parse it back; for example,
        // an id of 2131230900 becomes the tag "2131230900".
        String tag = String.valueOf(id);

        switch (id) {
            case R.id.tr_opts_between_accounts:
                ft.replace(R.id.details, new InternalTransferFormFragment(), tag);
                break;
            case R.id.tr_opts_pay_anyone:
                ft.replace(R.id.details, new PayAnyoneFormFragment(), tag);
                break;
            case R.id.tr_opts_automatic_payment:
                ft.replace(R.id.details, new AutomaticPaymentFormFragment(), tag);
                break;
            case R.id.tr_opts_save_payee:
                ft.replace(R.id.details, new SavedPayeesListFragment(), tag);
                break;
            case R.id.tr_opts_add_payee:
                // The add-payee form goes on the back stack with slide animations so that
                // onAddPayeeCancel can pop back to the previous form. It is tagged with its class
                // name rather than the id, so getFragmentId returns -1 for it.
                ft.addToBackStack(null)
                        .setCustomAnimations(
                                R.anim.move_in_from_right,
                                R.anim.move_out_to_left,
                                R.anim.move_in_from_left,
                                R.anim.move_out_to_right)
                        .replace(R.id.details, new AddPayeeFormFragment(),
                                AddPayeeFormFragment.class.getSimpleName());
                break;
            default:
                return;
        }

        // Allowing state loss lets this run from dialog callbacks after the state has been saved,
        // without the IllegalStateException that commit would throw there; the change may then be
        // lost on restore.
        ft.commitAllowingStateLoss();

        mCurContent = id;
    }

    /**
     * Returns -1 when the fragment is null, its tag is null or its tag isn't numeric, as with the
     * add-payee form's class-name tag. No switch or map here matches -1, so callers do nothing in
     * that case.
     */
    private static int getFragmentId(Fragment fragment) {
        int id = -1;
        try { id = Integer.parseInt(fragment.getTag()); } catch (Exception ignored) {}
        return id;
    }

    @Override
    public void onTransferChoosePayee(BaseFragment fragment) {
        Bundle args = new Bundle();
        // Opens the list as a picker; the chosen payee returns through onPayeeClicked with
        // asPicker true.
        args.putBoolean(SavedPayeesListFragment.EXTRA_AS_PICKER, true);

        SavedPayeesListFragment.newInstance(args)
                .show(getChildFragmentManager(), SavedPayeesListFragment.class.getSimpleName());
    }

    @Override
    public void onTransferShowConfirmScreen(BaseFragment fragment, Bundle data) {
        // The form passes itself in, so its tag selects the dialog: a PayAnyoneFormFragment tagged
        // with the pay-anyone id leads to PayAnyoneConfirmFragment.
        int id = getFragmentId(fragment);
        Class<? extends BaseFragment> confirmClass = sClassMap.get(id);
        if (confirmClass != null) {
            showConfirmationDialog(confirmClass, data);
        }
    }

    @Override
    public void onTransferSuccess(BaseFragment fragment) {
        // The confirm dialog is dismissed first, and the option id is then read from the details
        // pane because the dialog's own tag is a class name, not an id.
        fragment.dismiss();

        Fragment f = getChildFragmentManager().findFragmentById(R.id.details);
        int id = getFragmentId(f);
        showSuccessMessage(id);
    }

    @Override
    public void onTransferFailure(BaseFragment fragment, Collection<ErrorData> errors) {
        fragment.dismiss();

        getOnErrorsListener().onErrors(errors);
    }

    /**
     * newInstance needs an accessible no-argument constructor. Any failure is only printed, and no
     * dialog appears.
     */
    private <T extends BaseFragment> void showConfirmationDialog(Class<T> clazz, Bundle data) {
        String tag = clazz.getSimpleName();

        try {
            T dialog = clazz.newInstance();
            dialog.setArguments(data);
            dialog.show(getChildFragmentManager(), tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showSuccessMessage(int id) {
        String message;
        // Default tag for success alerts. The add-payee case overrides it so that closing the
        // alert leads to the saved payees list.
        String tag = Constants.TAG_TRANSFER_SUCCESS;

        switch (id) {
            case R.id.tr_opts_between_accounts:
                message = getString(R.string.transfer_complete);
                break;
            case R.id.tr_opts_pay_anyone:
                message = getString(R.string.pay_anyone_complete);
                break;
            case R.id.tr_opts_automatic_payment:
                message = getString(R.string.automatic_payment_created);
                break;
            case R.id.tr_opts_add_payee:
                message = getString(R.string.payee_created);
                tag = TAG_ADD_PAYEE_CONFIRM;
                break;
            // Unknown ids, including -1, show no alert.
            default:
                return;
        }

        AlertDialogFragment
                .newInstance(null, message)
                .show(getChildFragmentManager(), tag);
    }

    @Override
    public void onPositiveButtonClick(String tag) {
        // After a payee is added, the saved payees list is shown. After any other success, the
        // current form is recreated under the same id, which clears its fields. The payee-deleted
        // alert also uses the transfer tag, and since the list is then in the details pane it is
        // reloaded.
        if (TAG_ADD_PAYEE_CONFIRM.equals(tag)) {
            switchContent(R.id.tr_opts_save_payee);
        } else if (Constants.TAG_TRANSFER_SUCCESS.equals(tag)) {
            Fragment f = getChildFragmentManager().findFragmentById(R.id.details);
            int id = getFragmentId(f);
            switchContent(id);
        }
    }

    @Override
    public void onPayeeAdd(BaseFragment fragment) {
        switchContent(R.id.tr_opts_add_payee);
    }

    @Override
    public void onPayeeClicked(BaseFragment dialog, PayeeDetails payee, boolean asPicker) {
        if (asPicker) {
            dialog.dismiss();

            // The picker result is applied to the form in the details pane. If no
            // BaseTransferFragment is returned there, the chosen payee is dropped.
            BaseTransferFragment f = FragmentHelper.getFragment(
                    getChildFragmentManager(), BaseTransferFragment.class, R.id.details);
            if (f != null) {
                f.setPayee(payee);
            }
        } else {
            Bundle args = new Bundle();
            args.putParcelable(PayeeDetailsFragment.EXTRA_PAYEE_DETAILS, payee);
            PayeeDetailsFragment
                    .newInstance(args)
                    .show(getChildFragmentManager(), "payee_details");
        }
    }

    @Override
    public void onAddPayeeConfirm(BaseFragment fragment, Bundle data) {
        AddPayeeConfirmFragment.newInstance(data)
                .show(getChildFragmentManager(), TAG_ADD_PAYEE_CONFIRM);
    }

    @Override
    public void onAddPayeeSuccess(BaseFragment fragment) {
        showSuccessMessage(R.id.tr_opts_add_payee);
    }

    @Override
    public void onAddPayeeFailure(BaseFragment fragment, Collection<ErrorData> errors) {
        // Add-payee errors are reported the same way as transfer errors.
        onTransferFailure(fragment, errors);
    }

    @Override
    public void onAddPayeeCancel(BaseFragment fragment) {
        // Pops the add-payee entry when the back stack holds one. If the stack is empty or the pop
        // fails, the saved payees list is shown directly.
        if (!(getChildFragmentManager().getBackStackEntryCount() > 0 &&
                getChildFragmentManager().popBackStackImmediate())) {
            switchContent(R.id.tr_opts_save_payee);
        }
    }

    @Override
    public void onSavedPayeeDeleted(BaseFragment fragment, PayeeDetails payee) {
        fragment.dismiss();

        // The payee's name is formatted into the string resource.
        String message = getString(R.string.payee_deleted, payee.getPayeeName());
        AlertDialogFragment.newInstance(null, message)
                .show(getChildFragmentManager(), Constants.TAG_TRANSFER_SUCCESS);
    }
}
