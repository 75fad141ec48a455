/*
 * Builds the settings menu: the two PIN entries always, plus terms and contact-us on tablets. Each
 * tap goes first to the attached activity's ISettingsCallback. Only when that returns false does
 * the fragment handle change-PIN or PIN on/off itself. Both actions confirm through dialogs where
 * needed, write PIN preferences and pass control to the registration flow through SessionManager.
 * A host can mark the current item, which is forwarded to the adapter whenever the adapter exists.
 */
package nz.co.zenbevex.app.ui.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import nz.co.zenbevex.app.R;
import nz.co.zenbevex.app.infrastructure.adapters.SettingsMenuAdapter;
import nz.co.zenbevex.app.infrastructure.callbacks.ISettingsCallback;
import nz.co.zenbevex.app.infrastructure.helpers.PreferencesHelper;
import nz.co.zenbevex.app.infrastructure.session.SessionManager;
import nz.co.zenbevex.app.shared.Constants;
import nz.co.zenbevex.app.ui.base.BaseFragment;
import nz.co.zenbevex.app.ui.registration.RegistrationActivity;

public class SettingsFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Callback that declines every item, used whenever no activity callback is attached, so
     * mCallback is never null and every tap falls through to local handling.
     */
    private static final ISettingsCallback StubCallback = new ISettingsCallback() {
        @Override
        public boolean onSettingItemClicked(BaseFragment fragment, SettingMenuItem item) {
            return false;
        }
    };

    private ISettingsCallback mCallback = StubCallback;
    private SettingsMenuAdapter mAdapter;
    private ListView mListView;
    private PreferencesHelper mPreferences;
    /**
     * Null until setCurrentItem is called; the adapter is handed whatever value this holds.
     */
    private SettingMenuItem mCurrentItem = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPreferences = PreferencesHelper.createInstance(getActivity());

        List<SettingMenuItem> items = new ArrayList<SettingMenuItem>();
        items.add(SettingMenuItem.CHANGE_PIN);
        items.add(SettingMenuItem.PIN_ON_OFF);
        // On non-tablets the menu has only the two PIN rows.
        if (isTablet()) {
            items.add(SettingMenuItem.TERMS);
            items.add(SettingMenuItem.CONTACT_US);
        }

        mAdapter = new SettingsMenuAdapter(getActivity(), items);
    }

    @Override
    protected void onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mListView = new ListView(getActivity());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        // The ListView is built in code and added to the container by hand, so no layout resource
        // is involved.
        container.addView(mListView);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // setCurrentItem may run before the view exists, so the stored item is pushed again once
        // the view is created.
        syncCurrentItemInAdapter();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // An activity that doesn't implement the interface leaves the stub in place.
        if (activity instanceof ISettingsCallback) {
            mCallback = (ISettingsCallback)activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Resetting to the stub drops the reference to the detached activity while keeping
        // mCallback non-null.
        mCallback = StubCallback;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SettingMenuItem item = mAdapter.getItem(position);

        if (!mCallback.onSettingItemClicked(this, item)) {
            // TERMS and CONTACT_US have no case here, so if the callback declines them the tap
            // does nothing.
            switch (item) {
                case CHANGE_PIN:
                    changePin();
                    break;
                case PIN_ON_OFF:
                    switchPinOnOff();
                    break;
            }
        }
    }

    private void changePin() {
        new AlertDialog.Builder(getActivity())
            .setMessage(R.string.change_pin_message)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    Bundle arguments = new Bundle();
                    arguments.putBoolean(RegistrationActivity.EXTRA_CHANGE_PIN_FLOW, true);
                    // The arguments bundle carries the change-PIN flag into the registration
                    // activity, with TerminateReason.NONE.
                    SessionManager.INSTANCE.showRegistrationActivity(SessionManager.TerminateReason.NONE, arguments);
                }
            })
            .show();
    }

    private void switchPinOnOff() {
        // An unset preference counts as PIN off.
        boolean usePin = mPreferences.getBoolean(Constants.Settings.USE_PIN, false);
        if (usePin) {
            // Turning the PIN off needs no confirmation; the adapter is refreshed so the rows
            // redraw from the new value.
            mPreferences.putBoolean(Constants.Settings.USE_PIN, false, true);
            mAdapter.notifyDataSetChanged();
        } else {
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.switch_pin_on_message)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // Turning the PIN on sets USE_PIN and clears REGISTRATION_COMPLETED,
                            // and commits both before the registration activity is shown.
                            mPreferences.putBoolean(Constants.Settings.USE_PIN, true);
                            mPreferences.putBoolean(Constants.Settings.REGISTRATION_COMPLETED, false);
                            mPreferences.commit();
                            SessionManager.INSTANCE.showRegistrationActivity();
                        }
                    })
                    .show();
        }
    }

    public void setCurrentItem(SettingMenuItem item) {
        mCurrentItem = item;
        syncCurrentItemInAdapter();
    }

    private void syncCurrentItemInAdapter() {
        // The guard covers calls made before onCreate has built the adapter; the item stays in
        // mCurrentItem until the later sync.
        if (mAdapter != null) {
            mAdapter.setCurrentItem(mCurrentItem);
        }
    }

}
