/*
 * Hosts the saved payee list either as a picker that returns the chosen payee to its caller or as
 * a browser that opens payee details and the add-payee screen. The EXTRA_AS_PICKER flag from the
 * launching intent picks the title and is passed on, with the rest of the extras, to the list
 * fragment. The fragment reports taps and add requests through the callback methods here. Any
 * child activity that finishes with RESULT_OK makes the list reload.
 */
package nz.co.zenbevex.app.ui.transfer.payee;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.FrameLayout;

import nz.co.zenbevex.app.R;
import nz.co.zenbevex.app.infrastructure.LogUtils;
import nz.co.zenbevex.app.infrastructure.callbacks.ISavedPayeesListCallback;
import nz.co.zenbevex.app.infrastructure.models.PayeeDetails;
import nz.co.zenbevex.app.shared.ApplicationSharedData;
import nz.co.zenbevex.app.shared.Constants;
import nz.co.zenbevex.app.ui.base.BaseActivity;
import nz.co.zenbevex.app.ui.base.BaseFragment;

public class SavedPayeeListActivity extends BaseActivity implements ISavedPayeesListCallback {

	/**
	 * Same key as the fragment's, so the intent extras can be handed to the fragment unchanged and
	 * both read the same flag.
	 */
	public static final String EXTRA_AS_PICKER = SavedPayeesListFragment.EXTRA_AS_PICKER;
	public static final String EXTRA_PAYEE = LogUtils.makeExtraName(SavedPayeeListActivity.class, "EXTRA_PAYEE");

	private boolean mAsPicker = false;
	private SavedPayeesListFragment mPayeesListFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			// Defaults to false, so an intent without the flag opens the browsing mode.
			mAsPicker = bundle.getBoolean(EXTRA_AS_PICKER, mAsPicker);
		} // if

		ActionBar ab = getSupportActionBar();
		ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle(mAsPicker ? getString(R.string.pick_payee_title) : ApplicationSharedData.INSTANCE.getMenuDescription(Constants.Menu.PAYEES));

		// The fragment container is built in code and given the id that the replace transaction
		// below targets.
		FrameLayout fl = new FrameLayout(this);
		fl.setId(R.id.content);
		setContentView(fl);

		mPayeesListFragment = SavedPayeesListFragment.newInstance(bundle);
		getSupportFragmentManager().beginTransaction().replace(R.id.content, mPayeesListFragment).commit();
	}  // onCreate()

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return (true);
			default:
				return (super.onOptionsItemSelected(item));
		} // switch
	}  // onOptionsItemSelected()

	@Override
	public void onPayeeAdd(BaseFragment fragment) {
		Intent i = new Intent(this, AddPayeeActivity.class);
		startActivityForResult(i, 0);
	} // onPayeeAdd()

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Activity.RESULT_OK == resultCode && null != mPayeesListFragment) {
			mPayeesListFragment.refresh();
		} // if
	} // onActivityResult()

	@Override
	public void onPayeeClicked(BaseFragment fragment, PayeeDetails payeeDetails, boolean asPicker) {
		if (asPicker) {
			// The launching intent is reused as the result, so the caller gets back its own extras
			// plus the chosen payee under EXTRA_PAYEE.
			Intent intent = getIntent();
			intent.putExtra(SavedPayeeListActivity.EXTRA_PAYEE, payeeDetails);
			setResult(Activity.RESULT_OK, intent);
			finish();
		} else {
			// show details
			Intent intent = new Intent(this, PayeeDetailsActivity.class);
			intent.putExtra(PayeeDetailsActivity.EXTRA_PAYEE_DETAILS, payeeDetails);
			startActivityForResult(intent, 0);
		} // if
	} // onPayeeClicked()

} // SavedPayeeListActivity{}
