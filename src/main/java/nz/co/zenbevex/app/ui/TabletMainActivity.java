/*
 * Tablet main screen that shows one action-bar tab per enabled section and passes the events its
 * child fragments raise to the host fragment that owns each section. onCreate sets a bare
 * FrameLayout with id R.id.content as the whole content view and then builds the tabs; each tab
 * gets a TabListener with the section's menu id and the host class from sFragmentMap. Account and
 * transaction events go to AccountsHostFragment, transfer and saved-payee events to
 * TransfersHostFragment, and setting clicks to SettingsHostFragment, each looked up at the moment
 * the event arrives.
 */
package nz.co.zenbevex.app.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nz.co.zenbevex.app.R;
import nz.co.zenbevex.app.infrastructure.callbacks.ISavedPayeeCallback;
import nz.co.zenbevex.app.infrastructure.callbacks.ISavedPayeesListCallback;
import nz.co.zenbevex.app.infrastructure.callbacks.ISettingsCallback;
import nz.co.zenbevex.app.infrastructure.callbacks.ITransactionsListCallback;
import nz.co.zenbevex.app.infrastructure.callbacks.ITransferOperationCallback;
import nz.co.zenbevex.app.infrastructure.helpers.FragmentHelper;
import nz.co.zenbevex.app.infrastructure.listeners.TabListener;
import nz.co.zenbevex.app.infrastructure.models.Account;
import nz.co.zenbevex.app.infrastructure.models.ErrorData;
import nz.co.zenbevex.app.infrastructure.models.PayeeDetails;
import nz.co.zenbevex.app.infrastructure.models.TransactionData;
import nz.co.zenbevex.app.infrastructure.session.SessionManager;
import nz.co.zenbevex.app.shared.ApplicationSharedData;
import nz.co.zenbevex.app.shared.SlideMenuItem;
import nz.co.zenbevex.app.ui.accounts.AccountsHostFragment;
import nz.co.zenbevex.app.ui.base.BaseFragment;
import nz.co.zenbevex.app.ui.dialogs.AlertDialogFragment;
import nz.co.zenbevex.app.ui.settings.SettingMenuItem;
import nz.co.zenbevex.app.ui.settings.SettingsHostFragment;
import nz.co.zenbevex.app.ui.transfer.TransfersHostFragment;

public class TabletMainActivity extends BaseMainActivity implements ITransactionsListCallback,
		ITransferOperationCallback, AlertDialogFragment.AlertDialogListener,
		ISavedPayeesListCallback, ISavedPayeeCallback, ISettingsCallback {
	/**
	 * Candidate tabs in display order: setUpActionBarTabs walks this list, so ACCOUNTS,
	 * PAY_TRANSFER and SETTINGS appear in that order, minus any that shared data reports as
	 * disabled.
	 */
	private final static List<SlideMenuItem> sAvailableMenuItems = new ArrayList<SlideMenuItem>();
	static
	{
		sAvailableMenuItems.add(SlideMenuItem.ACCOUNTS);
		sAvailableMenuItems.add(SlideMenuItem.PAY_TRANSFER);
		sAvailableMenuItems.add(SlideMenuItem.SETTINGS);
	}

	/**
	 * Host fragment class for each tab item; each item in sAvailableMenuItems has an entry here,
	 * and an item added to that list without one would hand its TabListener a null class from get.
	 */
	private final static Map<SlideMenuItem, Class<? extends Fragment>> sFragmentMap =
			new HashMap<SlideMenuItem, Class<? extends Fragment>>();
	static
	{
		sFragmentMap.put(SlideMenuItem.ACCOUNTS, AccountsHostFragment.class);
		sFragmentMap.put(SlideMenuItem.PAY_TRANSFER, TransfersHostFragment.class);
		sFragmentMap.put(SlideMenuItem.SETTINGS, SettingsHostFragment.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The container is built in code and given the id R.id.content, which is the id
		// onPositiveButtonClick uses to find the fragment currently shown.
		FrameLayout frameLayout = new FrameLayout(this);
		frameLayout.setId(R.id.content);

		setContentView(frameLayout);
		setUpActionBarTabs();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Sign-out is the only item handled here: it opens the inherited registration screen with
		// TerminateReason.NONE and reports the item consumed, while every other id falls through
		// to the superclass result.
		boolean result = false;
		int id = item.getItemId();
		switch (id) {
			case R.id.action_sign_out:
				showRegistrationScreen(SessionManager.TerminateReason.NONE);
				result = true;
				break;

			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	/**
	 * A tab is added only when ApplicationSharedData marks the item's menu id enabled, so with one
	 * section disabled the bar shows two tabs. A mutable item takes its label from the description
	 * stored in shared data under its menu id, and a fixed item takes it from its own getText;
	 * each tab's tag is the SlideMenuItem itself.
	 */
	private void setUpActionBarTabs() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		for (SlideMenuItem menuItem : sAvailableMenuItems) {
			String menuId = menuItem.getMenuId();
			if (ApplicationSharedData.INSTANCE.isMenuEnabled(menuId)) {
				ActionBar.Tab tab = actionBar.newTab().setTag(menuItem)
						.setText("  " + (menuItem.isMutable() ?
								ApplicationSharedData.INSTANCE.getMenuDescription(menuId) :
								menuItem.getText(this))).setIcon(menuItem.getTabIconId())
						.setTabListener(
								new TabListener<>(this, menuItem.getMenuId(),
										sFragmentMap.get(menuItem)));
				actionBar.addTab(tab);
			}
		}
	}

	/**
	 * Passes this activity's support fragment manager to FragmentHelper; the handlers below treat
	 * a null result as no host and drop the event.
	 */
	private <T extends Fragment> T getFragment(Class<T> key) {
		return FragmentHelper.getFragment(getSupportFragmentManager(), key);
	}

	// region AccountsListFragment events
	@Override
	public void onAccountClicked(Account account) {
		// Account and transaction clicks reach AccountsHostFragment only while the lookup finds
		// it; otherwise the click is ignored without error.
		AccountsHostFragment host = getFragment(AccountsHostFragment.class);
		if (host != null) {
			host.onAccountClicked(account);
		}
	}
	// endregion

	// region TransactionsListFragment events
	@Override
	public void onTransactionClicked(ArrayList<TransactionData> transactions, int position) {
		AccountsHostFragment host = getFragment(AccountsHostFragment.class);
		if (host != null) {
			host.onTransactionClicked(transactions, position);
		}
	}
	// endregion

	// region Transfer Events

	@Override
	public void onTransferOptionClicked(View v) {
		// Each transfer and saved-payee handler follows this pattern: look up
		// TransfersHostFragment at call time, forward the arguments unchanged, and do nothing when
		// the lookup returns null.
		TransfersHostFragment host = getFragment(TransfersHostFragment.class);
		if (host != null) {
			host.onTransferOptionClicked(v);
		}
	}

	@Override
	public void onTransferChoosePayee(BaseFragment caller) {
		TransfersHostFragment host = getFragment(TransfersHostFragment.class);
		if (host != null) {
			host.onTransferChoosePayee(caller);
		}
	}

	@Override
	public void onTransferShowConfirmScreen(BaseFragment caller, Bundle args) {
		TransfersHostFragment host = getFragment(TransfersHostFragment.class);
		if (host != null) {
			host.onTransferShowConfirmScreen(caller, args);
		}
	}

	@Override
	public void onTransferSuccess(BaseFragment caller) {
		TransfersHostFragment host = getFragment(TransfersHostFragment.class);
		if (host != null) {
			host.onTransferSuccess(caller);
		}
	}

	@Override
	public void onTransferFailure(BaseFragment caller, Collection<ErrorData> errors) {
		TransfersHostFragment host = getFragment(TransfersHostFragment.class);
		if (host != null) {
			host.onTransferFailure(caller, errors);
		}
	}

	@Override
	public void onPositiveButtonClick(String tag) {
		// The dialog result goes to whatever fragment is in R.id.content, not to a host found by
		// class, and only if that fragment itself implements AlertDialogListener; otherwise the
		// tag is ignored.
		Fragment dialogOwner = getSupportFragmentManager().findFragmentById(R.id.content);
		if (dialogOwner instanceof AlertDialogFragment.AlertDialogListener) {
			((AlertDialogFragment.AlertDialogListener) dialogOwner).onPositiveButtonClick(tag);
		}
	}

	// endregion

	// region Saved Payees Events

	@Override
	public void onPayeeAdd(BaseFragment caller) {
		TransfersHostFragment host = getFragment(TransfersHostFragment.class);
		if (host != null) {
			host.onPayeeAdd(caller);
		}
	}

	@Override
	public void onPayeeClicked(BaseFragment caller, PayeeDetails payee, boolean initTransfer) {
		TransfersHostFragment host = getFragment(TransfersHostFragment.class);
		if (host != null) {
			host.onPayeeClicked(caller, payee, initTransfer);
		}
	}

	@Override
	public void onAddPayeeConfirm(BaseFragment caller, Bundle args) {
		TransfersHostFragment host = getFragment(TransfersHostFragment.class);
		if (host != null) {
			host.onAddPayeeConfirm(caller, args);
		}
	}

	@Override
	public void onAddPayeeSuccess(BaseFragment caller) {
		TransfersHostFragment host = getFragment(TransfersHostFragment.class);
		if (host != null) {
			host.onAddPayeeSuccess(caller);
		}
	}

	@Override
	public void onAddPayeeFailure(BaseFragment caller, Collection<ErrorData> errors) {
		TransfersHostFragment host = getFragment(TransfersHostFragment.class);
		if (host != null) {
			host.onAddPayeeFailure(caller, errors);
		}
	}

	@Override
	public void onAddPayeeCancel(BaseFragment caller) {
		TransfersHostFragment host = getFragment(TransfersHostFragment.class);
		if (host != null) {
			host.onAddPayeeCancel(caller);
		}
	}

	@Override
	public void onSavedPayeeDeleted(BaseFragment caller, PayeeDetails payeeDetails) {
		TransfersHostFragment host = getFragment(TransfersHostFragment.class);
		if (host != null) {
			host.onSavedPayeeDeleted(caller, payeeDetails);
		}
	}

	// endregion

	// region Settings Events

	@Override
	public boolean onSettingItemClicked(BaseFragment caller, SettingMenuItem settingMenuItem) {
		// Returns the host's own answer when SettingsHostFragment is found; without it the click
		// is reported as not handled.
		SettingsHostFragment host = getFragment(SettingsHostFragment.class);
		if (host != null) {
			return host.onSettingItemClicked(caller, settingMenuItem);
		}
		return false;
	}

	// endregion
}
