/*
 * Supplies the internal-transfer pieces that the base transfer activity asks for: the screen title
 * from the shared menu descriptions, the fragment for each content type, and the tag and message
 * used for a successful transfer.
 */
package nz.co.zenbevex.app.ui.transfer.internal;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import nz.co.zenbevex.app.R;
import nz.co.zenbevex.app.shared.ApplicationSharedData;
import nz.co.zenbevex.app.shared.Constants;
import nz.co.zenbevex.app.ui.transfer.BaseTransferActivity;
import nz.co.zenbevex.app.ui.transfer.BaseTransferFragment;

public class InternalTransferActivity extends BaseTransferActivity {
    @Override
    protected String getPredefinedTitle() {
        return ApplicationSharedData.INSTANCE.getMenuDescription(Constants.Menu.TRANSFER);
    }

    @Override
    protected Fragment getFragment(ContentType contentType, Bundle args) {
        BaseTransferFragment fragment;
        switch (contentType) {
            case CONFIRM:
                fragment = InternalTransferConfirmFragment.newInstance(args);
                break;
            // Any content type other than CONFIRM gets a fresh form fragment with no arguments;
            // args reach only the confirm fragment.
            default:
                fragment = new InternalTransferFormFragment();
        }
        return fragment;
    }

    @Override
    protected String getSuccessTransferTag() {
        return Constants.TAG_TRANSFER_SUCCESS;
    }

    @Override
    protected String getSuccessTransferMessage() {
        return this.getString(R.string.transfer_complete);
    }
}
