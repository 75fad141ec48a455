/*
 * Lays out a master-detail screen with the settings menu in the master pane. The detail pane is
 * swapped between the contact-us and terms fragments, and the menu's current item is updated to
 * match. As an ISettingsCallback it handles only TERMS and CONTACT_US and returns false for
 * anything else.
 */
package nz.co.zenbevex.app.ui.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import nz.co.zenbevex.app.R;
import nz.co.zenbevex.app.infrastructure.callbacks.ISettingsCallback;
import nz.co.zenbevex.app.ui.base.BaseFragment;

public class SettingsHostFragment extends BaseFragment implements ISettingsCallback {

    private SettingsFragment mSettingsFragment;

    @Override
    protected void onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflater.inflate(R.layout.fragment_master_details, container, true);

        mSettingsFragment = new SettingsFragment();

        getChildFragmentManager().beginTransaction()
            .replace(R.id.master, mSettingsFragment)
            .commit();
        // Executing the transaction at once attaches the menu fragment before onViewCreated shows
        // the first detail pane.
        getChildFragmentManager().executePendingTransactions();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Contact-us is shown by default only on first creation; after a state restore the detail
        // pane is not replaced here.
        if (savedInstanceState == null) {
            showContactUsFragment();
        }
    }

    @Override
    public boolean onSettingItemClicked(BaseFragment fragment, SettingMenuItem item) {
        boolean handled = true;

        switch (item) {
            case TERMS:
                showTermsFragment();
                break;
            case CONTACT_US:
                showContactUsFragment();
                break;
            default:
                handled = false;
        }

        return handled;
    }

    private void showContactUsFragment() {
        getChildFragmentManager().beginTransaction()
            .replace(R.id.details, new ContactUsFragment())
            .commit();

        // Marks the matching menu entry after queuing the detail swap; showTermsFragment does the
        // same for TERMS.
        mSettingsFragment.setCurrentItem(SettingMenuItem.CONTACT_US);
    }

    private void showTermsFragment() {
        getChildFragmentManager().beginTransaction()
                .replace(R.id.details, new TermsFragment())
                .commit();

        mSettingsFragment.setCurrentItem(SettingMenuItem.TERMS);
    }
}
