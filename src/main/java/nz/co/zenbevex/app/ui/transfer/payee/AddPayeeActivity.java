/*
 * Hosts the add-payee flow on top of the shared transfer activity. getFragment supplies the entry
 * form or, for CONFIRM, a confirmation fragment built from the given arguments. The payee
 * fragments report back through the ISavedPayeeCallback methods, which pass the confirm, success
 * and failure events to the base class's transfer handlers. Success is announced under the tag
 * from getSuccessTransferTag with the payee-created message, and acknowledging that dialog returns
 * RESULT_OK with the launching intent.
 */
package nz.co.zenbevex.app.ui.transfer.payee;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.Collection;

import nz.co.zenbevex.app.R;
import nz.co.zenbevex.app.infrastructure.LogUtils;
import nz.co.zenbevex.app.infrastructure.callbacks.ISavedPayeeCallback;
import nz.co.zenbevex.app.infrastructure.models.ErrorData;
import nz.co.zenbevex.app.infrastructure.models.PayeeDetails;
import nz.co.zenbevex.app.shared.Constants;
import nz.co.zenbevex.app.ui.base.BaseFragment;
import nz.co.zenbevex.app.ui.transfer.BaseTransferActivity;

public class AddPayeeActivity extends BaseTransferActivity implements
        ISavedPayeeCallback {

    private static final String TAG_PAYEE_DELETED =
        LogUtils.makeExtraName(AddPayeeActivity.class, "TAG_PAYEE_DELETED");

    @Override
    protected String getPredefinedTitle() {
        return getString(R.string.add_payee);
    }

    @Override
    protected Fragment getFragment(
        ContentType contentType, Bundle arguments) {
        BasePayeeFragment fragment;
        // Only CONFIRM receives the arguments; every other content type gets a new, empty form, so
        // the form never starts prefilled from arguments.
        switch (contentType) {
            case CONFIRM:
                fragment = AddPayeeConfirmFragment.newInstance(arguments);
                break;
            default:
                fragment = new AddPayeeFormFragment();
                break;
        }
        return fragment;
    }

    @Override
    protected String getSuccessTransferTag() {
        return Constants.TAG_TRANSFER_SUCCESS;
    }

    @Override
    protected String getSuccessTransferMessage() {
        return getString(R.string.payee_created);
    }

    @Override
    public void onAddPayeeConfirm(BaseFragment fragment, Bundle bundle) {
        onTransferShowConfirmScreen(fragment, bundle);
    }

    @Override
    public void onAddPayeeSuccess(BaseFragment fragment) {
        onTransferSuccess(fragment);
    }

    @Override
    public void onAddPayeeFailure(BaseFragment fragment, Collection<ErrorData> errors) {
        onTransferFailure(fragment, errors);
    }

    @Override
    public void onAddPayeeCancel(BaseFragment fragment) {
    }

    @Override
    public void onSavedPayeeDeleted(BaseFragment fragment, PayeeDetails payeeDetails) {
    }

    @Override
    public void onPositiveButtonClick(String tag) {
        // Only the success dialog ends the activity; any other tag goes to the base class, so its
        // dialogs keep their usual handling.
        if (getSuccessTransferTag().equals(tag)) {
            Intent intent = getIntent();
            setResult(RESULT_OK, intent);
            finish();
        } else {
            super.onPositiveButtonClick(tag);
        }
    }
}
