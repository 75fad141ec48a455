/*
 * Displays one saved payee's details in a full-screen PayeeDetailsFragment created from the intent
 * extras, with an up button that finishes the activity. Of the payee callbacks only deletion acts
 * here: it shows an alert naming the payee, and acknowledging that alert returns RESULT_OK and
 * closes the activity.
 */
package nz.co.zenbevex.app.ui.transfer.payee;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.FrameLayout;

import java.util.Collection;

import nz.co.zenbevex.app.R;
import nz.co.zenbevex.app.infrastructure.LogUtils;
import nz.co.zenbevex.app.infrastructure.callbacks.ISavedPayeeCallback;
import nz.co.zenbevex.app.infrastructure.models.ErrorData;
import nz.co.zenbevex.app.infrastructure.models.PayeeDetails;
import nz.co.zenbevex.app.ui.base.BaseActivity;
import nz.co.zenbevex.app.ui.base.BaseFragment;
import nz.co.zenbevex.app.ui.dialogs.AlertDialogFragment;

public class PayeeDetailsActivity extends BaseActivity implements
    ISavedPayeeCallback,
    AlertDialogFragment.AlertDialogListener {

    /**
     * Shares the fragment's key, so callers can put the payee in the intent extras that are passed
     * whole to PayeeDetailsFragment.newInstance.
     */
    public static final String EXTRA_PAYEE_DETAILS = PayeeDetailsFragment.EXTRA_PAYEE_DETAILS;

    private static final String TAG_PAYEE_DELETED =
        LogUtils.makeExtraName(PayeeDetailsActivity.class, "TAG_PAYEE_DELETED");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar ab = getSupportActionBar();
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);

        // Create the content container
        FrameLayout content = new FrameLayout(this);
        // The container is built in code and given R.id.content so the fragment transaction has a
        // target view without a layout file.
        content.setId(R.id.content);

        setContentView(content);

        getSupportFragmentManager()
            .beginTransaction()
            .replace(R.id.content, PayeeDetailsFragment.newInstance(getIntent().getExtras()))
            .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onAddPayeeConfirm(BaseFragment fragment, Bundle bundle) {
        // Nothing to do.
    }

    @Override
    public void onAddPayeeSuccess(BaseFragment fragment) {
        // Nothing to do.
    }

    @Override
    public void onAddPayeeFailure(BaseFragment fragment, Collection<ErrorData> errors) {
        // Nothing to do.
    }

    @Override
    public void onAddPayeeCancel(BaseFragment fragment) {
        // Nothing to do.
    }

    @Override
    public void onSavedPayeeDeleted(BaseFragment fragment, PayeeDetails payeeDetails) {
        // The alert has no title and is tagged TAG_PAYEE_DELETED, which onPositiveButtonClick uses
        // to recognise it.
        AlertDialogFragment
            .newInstance(null, getString(R.string.payee_deleted, payeeDetails.getPayeeName()))
            .show(getSupportFragmentManager(), TAG_PAYEE_DELETED);
    }

    @Override
    public void onPositiveButtonClick(String tag) {
        // Any other tag is ignored; the activity closes only after the deletion alert is
        // acknowledged.
        if (TAG_PAYEE_DELETED.equals(tag)) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
