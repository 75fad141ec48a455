/*
 * Runs the automatic payment flow inside the base transfer activity: it gives the shared menu
 * title and the success tag and message, and maps CONFIRM to a confirm fragment built from the
 * Bundle and every other content type to a new form fragment.
 */
package nz.co.zenbevex.app.ui.transfer.automatic;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import nz.co.zenbevex.app.R;
import nz.co.zenbevex.app.shared.ApplicationSharedData;
import nz.co.zenbevex.app.shared.Constants;
import nz.co.zenbevex.app.ui.transfer.BaseTransferActivity;
import nz.co.zenbevex.app.ui.transfer.BaseTransferFragment;

public class AutomaticPaymentActivity extends BaseTransferActivity {
    @Override
    protected String getPredefinedTitle() {
        return ApplicationSharedData.INSTANCE.getMenuDescription(Constants.Menu.AUTOMATIC_PAYMENT);
    }

    @Override
    protected Fragment getFragment(ContentType type, Bundle data) {
        BaseTransferFragment fragment;

        switch (type) {
            case CONFIRM:
                fragment = AutomaticPaymentConfirmFragment.newInstance(data);
                break;

            // The form fragment ignores the data Bundle.
            default:
                fragment = new AutomaticPaymentFormFragment();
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
        return getString(R.string.automatic_payment_created);
    }
}
