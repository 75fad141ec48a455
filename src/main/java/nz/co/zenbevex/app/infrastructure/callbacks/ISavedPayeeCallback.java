/*
 * Listener for saved payee events: deleting a payee, and cancelling, confirming with a Bundle of
 * arguments, succeeding or failing with errors when adding one. Every call names the sending
 * fragment.
 */
package nz.co.zenbevex.app.infrastructure.callbacks;

import android.os.Bundle;

import java.util.Collection;

import nz.co.zenbevex.app.infrastructure.models.ErrorData;
import nz.co.zenbevex.app.infrastructure.models.PayeeDetails;
import nz.co.zenbevex.app.ui.base.BaseFragment;

public interface ISavedPayeeCallback {
    void onSavedPayeeDeleted(BaseFragment sender, PayeeDetails payeeDetails);

    void onAddPayeeCancel(BaseFragment sender);
    void onAddPayeeConfirm(BaseFragment sender, Bundle args);
    void onAddPayeeSuccess(BaseFragment sender);
    void onAddPayeeFailure(BaseFragment sender, Collection<ErrorData> errors);
}
