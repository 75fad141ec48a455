/*
 * Listener for the steps of a transfer: choosing a payee, showing the confirm screen with a
 * Bundle, then success or failure with errors.
 */
package nz.co.zenbevex.app.infrastructure.callbacks;

import android.os.Bundle;

import java.util.Collection;

import nz.co.zenbevex.app.infrastructure.models.ErrorData;
import nz.co.zenbevex.app.ui.base.BaseFragment;

public interface ITransferOperationCallback {
    void onTransferChoosePayee(BaseFragment sender);
    void onTransferShowConfirmScreen(BaseFragment sender, Bundle args);
    void onTransferSuccess(BaseFragment sender);
    void onTransferFailure(BaseFragment sender, Collection<ErrorData> errors);
}
