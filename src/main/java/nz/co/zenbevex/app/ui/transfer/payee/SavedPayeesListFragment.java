/*
 * Lists the user's saved payees from a loader, with a text filter, and either reports a tapped
 * payee to the host or, outside picker mode, lets the user swipe a payee away with undo. A swipe
 * removes the row at once, but the DELETE request is sent only when the undo chance ends,
 * including when onStop discards pending undos. The loader is created in onCreate through init and
 * restarted by refresh; its result fills the adapter, and the adapter's load listener is what
 * attaches the empty view. Host interaction goes through an ISavedPayeesListCallback that falls
 * back to a do-nothing stub whenever no suitable activity is attached.
 */
package nz.co.zenbevex.app.ui.transfer.payee;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.timroes.android.listview.EnhancedListView;

import nz.co.zenbevex.app.R;
import nz.co.zenbevex.app.infrastructure.LogUtils;
import nz.co.zenbevex.app.infrastructure.adapters.PayeesAdapter;
import nz.co.zenbevex.app.infrastructure.callbacks.ISavedPayeesListCallback;
import nz.co.zenbevex.app.infrastructure.communication.ApiUrlBuilder;
import nz.co.zenbevex.app.infrastructure.communication.ServicesFactory;
import nz.co.zenbevex.app.infrastructure.helpers.ErrorsHelper;
import nz.co.zenbevex.app.infrastructure.helpers.InputHelper;
import nz.co.zenbevex.app.infrastructure.helpers.UiHelper;
import nz.co.zenbevex.app.infrastructure.loaders.PayeesLoader;
import nz.co.zenbevex.app.infrastructure.models.PayeeDetails;
import nz.co.zenbevex.app.infrastructure.models.PayeeDetailsListResponseData;
import nz.co.zenbevex.app.shared.ApplicationSharedData;
import nz.co.zenbevex.app.shared.Constants;
import nz.co.zenbevex.app.ui.base.BaseFragment;
import nz.co.belrirex.communication.NetworkCommunicator;
import nz.co.belrirex.communication.NetworkError;
import nz.co.belrirex.communication.NetworkRequest;
import nz.co.belrirex.communication.NetworkRequestParams;
import nz.co.belrirex.communication.NetworkResponseParams;
import nz.co.belrirex.communication.OnNetworkResponseListener;

public class SavedPayeesListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<PayeeDetailsListResponseData>, AdapterView.OnItemClickListener, View.OnClickListener, PayeesAdapter.OnPayeesListLoadListener {

	/**
	 * Passed to the list's setUndoHideDelay when swipe-to-dismiss is enabled.
	 */
	private static final int UNDO_HIDE_DELAY = 3000;

	public static final String EXTRA_AS_PICKER = LogUtils.makeExtraName(SavedPayeesListFragment.class, "EXTRA_AS_PICKER");

	/**
	 * Do-nothing callback used while detached or when the activity does not implement the
	 * interface, so mCallback is never null.
	 */
	private static final ISavedPayeesListCallback StubCallback = new ISavedPayeesListCallback() {
		@Override
		public void onPayeeAdd(BaseFragment fragment) {
		}

		@Override
		public void onPayeeClicked(BaseFragment fragment, PayeeDetails payeeDetails, boolean asPicker) {
		}
	};

	private ISavedPayeesListCallback mCallback = StubCallback;
	private boolean mAsPicker;

	private View mSearchTextClearView;
	private TextView mSearchTextView;
	private View mSearchContent;
	private EnhancedListView mListView;
	private PayeesAdapter mAdapter;
	private View mEmptyView;
	private View mLoadingView;
	private int mShortAnimationDuration;

	public static SavedPayeesListFragment newInstance(Bundle bundle) {
		SavedPayeesListFragment fragment = new SavedPayeesListFragment();
		if (null != bundle) {
			fragment.setArguments(bundle);
		} // if
		return (fragment);
	}  // newInstance()

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (null != bundle) {
			mAsPicker = bundle.getBoolean(EXTRA_AS_PICKER, false);
		} // if

		// Kept for the crossfade in showList.
		mShortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);

		setHasOptionsMenu(!isTablet());
		// Runs in onCreate so the adapter exists before wireControls sets it on the list.
		init();
	} // onCreate()

	@Override
	protected void onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v;
		// The picker layout is used only for a tablet in picker mode; every other case, phones
		// included, uses the normal list layout.
		if (isTablet() && mAsPicker) {
			v = inflater.inflate(R.layout.fragment_payees_list_picker, container, true);
		} else {
			v = inflater.inflate(R.layout.fragment_payees_list, container, true);
		} // if
		wireControls(v, savedInstanceState);
	} // onInflateView()

	@Override
	public void onShow(DialogInterface dialog) {
		super.onShow(dialog);
		// Above API 15 the dialog window is stretched to full height by copying its current
		// attributes and changing only the height.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
			wmlp.copyFrom(getDialog().getWindow().getAttributes());
			wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;
			getDialog().getWindow().setAttributes(wmlp);
		}
	} // onShow()

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// An activity that does not implement the callback leaves the stub in place, so taps and
		// add requests are ignored.
		if (activity instanceof ISavedPayeesListCallback) {
			mCallback = (ISavedPayeesListCallback) activity;
		} // if
	} // onAttach()

	@Override
	public void onDetach() {
		mCallback = StubCallback;
		super.onDetach();
	} // onDetach()

	private void init() {
		// Per-row payee actions appear only on tablets in browsing mode; in picker mode rows only
		// select.
		boolean showPayeeActions = isTablet() && !mAsPicker;

		mAdapter = new PayeesAdapter(getActivity(), showPayeeActions);
		mAdapter.setLoadListener(this);
		// Loader id 0 is shared with refresh, which restarts the same loader to fetch the list
		// again.
		getLoaderManager().restartLoader(0, null, this);
	}  // init()

	private EnhancedListView.OnDismissCallback mDismissCallback = new EnhancedListView.OnDismissCallback() {
		@SuppressWarnings("SuspiciousMethodCalls")
		@Override
		public EnhancedListView.Undoable onDismiss(EnhancedListView enhancedListView, final int position) {
			// The item is read before it is removed, so undo can put the same object back at the
			// same position, for example back at index 2 after a swipe at index 2.
			final PayeeDetails deletedItem = mAdapter.getItem(position);
			mAdapter.remove(position);

			return new EnhancedListView.Undoable() {
				@Override
				public void undo() {
					mAdapter.insert(position, deletedItem);
				}

				@Override
				public String getTitle() {
					return "Deleted '" + deletedItem.getPayeeDescription() + "'";
				}

				@Override
				public void discard() {
					// Only here is the payee deleted on the server; until the undo chance ends the
					// removal is local to the adapter.
					onDeletePayee(deletedItem);
				}
			};
		}
	}; // OnDismissCallback()

	private TextWatcher mSearchTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable editable) {
			mAdapter.getFilter().filter(editable);
			// The clear button shows only while there is text, so clearing the field also hides it
			// through this watcher.
			mSearchTextClearView.setVisibility(editable.length() > 0 ? View.VISIBLE : View.GONE);
		}
	}; // TextWatcher()

	private void wireControls(View v, Bundle savedInstanceState) {
		mLoadingView = v.findViewById(R.id.loading_spinner);
		mEmptyView = v.findViewById(R.id.list_empty_view);
		// Kept invisible and attached to the list only after the adapter reports a load, so the
		// empty message does not show before data arrives.
		mEmptyView.setVisibility(View.INVISIBLE);

		mListView = (EnhancedListView) v.findViewById(R.id.list);
		mListView.setOnItemClickListener(this);
		// Swipe-to-dismiss is set up only in browsing mode, so a picker can never delete payees.
		if (!mAsPicker) {
			mListView.setSwipeDirection(EnhancedListView.SwipeDirection.START);
			mListView.setDismissCallback(mDismissCallback);
			mListView.setRequireTouchBeforeDismiss(false);
			mListView.setUndoHideDelay(UNDO_HIDE_DELAY);
			mListView.enableSwipeToDismiss();
			mListView.setSwipingLayout(R.id.swipe_layout);
		} // if
		mListView.setAdapter(mAdapter);

		mSearchContent = v.findViewById(R.id.search_content);
		mSearchContent.setVisibility(View.GONE);
		mSearchTextClearView = v.findViewById(R.id.search_text_clear);
		mSearchTextClearView.setOnClickListener(this);
		mSearchTextClearView.setVisibility(View.GONE);

		mSearchTextView = (TextView) v.findViewById(R.id.search_text);
		mSearchTextView.addTextChangedListener(mSearchTextWatcher);

		// Tablet layouts differ between picker and browsing mode, so every optional control is
		// null-checked before use.
		if (isTablet()) {
			View button = v.findViewById(R.id.action_close);
			if (null != button) {
				button.setOnClickListener(this);
			} // if
			button = v.findViewById(R.id.action_add);
			if (null != button) {
				button.setOnClickListener(this);
			} // if

			TextView titleView = (TextView) v.findViewById(R.id.title);
			if (null != titleView) {
				titleView.setText(mAsPicker ? getString(R.string.pick_payee_title) : ApplicationSharedData.INSTANCE.getMenuDescription(Constants.Menu.PAYEES));
			} // if
			if (mAsPicker) {
				View titleBar = v.findViewById(R.id.tablet_action_bar);
				if (null != titleBar) {
					titleBar.setVisibility(View.GONE);
				} // if
			} // if

			button = v.findViewById(R.id.search);
			if (null != button) {
				button.setOnClickListener(this);
			} // if

			button = v.findViewById(R.id.action_search);
			if (null != button) {
				button.setOnClickListener(this);
			} // if
		} // if

		// Above API 10 the root animates its layout changes, such as the search bar showing or
		// hiding.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			LinearLayout root = (LinearLayout)v.findViewById(R.id.root);
			if (null != root) {
				LayoutTransition transition = new LayoutTransition();
				root.setLayoutTransition(transition);
			} // if
		} // if
	} // wireControls()

	private void showList(boolean animate) {
		// the crossfade is disabled, the list is always shown at once
		if (false) {
			UiHelper.crossfade(mListView, mLoadingView, mShortAnimationDuration);
		} else {
			mLoadingView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		} // if
	}  // showList()

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Picker mode reuses the accounts_details menu instead of the payee list menu with add and
		// search.
		inflater.inflate(mAsPicker ? R.menu.accounts_details : R.menu.payee_list, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}  // onCreateOptionsMenu()

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_add:
				mCallback.onPayeeAdd(this);
				break;
			case R.id.search:
				swapSearchContentVisibility();
				break;
			default:
				return super.onOptionsItemSelected(item);
		} // switch
		return true;
	} // onOptionsItemSelected()

	private void swapSearchContentVisibility() {
		// visible holds the new state: true when the search bar is currently hidden and is about
		// to show.
		boolean visible = mSearchContent.getVisibility() != View.VISIBLE;
		if (!visible) {
			// Clearing before hiding resets the adapter filter through the text watcher, so the
			// full list comes back with the bar.
			mSearchTextView.setText("");
		} //if
		mSearchContent.setVisibility(!visible ? View.GONE : View.VISIBLE);
		if (visible) {
			mSearchTextView.requestFocus();
		} else {
			InputHelper.hideKeyboard(mSearchTextView);
		} // if
	} // swapSearchContentVisibility()

	@Override
	public void onStop() {
		if (null != mListView) {
			// Sends any pending swipe deletion before the screen stops, so a removed payee is not
			// lost without a server request.
			mListView.discardUndo();
		} // if
		super.onStop();
	} // onStop()

	public void refresh() {
		getLoaderManager().restartLoader(0, null, this);
	}  // refresh()

	// -----------------  delete payee  ---------------------------------------

	private void onDeletePayee(PayeeDetails payeeDetails) {
		// When not authorised, no request is sent, even though the row is already gone from the
		// adapter.
		if (getController().isAuthorized()) {
			String authToken = getController().getLoginInfo().getAuthHeaderValue();
			NetworkRequest req = ServicesFactory.createNetworkRequest(NetworkRequestParams.Method.DELETE).addHeader(Constants.HEADER_AUTH, authToken);

			NetworkCommunicator communicator = new NetworkCommunicator(ServicesFactory.INSTANCE.getRequestQueue());
			communicator.executeRequest(ApiUrlBuilder.getPayeeUrl(payeeDetails), req, new OnDeleteResponseListener());
		} // if
	} // onDeletePayee()

	private class OnDeleteResponseListener implements OnNetworkResponseListener<String> {

		@Override
		public void onResponse(String response, NetworkResponseParams responseParams) {
		}  // onResponse()

		@Override
		public void onErrorResponse(NetworkError<String> networkError) {
			getOnErrorsListener().onErrors(ErrorsHelper.getErrors(networkError));
		} // onErrorResponse()

	} //OnDeleteResponseListener

	// -----------------  loader callback  ------------------------------------

	@Override
	public Loader<PayeeDetailsListResponseData> onCreateLoader(int id, Bundle args) {
		Loader<PayeeDetailsListResponseData> loader = null;
		// No loader is built without authorisation; the token and errors listener go into
		// PayeesLoader so load failures reach the same errors listener.
		if (getController().isAuthorized()) {
			String authToken = getController().getLoginInfo().getAuthHeaderValue();
			loader = new PayeesLoader(getActivity(), ApiUrlBuilder.getPayeeListUrl(), authToken, ServicesFactory.INSTANCE.getRequestQueue(), getOnErrorsListener());
		} // if
		return loader;
	}  // onCreateLoader()

	@Override
	public void onLoadFinished(Loader<PayeeDetailsListResponseData> loader, PayeeDetailsListResponseData data) {
		// A null result keeps the current items, but the list is shown either way so the loading
		// spinner goes away.
		if (null != data) {
			mAdapter.setItems(data.getPayeeDetailsList());
		} // if
		showList(true);
	} // onLoadFinished()

	@Override
	public void onLoaderReset(Loader<PayeeDetailsListResponseData> loader) {
	} // onLoaderReset()

	// -----------------  listview callback ------------------------

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		PayeeDetails payeeDetails = mAdapter.getItem(position);
		if (null != payeeDetails) {
			// The picker flag is passed along so the host decides between returning the payee and
			// opening its details.
			mCallback.onPayeeClicked(this, payeeDetails, mAsPicker);
		} // if
	}  // onItemClick()

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.action_close:
				dismiss();
				break;
			case R.id.search:
			case R.id.action_search:
				swapSearchContentVisibility();
				break;
			case R.id.action_add:
				mCallback.onPayeeAdd(this);
				break;
			case R.id.search_text_clear:
				// Setting empty text runs the watcher, which clears the filter and hides this
				// button.
				mSearchTextView.setText("");
				break;
		} // switch
	} // onClick()

	@Override
	public void onPayeeListLoaded() {
		// The adapter can report a load after the fragment is detached, so the empty view is
		// attached only while an activity is present.
		if ((null != getActivity())) {
			mListView.setEmptyView(mEmptyView);
		} // if
	} // onPayeeListLoaded()

} // SavedPayeesListFragment
