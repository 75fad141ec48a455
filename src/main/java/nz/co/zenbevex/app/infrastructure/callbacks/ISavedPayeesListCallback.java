/*
 * Listener for a saved payee list: a request to add a payee, or a tap on one, flagged as payment
 * or not.
 */
package nz.co.zenbevex.app.infrastructure.callbacks;

import nz.co.zenbevex.app.infrastructure.models.PayeeDetails;
import nz.co.zenbevex.app.ui.base.BaseFragment;

public interface ISavedPayeesListCallback {
    void onPayeeAdd(BaseFragment sender);
    void onPayeeClicked(BaseFragment sender, PayeeDetails payee, boolean isPayment);
}
