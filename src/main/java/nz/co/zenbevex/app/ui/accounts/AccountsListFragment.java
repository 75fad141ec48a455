/*
 * Account list pane that fetches accounts through a loader, shows a spinner until they arrive,
 * then crossfades to the list and reports taps to an IAccountsListCallback. onCreate builds the
 * adapter and starts the loader, the inflated view attaches that adapter, and onLoadFinished fills
 * it. On a tablet the list then switches to single choice and selects the first account, so the
 * details pane has something to show.
 */
package nz.co.zenbevex.app.ui.accounts;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import nz.co.zenbevex.app.R;
import nz.co.zenbevex.app.infrastructure.adapters.AccountsListAdapter;
import nz.co.zenbevex.app.infrastructure.callbacks.IAccountsListCallback;
import nz.co.zenbevex.app.infrastructure.communication.ServicesFactory;
import nz.co.zenbevex.app.infrastructure.helpers.UiHelper;
import nz.co.zenbevex.app.infrastructure.loaders.AccountsListLoader;
import nz.co.zenbevex.app.infrastructure.models.Account;
import nz.co.zenbevex.app.infrastructure.models.AccountsDataResponse;
import nz.co.zenbevex.app.ui.base.BaseFragment;

public class AccountsListFragment extends BaseFragment
		implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<AccountsDataResponse> {
	private AccountsListAdapter mAdapter;
	private ListView mListView;
	private View mLoadingView;

	private IAccountsListCallback mCallback;

	private int mShortAnimationDuration;

	/**
	 * No-op callback used whenever the activity supplies none, so mCallback is never null and taps
	 * before onAttach or after onDetach are dropped.
	 */
	private static final IAccountsListCallback StubCallback = new IAccountsListCallback() {
		@Override public void onAccountClicked(Account account) {}
	};

	public AccountsListFragment() {
		mCallback = StubCallback;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mShortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
		// init runs here, ahead of view inflation, so mAdapter already exists when wireControls
		// attaches it to the ListView.
		init();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof IAccountsListCallback) {
			mCallback = (IAccountsListCallback) activity;
		}
	}

	@Override
	public void onDetach() {
		mCallback = StubCallback;
		super.onDetach();
	}

	@Override
	protected void onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_accounts_list, container, true);
		wireControls(view, savedInstanceState);
	}

	private void wireControls(View v, Bundle savedInstance) {
		mLoadingView = v.findViewById(R.id.loading_spinner);
		mListView = (ListView) v.findViewById(android.R.id.list);
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(mAdapter);
	}

	private void init() {
		mAdapter = new AccountsListAdapter(getActivity());
		// restartLoader with id 0 drops any earlier load under that id and starts a fresh one each
		// time the fragment is created.
		getLoaderManager().restartLoader(0, null, this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Account account = mAdapter.getItem(position);
		mCallback.onAccountClicked(account);

		// The row is highlighted only in single-choice mode, which configureList turns on for
		// tablets; otherwise the tap is just reported.
		if (mListView.getChoiceMode() == ListView.CHOICE_MODE_SINGLE) {
			mListView.setSelection(position);
			mAdapter.setSelectedAccount(account);
		}
	}

	private void buildList(AccountsDataResponse result) {
		mAdapter.setItems(result.getAccounts());
		showList(true);
	}

	private void showList(boolean animate) {
		if (animate) {
			UiHelper.crossfade(mListView, mLoadingView, mShortAnimationDuration);
		}
		else {
			mLoadingView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public Loader<AccountsDataResponse> onCreateLoader(int id, Bundle bundle) {
		// Without an authorized session the header stays null and the loader is built without one.
		String authHeader = null;
		if (getController().isAuthorized()) {
			authHeader = getController().getLoginInfo().getAuthHeaderValue();
		}

		return new AccountsListLoader(
				getActivity(),
				AccountsListLoader.Direction.NONE,
				authHeader,
				ServicesFactory.INSTANCE.getRequestQueue(),
				getOnErrorsListener());
	}

	@Override
	public void onLoadFinished(Loader<AccountsDataResponse> loader, AccountsDataResponse result) {
		// If building the list throws, for example on a null result, the spinner is hidden and no
		// items are shown; the tablet setup below still runs in both cases.
		try {
			buildList(result);
		} catch (Exception ex) {
			ex.printStackTrace();
			mLoadingView.setVisibility(View.GONE);
		}

		Context context = getActivity();
		if (context != null && isTablet()) {
			configureList();
		}
	}

	@Override
	public void onLoaderReset(Loader<AccountsDataResponse> loader) {
		mAdapter.setItems(null);
	}

	/**
	 * Single choice plus a synthetic click on position 0 with a null view: with three accounts the
	 * first is highlighted and passed to the callback, so the details pane opens on it; an empty
	 * list gets no selection.
	 */
	private void configureList() {
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		if (mAdapter.getCount() > 0) {
			onItemClick(mListView, null, 0, 0);
		}
	}
}
