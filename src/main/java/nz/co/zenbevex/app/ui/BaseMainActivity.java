/*
 * Shows the terms and conditions in a dialog the first time a main activity is created after the
 * flag is unset, then records that they have been shown so later launches skip the dialog.
 */
package nz.co.zenbevex.app.ui;

import android.os.Bundle;

import nz.co.zenbevex.app.R;
import nz.co.zenbevex.app.infrastructure.callbacks.IAccountsListCallback;
import nz.co.zenbevex.app.infrastructure.callbacks.ITransferOptionsCallback;
import nz.co.zenbevex.app.infrastructure.helpers.IOFileHelper;
import nz.co.zenbevex.app.infrastructure.helpers.PreferencesHelper;
import nz.co.zenbevex.app.shared.Constants;
import nz.co.zenbevex.app.ui.base.BaseActivity;
import nz.co.zenbevex.app.ui.dialogs.AlertDialogFragment;

/**
 * Super class for a Main Activity.
 * 
 */
public abstract class BaseMainActivity extends BaseActivity implements IAccountsListCallback, ITransferOptionsCallback {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// check if the terms and conditions should be shown
		final PreferencesHelper helper = PreferencesHelper.createInstance(this);

		// Defaults to true, so a fresh install with no stored flag shows the dialog.
		if (helper.getBoolean(Constants.Settings.SHOULD_SHOW_TNC, true)) {

			// read from file
			String tncContent = IOFileHelper.INSTANCE.readFromFile(Constants.TNC_FILE);

			// The text comes from the file that SplashScreenActivity writes under
			// Constants.TNC_FILE from the API response.
			AlertDialogFragment alertFragment = AlertDialogFragment.newInstance(getString(R.string.terms_menu_title),
					tncContent, true);
			alertFragment.show(getSupportFragmentManager(), "terms");

			// Save TNC shown flag and persist immediately
			helper.putBoolean(Constants.Settings.SHOULD_SHOW_TNC, false, true);

		}

	}

}
