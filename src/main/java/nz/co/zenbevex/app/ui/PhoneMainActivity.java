/*
 * Hosts the phone main screen: a navigation drawer whose selections swap the fragment in the
 * container, plus the options menu and the launches for accounts and transfer options. A drawer
 * selection calls switchContent, which commits a new fragment and stores its title. The title
 * reaches the action bar only when the options menu is next built, and onResume forces that
 * rebuild through invalidateOptionsMenu on API 11 and later.
 */
package nz.co.zenbevex.app.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import nz.co.zenbevex.app.R;
import nz.co.zenbevex.app.infrastructure.models.Account;
import nz.co.zenbevex.app.infrastructure.session.SessionManager;
import nz.co.zenbevex.app.shared.SlideMenuItem;
import nz.co.zenbevex.app.ui.accounts.AccountsListFragment;
import nz.co.zenbevex.app.ui.accounts.TransactionsListActivity;
import nz.co.zenbevex.app.ui.settings.ContactUsFragment;
import nz.co.zenbevex.app.ui.settings.SettingsFragment;
import nz.co.zenbevex.app.ui.settings.TermsFragment;
import nz.co.zenbevex.app.ui.transfer.TransferOptionsFragment;
import nz.co.zenbevex.app.ui.transfer.anyone.PayAnyoneActivity;
import nz.co.zenbevex.app.ui.transfer.automatic.AutomaticPaymentActivity;
import nz.co.zenbevex.app.ui.transfer.internal.InternalTransferActivity;
import nz.co.zenbevex.app.ui.transfer.payee.SavedPayeeListActivity;

/**
 * Activity that represents the main page of the app
 * 
 */
public class PhoneMainActivity extends BaseMainActivity implements NavigationFragment.NavigationCallbacks {

    /**
     * Fragment managing the behaviors, interactions and presentation of the
     * navigation drawer.
     */
    private NavigationFragment mNavigationDrawerFragment;

    /**
     * Used to store the last screen title. For use in {@link #restoreActionBar()}
     * .
     */
    private CharSequence mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // The drawer fragment comes from the layout inflated above, so setContentView must run
        // first or this lookup finds nothing.
        mNavigationDrawerFragment = (NavigationFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));

    }

    @Override
    public void onNavigationDrawerItemSelected(SlideMenuItem menuItem) {
        // update the main content by replacing fragments
        switchContent(menuItem);

    }

    /**
     * Restores ActionBar.
     */
    public void restoreActionBar() {

        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        boolean value = true;

        // With the drawer closed, the main menu and the stored title are shown; while the drawer
        // is open, or before the drawer fragment exists, the base class builds the menu instead.
        if (mNavigationDrawerFragment != null && !mNavigationDrawerFragment.isDrawerOpen()) {
            getMenuInflater().inflate(R.menu.main, menu);
            restoreActionBar();
        } else {
            value = super.onCreateOptionsMenu(menu);
        }

        return value;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean value = true;

        switch (id) {

        // Sign-out hands over to showRegistrationScreen with TerminateReason.NONE.
        case R.id.action_sign_out:
            // sign out user
            showRegistrationScreen(SessionManager.TerminateReason.NONE);
            break;

        default:
            // Unhandled items go to the base class, and its result is returned.
            value = super.onOptionsItemSelected(item);
        }

        return value;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // invalidateOptionsMenu exists from API 11, so older versions skip it here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            invalidateOptionsMenu();
        }

    }

    /**
     * Switches content.
     * 
     * 
     * @param content
     */
    public void switchContent(SlideMenuItem content) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        Fragment fragment;
        switch (content) {

        case ACCOUNTS:
            fragment = new AccountsListFragment();
            break;

        case PAY_TRANSFER:
            fragment = new TransferOptionsFragment();
            break;

        case SETTINGS:
            fragment = new SettingsFragment();
            break;

        case TERMS:
            fragment = new TermsFragment();
            break;
            
        case CONTACT_US:
        	fragment = new ContactUsFragment();
        	break;

        // MESSAGES, LOCATIONS and DIVIDER have no fragment here, so selecting them returns without
        // changing the content or the title.
        default:
            return;
        }

        fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();

        // The title is resolved after the commit; for ACCOUNTS and PAY_TRANSFER it is whatever
        // text was set on the enum, which may be null.
        mTitle = content.getText(this);
    }


    @Override
    public void onAccountClicked(Account account) {
        Intent intent = new Intent(this, TransactionsListActivity.class);
        // The selected Account goes in as an extra under TransactionsListActivity.EXTRA_ACCOUNT
        // for the next screen to read.
        intent.putExtra(TransactionsListActivity.EXTRA_ACCOUNT, account);
        startActivity(intent);
    }


	@Override
	public void onTransferOptionClicked(View view) {
		Intent intent = null;
		
		switch(view.getId()){
			case R.id.tr_opts_between_accounts:
				intent = new Intent(this, InternalTransferActivity.class);
				break;
			case R.id.tr_opts_pay_anyone:
				intent = new Intent(this, PayAnyoneActivity.class);
				break;
			case R.id.tr_opts_automatic_payment:
				intent = new Intent(this, AutomaticPaymentActivity.class);
				break;
			case R.id.tr_opts_save_payee:
				intent = new Intent(this, SavedPayeeListActivity.class);
				break;
		}
		
		// Views with any other id leave intent null, so nothing is started.
		if (intent != null){
			startActivity(intent);
		}
		
	}

}
