/*
 * Gives the payee fragments access to their hosting activity's ISavedPayeeCallback. The activity
 * becomes the callback on attach if it implements the interface. On detach a do-nothing stub takes
 * its place, so callbacks fired later, such as by a network response after the fragment has left,
 * reach no activity.
 */
package nz.co.zenbevex.app.ui.transfer.payee;

import android.app.Activity;
import android.os.Bundle;

import java.util.Collection;

import nz.co.zenbevex.app.infrastructure.callbacks.ISavedPayeeCallback;
import nz.co.zenbevex.app.infrastructure.models.ErrorData;
import nz.co.zenbevex.app.infrastructure.models.PayeeDetails;
import nz.co.zenbevex.app.ui.base.BaseFragment;

public abstract class BasePayeeFragment extends BaseFragment {

    /**
     * Null until onAttach runs with an activity implementing the interface; getCallback returns it
     * as is.
     */
    private ISavedPayeeCallback mCallback;

    public ISavedPayeeCallback getCallback() {
        return mCallback;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof ISavedPayeeCallback) {
            mCallback = (ISavedPayeeCallback) activity;
        }
    }

    @Override
    public void onDetach() {
        // Set before super.onDetach so the stub is in place once the fragment is detached.
        mCallback = StubCallback;

        super.onDetach();
    }

    private ISavedPayeeCallback StubCallback = new ISavedPayeeCallback() {

        @Override
        public void onAddPayeeConfirm(BaseFragment fragment, Bundle bundle) {
            // Stub interaction listener - do nothing
        }

        @Override
        public void onAddPayeeSuccess(BaseFragment fragment) {
            // Stub interaction listener - do nothing
        }

        @Override
        public void onAddPayeeFailure(BaseFragment fragment, Collection<ErrorData> errors) {
            // Stub interaction listener - do nothing
        }

        @Override
        public void onAddPayeeCancel(BaseFragment fragment) {
            // Stub interaction listener - do nothing
        }

        @Override
        public void onSavedPayeeDeleted(BaseFragment fragment, PayeeDetails payeeDetails) {
            // Stub interaction listener - do nothing
        }
    };
}
