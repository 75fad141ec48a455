/*
 * Hosts the pay-anyone flow as its own activity. The base activity asks it for the title, for one
 * fragment per content type, and for the tag and text of the success alert.
 */
package nz.co.zenbevex.app.ui.transfer.anyone;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import nz.co.zenbevex.app.R;
import nz.co.zenbevex.app.shared.ApplicationSharedData;
import nz.co.zenbevex.app.shared.Constants;
import nz.co.zenbevex.app.ui.transfer.BaseTransferActivity;
import nz.co.zenbevex.app.ui.transfer.BaseTransferFragment;

public class PayAnyoneActivity extends BaseTransferActivity {

    @Override
    protected String getPredefinedTitle() {
        return ApplicationSharedData.INSTANCE.getMenuDescription(Constants.Menu.PAY_ANYONE);
    }

    @Override
    protected Fragment getFragment(ContentType contentType, Bundle args) {
        BaseTransferFragment fragment;
        switch (contentType) {
            // Any content type other than CONFIRM gets a fresh form, while CONFIRM gets the
            // confirm screen built from the passed arguments.
            default:
                fragment = new PayAnyoneFormFragment();
                break;
            case CONFIRM:
                fragment = PayAnyoneConfirmFragment.newInstance(args);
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
        return getString(R.string.pay_anyone_complete);
    }
}
