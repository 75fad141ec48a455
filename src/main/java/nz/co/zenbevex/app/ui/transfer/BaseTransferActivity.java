/*
 * Runs a two-step transfer flow, a form and then a confirmation, inside one FrameLayout, with
 * subclasses supplying each step's fragment and the texts. Each step's fragment is added with its
 * ContentType name as tag, and mCurrentContentType records the step on screen; onBackStackChanged
 * rebuilds it from the tag of the fragment in the content frame. Fragments drive the flow through
 * ITransferOperationCallback: confirm pushes the CONFIRM step onto the back stack, failure returns
 * to FORM and reports errors, and success shows an alert whose positive button finishes the
 * activity. Payee picking goes out to the saved-payee list and the result is passed back to the
 * fragment in the content frame.
 */
package nz.co.zenbevex.app.ui.transfer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.FrameLayout;

import java.util.Collection;

import nz.co.zenbevex.app.R;
import nz.co.zenbevex.app.infrastructure.callbacks.ITransferOperationCallback;
import nz.co.zenbevex.app.infrastructure.helpers.FragmentHelper;
import nz.co.zenbevex.app.infrastructure.models.ErrorData;
import nz.co.zenbevex.app.infrastructure.models.PayeeDetails;
import nz.co.zenbevex.app.shared.Constants;
import nz.co.zenbevex.app.ui.base.BaseActivity;
import nz.co.zenbevex.app.ui.base.BaseFragment;
import nz.co.zenbevex.app.ui.dialogs.AlertDialogFragment;
import nz.co.zenbevex.app.ui.transfer.payee.SavedPayeeListActivity;

public abstract class BaseTransferActivity extends BaseActivity implements ITransferOperationCallback, AlertDialogFragment.AlertDialogListener {
    /**
     * Request code that onActivityResult matches to recognise a payee chosen in the saved-payee
     * list.
     */
    private static final int REQUEST_PICK_PAYEE = 100;
    /**
     * Compared in onSwitchContent so a switch to the step already on screen does nothing; null
     * means no step is known yet.
     */
    private ContentType mCurrentContentType;

    /**
     * The constant names double as fragment tags, so onBackStackChanged can map a tag back to its
     * step with valueOf; renaming a constant breaks that lookup.
     */
    protected enum ContentType {
        FORM,
        CONFIRM
    }

    /**
     * FORM is always requested with null arguments here; CONFIRM gets the Bundle the form fragment
     * passed to onTransferShowConfirmScreen.
     */
    protected abstract Fragment getFragment(ContentType type, Bundle arguments);
    protected abstract String getPredefinedTitle();
    protected abstract String getSuccessTransferMessage();
    protected abstract String getSuccessTransferTag();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getPredefinedTitle());

        // The frame is built in code and given R.id.content so the fragment transactions,
        // onBackStackChanged and setPayee all find the current step by that id.
        final FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setId(R.id.content);
        setContentView(frameLayout);

        // The content type starts out null, so this first switch always adds the FORM fragment.
        // A recreated activity keeps the restored step and takes its type from the fragment's tag.
        if (savedInstanceState == null) {
            onSwitchContent(ContentType.FORM, null);
        } else {
            onBackStackChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean stateHandled;

        switch (item.getItemId()) {
            case android.R.id.home:
                // finish() does not end this method, so the pop below still runs. On FORM the back
                // stack is normally empty, which leaves onSwitchContent to see FORM as current and
                // do nothing.
                if (ContentType.FORM == mCurrentContentType) {
                    finish();
                }
                // From CONFIRM the pop brings back the FORM fragment it replaced; when nothing is
                // popped, switching to FORM adds a form only if the current step is not already
                // FORM.
                if (getSupportFragmentManager().popBackStackImmediate()) {
                    mCurrentContentType = ContentType.FORM;
                }
                else {
                    onSwitchContent(ContentType.FORM, null);
                }
                stateHandled = true;
                break;
            default:
                stateHandled = super.onOptionsItemSelected(item);
        }

        return stateHandled;
    }

    /**
     * Example: from FORM, a switch to CONFIRM replaces the form and adds a back stack entry; a
     * later switch to FORM pops that entry and returns early, so the transaction begun here is not
     * committed.
     */
    private void onSwitchContent(final ContentType type, final Bundle arguments) {
        if (mCurrentContentType != type) {
            mCurrentContentType = type;

            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            switch (type) {
                case CONFIRM:
                    // The back stack entry is what lets the system back button and the pop in the
                    // FORM branch restore the form, and the last two animations play on that pop.
                    transaction
                            .addToBackStack(null)
                            .setCustomAnimations(
                                    R.anim.move_in_from_right, R.anim.move_out_to_left,
                                    R.anim.move_in_from_left, R.anim.move_out_to_right
                            )
                            .replace(R.id.content, getFragment(type, arguments), type.name());
                    break;
                default:
                    // mCurrentContentType was already set to FORM above, and the pop restores the
                    // form fragment that CONFIRM replaced.
                    if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        getSupportFragmentManager().popBackStackImmediate();
                        return;
                    }
                    else {
                        transaction.replace(R.id.content, getFragment(type, arguments), type.name());
                    }
                    break;
            }
            transaction.commit();
        }
    }

    @Override
    public void onBackStackChanged() {
        // Also called directly from onCreate after recreation to recover the step from the
        // restored fragment.
        super.onBackStackChanged();

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
        if (fragment != null) {
            // The tag must be a ContentType name; any other tag makes valueOf throw.
            mCurrentContentType = ContentType.valueOf(fragment.getTag());
        }
        else {
            // With no step known, the next onSwitchContent call proceeds whatever type it is
            // given.
            mCurrentContentType = null;
        }
    }

    @Override
    public void onTransferShowConfirmScreen(final BaseFragment fragment, final Bundle arguments) {
        onSwitchContent(ContentType.CONFIRM, arguments);
    }

    @Override
    public void onTransferSuccess(final BaseFragment fragment) {
        // The dialog tag is what onPositiveButtonClick compares to decide to finish the activity.
        AlertDialogFragment.newInstance(null, getSuccessTransferMessage())
                .show(getSupportFragmentManager(), getSuccessTransferTag());
    }

    @Override
    public void onTransferFailure(final BaseFragment fragment, final Collection<ErrorData> errors) {
        // Returning to the form before showing errors lets the user correct the entered values;
        // from FORM no switch is needed.
        if (mCurrentContentType == ContentType.CONFIRM) {
            onSwitchContent(ContentType.FORM, null);
        }
        onErrors(errors);
    }

    @Override
    public void onPositiveButtonClick(final String dialogTag) {
        // The success and no-accounts dialogs close the activity; the positive button of any other
        // dialog returns to the form step.
        if (getSuccessTransferTag().equals(dialogTag) || Constants.TAG_NO_ACCOUNTS.equals(dialogTag)) {
            finish();
        }
        else {
            onSwitchContent(ContentType.FORM, null);
        }
    }

    @Override
    public void onTransferChoosePayee(final BaseFragment fragment) {
        Intent intent = new Intent(this, SavedPayeeListActivity.class);
        intent.putExtra(SavedPayeeListActivity.EXTRA_AS_PICKER, true);
        startActivityForResult(intent, REQUEST_PICK_PAYEE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result carrying the picker's request code is consumed here; every other
        // result goes to the superclass.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PICK_PAYEE:
                    final PayeeDetails payeeDetails = data.getParcelableExtra(SavedPayeeListActivity.EXTRA_PAYEE);
                    setPayee(payeeDetails);
                    return;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setPayee(final PayeeDetails payeeDetails) {
        // When the helper finds no BaseTransferFragment in the content frame it returns null, and
        // the chosen payee is dropped.
        final BaseTransferFragment fragment = FragmentHelper.getFragment(getSupportFragmentManager(), BaseTransferFragment.class, R.id.content);
        if (fragment != null) {
            fragment.setPayee(payeeDetails);
        }
    }
}
