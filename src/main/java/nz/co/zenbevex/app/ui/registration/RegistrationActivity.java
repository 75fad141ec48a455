/*
 * Runs sign-in by swapping a login form, a keep-safe question and a PIN fragment inside
 * R.id.content, moving between them as each fragment reports back through its callback interface.
 * The REGISTRATION_COMPLETED and USE_PIN preference flags choose the first screen and the step
 * after each success. mCurrentContent records which screen is shown: switchContent sets it, and
 * onBackStackChanged resets it from the visible fragment's tag, which is always a ContentType
 * name. Once authentication completes, the menu structure is fetched, stored in
 * ApplicationSharedData, and the phone or tablet main activity replaces this one. Inactivity and
 * time-out notices clear login info, rewind the back stack and show a single notice dialog.
 */
package nz.co.zenbevex.app.ui.registration;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.Collection;
import java.util.List;

import nz.co.zenbevex.app.R;
import nz.co.zenbevex.app.infrastructure.LogUtils;
import nz.co.zenbevex.app.infrastructure.communication.ApiUrlBuilder;
import nz.co.zenbevex.app.infrastructure.communication.ServicesFactory;
import nz.co.zenbevex.app.infrastructure.helpers.ErrorsHelper;
import nz.co.zenbevex.app.infrastructure.helpers.PreferencesHelper;
import nz.co.zenbevex.app.infrastructure.models.ErrorData;
import nz.co.zenbevex.app.infrastructure.models.GeneralMobileData;
import nz.co.zenbevex.app.infrastructure.models.LoginInfo;
import nz.co.zenbevex.app.infrastructure.models.LoginResponseData;
import nz.co.zenbevex.app.infrastructure.models.MenuItemData;
import nz.co.zenbevex.app.infrastructure.session.SessionManager;
import nz.co.zenbevex.app.shared.ApplicationSharedData;
import nz.co.zenbevex.app.shared.Constants;
import nz.co.zenbevex.app.shared.LoginErrorCode;
import nz.co.zenbevex.app.ui.PhoneMainActivity;
import nz.co.zenbevex.app.ui.SplashScreenActivity;
import nz.co.zenbevex.app.ui.TabletMainActivity;
import nz.co.zenbevex.app.ui.base.BaseActivity;
import nz.co.zenbevex.app.ui.base.BaseFragment;
import nz.co.zenbevex.app.ui.dialogs.AlertDialogFragment;
import nz.co.belrirex.communication.NetworkCommunicator;
import nz.co.belrirex.communication.NetworkError;
import nz.co.belrirex.communication.NetworkRequest;
import nz.co.belrirex.communication.NetworkRequestParams;
import nz.co.belrirex.communication.NetworkResponseParams;
import nz.co.belrirex.communication.OnNetworkResponseListener;

public class RegistrationActivity extends BaseActivity
        implements LoginFormFragment.ILoginFormCallback, KeepSafeQuestionFragment.IKeepSafeQuestionCallback,
        PinFragment.IPinCallback, AlertDialogFragment.AlertDialogListener {

    /**
     * Each constant's name() is used as the fragment tag and back-stack name in switchContent, and
     * onBackStackChanged turns a tag back into a constant with valueOf, so both must stay in step.
     */
    public enum ContentType {
        LOGIN_FORM, SAFE_QUESTION, PIN_CODE
    }

    public static final String EXTRA_TIME_OUT_REASON = LogUtils.makeExtraName(RegistrationActivity.class, "EXTRA_TIME_OUT_REASON");
    public static final String EXTRA_FORGOT_PIN_FLOW = LogUtils.makeExtraName(RegistrationActivity.class, "EXTRA_FORGOT_PIN_FLOW");
    public static final String EXTRA_CHANGE_PIN_FLOW = LogUtils.makeExtraName(RegistrationActivity.class, "EXTRA_CHANGE_PIN_FLOW");

    private static final String TAG = LogUtils.makeLogTag(RegistrationActivity.class);

    /**
     * Null until the first switchContent, or after a back-stack change that leaves R.id.content
     * empty; switchContent does nothing when asked for the value already held here.
     */
    private ContentType mCurrentContent;
    /**
     * Read from the launch extras; onForgotPin also sets it, which makes the login form a
     * back-stack entry and forces the PIN step after the question.
     */
    private boolean mForgotPinFlow = false;
    private boolean mChangePinFlow = false;

    private PreferencesHelper mPreferences;
    /**
     * Gate for the notice dialog: showTimeOutDialog shows a notice only while this is true and
     * clears it, and the dialog's positive button clears it too.
     */
    private boolean mInactiveNoticeDialogRequired;
    /**
     * Set by onInactivityDetected; processInactivityRequest acts on it only while the activity is
     * in the foreground, so otherwise it waits for the next onStart.
     */
    private boolean mClearLoginInfoRequired;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        mPreferences = PreferencesHelper.createInstance(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Checked only on first creation, so an activity rebuilt from saved state does not
            // show the notice again; the flag must be set before showTimeOutDialog, which tests
            // it.
            if (savedInstanceState == null && extras.containsKey(EXTRA_TIME_OUT_REASON)) {
                SessionManager.TerminateReason reason = (SessionManager.TerminateReason) extras.getSerializable(EXTRA_TIME_OUT_REASON);
                if (reason != SessionManager.TerminateReason.NONE) {
                    mInactiveNoticeDialogRequired = true;
                    showTimeOutDialog(reason);
                }
            }

            // The current field value (false) is the default, so a missing extra leaves the flow
            // off.
            mForgotPinFlow = extras.getBoolean(EXTRA_FORGOT_PIN_FLOW, mForgotPinFlow);
            mChangePinFlow = extras.getBoolean(EXTRA_CHANGE_PIN_FLOW, mChangePinFlow);
        }

        // The PIN screen is first only when both flags are true; for example, registered with
        // USE_PIN false opens the login form.
        showFirstScreen();
    }

    private void showFirstScreen() {
        boolean registered = mPreferences.getBoolean(Constants.Settings.REGISTRATION_COMPLETED, false);
        boolean usePin = mPreferences.getBoolean(Constants.Settings.USE_PIN, false);

        switchContent(registered && usePin ? ContentType.PIN_CODE : ContentType.LOGIN_FORM);
    }

    @Override
    protected void onResume() {
        super.onResume();

        SessionManager.INSTANCE.setBeenInBackground(false);
    }

    // region User

    /**
     * Toggles the main content of the screen by replacing one fragment to another.
     */
    private void switchContent(ContentType content) {
        if (mCurrentContent != content) {
            ContentType previousContent = mCurrentContent;
            mCurrentContent = content;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            Fragment fragment;
            String tag = content.name();
            switch (content) {
                case PIN_CODE:
                    // PIN is stacked (with animation) when a stack already exists or the login
                    // form preceded it; as the very first screen it is a plain replace, so Back
                    // leaves the activity.
                    if (getSupportFragmentManager().getBackStackEntryCount() != 0
                            || previousContent == ContentType.LOGIN_FORM) {
                        setupAnimation(transaction).addToBackStack(tag);
                    }
                    // Change-pin flow wins; otherwise isAuthorized picks UPDATE_PIN (login info
                    // already set by a login or answer) or ENTER_PIN.
                    fragment = PinFragment.newInstance(mChangePinFlow ? PinFragment.PinScreen.CHANGE_PIN
                            : isAuthorized() ? PinFragment.PinScreen.UPDATE_PIN : PinFragment.PinScreen.ENTER_PIN);
                    transaction.replace(R.id.content, fragment, tag);
                    break;

                case SAFE_QUESTION:
                    setupAnimation(transaction).replace(R.id.content, KeepSafeQuestionFragment.newInstance(), tag)
                            .addToBackStack(tag);
                    break;

                case LOGIN_FORM:
                default:
                    // In the forgot-pin flow the login form goes on the back stack, so Back
                    // returns to the PIN screen it was opened from.
                    if (mForgotPinFlow) {
                        setupAnimation(transaction).addToBackStack(tag);
                    }
                    fragment = LoginFormFragment.newInstance(mForgotPinFlow);
                    transaction.replace(R.id.content, fragment, tag);
                    break;
            }
            transaction.commit();
        }
    }

    /**
     * Returns the same transaction for chaining; tablets zoom both ways, while phones slide in
     * from the right and reverse the slide on pop.
     */
    private FragmentTransaction setupAnimation(FragmentTransaction transaction) {
        if (isTablet()) {
            transaction.setCustomAnimations(R.anim.fade_in_zoom, R.anim.fade_out_zoom,
                    R.anim.fade_in_zoom, R.anim.fade_out_zoom);
        } else {
            transaction.setCustomAnimations(R.anim.move_in_from_right, R.anim.move_out_to_left,
                    R.anim.move_in_from_left, R.anim.move_out_to_right);
        }

        return transaction;
    }

    @Override
    public void onSuccessLogin(LoginResponseData response) {
        // Update token data
        if (response != null) {
            // A null response is ignored entirely; otherwise the terms flag and login info are
            // stored before switchContent, which reads isAuthorized to pick the PIN screen.
            mPreferences.putBoolean(Constants.Settings.SHOULD_SHOW_TNC, response.isTermsUpdated(), true);

            setLoginInfo(new LoginInfo(response));

            GeneralMobileData generalData = ApplicationSharedData.INSTANCE.getGeneralData();
            // The flag is a nullable Boolean: only an explicit false skips the question, while
            // null or true shows it. USE_PIN defaults to true here, unlike showFirstScreen.
            if (generalData.getRequireSecurityQuestion() != null
                    && !generalData.getRequireSecurityQuestion()) {
                // login with pin only
                boolean usePin = mPreferences.getBoolean(Constants.Settings.USE_PIN, true);
                if (usePin) { // show enter pin code screen
                    switchContent(ContentType.PIN_CODE);
                } else { // mark auth as completed
                    onAuthenticationCompleted();
                }
            } else { // show Keep Safe Question screen
                switchContent(ContentType.SAFE_QUESTION);
            }
        }
    }

    @Override
    public boolean onFailureAnswer(Collection<ErrorData> errors) {
        // Lockout handling runs before the errors are reported, so the form is already reset; the
        // return value tells the fragment whether a lockout code was handled.
        boolean isProcessed = checkErrors(errors);
        onErrors(errors);
        return isProcessed;
    }

    @Override
    public void onSuccessAnswer() {
        // Completion is skipped in the forgot-pin flow, so the PIN screen follows the answer even
        // when USE_PIN is false.
        boolean usePin = mPreferences.getBoolean(Constants.Settings.USE_PIN, true);
        if (!usePin && !mForgotPinFlow) { // mark auth as completed
            onAuthenticationCompleted();
        } else { // show Pin screen
            switchContent(ContentType.PIN_CODE);
        }
    }

    // endregion User

    // region PIN

    @Override
    public void onSuccessPin(LoginResponseData response) {
        // Even without a response, PIN use is turned on and authentication completes with whatever
        // login info is already set.
        if (response != null) {
            setLoginInfo(new LoginInfo(response));
            mPreferences.putBoolean(Constants.Settings.SHOULD_SHOW_TNC, response.isTermsUpdated(), true);
        }
        mPreferences.putBoolean(Constants.Settings.USE_PIN, true, true);
        onAuthenticationCompleted();
    }

    /**
     * Stops at the first lockout code. Too many user-id or PIN attempts keep registration but drop
     * PIN use, while a disabled user also clears registration. Both clear login info and show the
     * login form. An empty collection returns false.
     */
    private boolean checkErrors(Collection<ErrorData> errors) {
        boolean res = false;
        for (ErrorData errorData : errors) {
            if (LoginErrorCode.USER_ID_ATTEMPTS_MAX.name().equals(errorData.getCode())
                    || LoginErrorCode.PIN_ATTEMPTS_MAX.name().equals(errorData.getCode())) {
                mPreferences.putBoolean(Constants.Settings.REGISTRATION_COMPLETED, true);
                mPreferences.putBoolean(Constants.Settings.USE_PIN, false);
                mPreferences.commit();
                setLoginInfo(null);
                switchContent(ContentType.LOGIN_FORM);
                res = true;
                break;
            } else if (LoginErrorCode.USER_ID_DISABLED.name().equals(errorData.getCode())) {
                mPreferences.putBoolean(Constants.Settings.REGISTRATION_COMPLETED, false);
                mPreferences.putBoolean(Constants.Settings.USE_PIN, false);
                mPreferences.commit();
                setLoginInfo(null);
                switchContent(ContentType.LOGIN_FORM);
                res = true;
                break;
            }
        }
        return res;
    }

    @Override
    public void onFailurePin(List<ErrorData> errors) {
        // The lockout result is not needed here; errors are reported either way.
        checkErrors(errors);
        onErrors(errors);
    }

    @Override
    public void onSkipPin() {
        // Persisting USE_PIN false means the next showFirstScreen opens the login form.
        mPreferences.putBoolean(Constants.Settings.USE_PIN, false, true);
        onAuthenticationCompleted();
    }

    @Override
    public void onForgotPin() {
        // Set before switching so LoginFormFragment.newInstance receives it and the transaction is
        // stacked.
        mForgotPinFlow = true;
        switchContent(ContentType.LOGIN_FORM);
    }

    // endregion PIN

    @Override
    protected void onStart() {
        super.onStart();

        // Handles an inactivity request left pending while in the background; without general data
        // (which onSuccessLogin reads) the splash screen starts over and this activity finishes.
        processInactivityRequest();

        if (ApplicationSharedData.INSTANCE.getGeneralData() == null) {
            startActivity(new Intent(this, SplashScreenActivity.class));
            finish();
        }
    }

    @Override
    protected void onInactivityDetected() {
        LogUtils.LOGE(TAG, "onInactivityDetected");
        mClearLoginInfoRequired = true;
        processInactivityRequest();
    }

    private void processInactivityRequest() {
        mInactiveNoticeDialogRequired = true;
        // When clearing is due: login info is dropped, the stack is popped to its first entry
        // inclusive, the time-out notice (NONE gives the time-out text) is shown, and the timer
        // restarts.
        if (SessionManager.INSTANCE.isActivityOnForeground()) {
            if (mClearLoginInfoRequired) {
                setLoginInfo(null);
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    FragmentManager.BackStackEntry entry = getSupportFragmentManager().getBackStackEntryAt(0);
                    getSupportFragmentManager().popBackStackImmediate(entry.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    showTimeOutDialog(SessionManager.TerminateReason.NONE);
                }
                SessionManager.INSTANCE.resetTimer();
                mClearLoginInfoRequired = false;
            }
        }
    }

    @Override
    public void onPositiveButtonClick(String dialogTag) {
        // Only the "notice" tag used by showTimeOutDialog clears the pending-notice flag.
        if ("notice".equals(dialogTag)) {
            mInactiveNoticeDialogRequired = false;
        }
    }

    @Override
    public void onBackPressed() {
        int entryCount = getSupportFragmentManager().getBackStackEntryCount();
        // Back on the PIN screen pops the whole stack to its root, so login, question, PIN returns
        // to the login form instead of the question.
        if (mCurrentContent == ContentType.PIN_CODE
                && entryCount > 0) {
            FragmentManager.BackStackEntry backStackEntry = getSupportFragmentManager().getBackStackEntryAt(0);
            getSupportFragmentManager().popBackStack(backStackEntry.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onBackStackChanged() {
        super.onBackStackChanged();
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
        if (fragment != null) {
            // A fragment whose tag is not a ContentType name would make valueOf throw, so every
            // fragment in R.id.content must be added by switchContent.
            mCurrentContent = ContentType.valueOf(fragment.getTag());
        } else {
            mCurrentContent = null;
        }
    }

    private void showTimeOutDialog(SessionManager.TerminateReason reason) {
        // EXPIRED selects the session-expired text and any other reason the time-out text; one
        // dialog per setting of the flag.
        if (mInactiveNoticeDialogRequired) {
            mInactiveNoticeDialogRequired = false;
            AlertDialogFragment.newInstance(null,
                    reason == SessionManager.TerminateReason.EXPIRED
                            ? getString(R.string.notice_session_expired)
                            : getString(R.string.notice_time_out)
            ).show(getSupportFragmentManager(), "notice");
        }
    }

    /**
     * Finishes the current process of login/pin authentication and starts loading of services.
     */
    private void onAuthenticationCompleted() {
        // update flag of 'registered' for Pin fragment
        if (isAuthorized()) {
            // Nothing happens unless authorized, so the current screen stays in place; otherwise
            // registration is recorded and the menu load starts.
            mPreferences.putBoolean(Constants.Settings.REGISTRATION_COMPLETED, true, true);
            loadMenuConfig();
        }
    }

    // region Menu structure

    private void loadMenuConfig() {
        // Repeats the authorization check because the auth header is built from getLoginInfo(); if
        // not authorized, the progress indicator is hidden and no request is sent.
        if (isAuthorized()) {
            showProgress(R.string.progress_loading);

            // The response body is parsed as a single MenuItemData tree.
            NetworkRequest request = ServicesFactory.createNetworkRequest(NetworkRequestParams.Method.GET)
                    .addHeader(Constants.HEADER_AUTH, getLoginInfo().getAuthHeaderValue());
            NetworkCommunicator communicator = new NetworkCommunicator(ServicesFactory.INSTANCE.getRequestQueue());
            communicator.executeRequest(ApiUrlBuilder.getMenuStructure(true),
                    request,
                    new OnMenuStructureResponseListener(),
                    MenuItemData.class);
        } else {
            hideProgress();
        }
    }

    private class OnMenuStructureResponseListener implements OnNetworkResponseListener<MenuItemData> {

        @Override
        public void onResponse(MenuItemData response, NetworkResponseParams responseParams) {
            // The menu is stored before the main activity starts, and finish removes this screen
            // from the task.
            ApplicationSharedData.INSTANCE.setMenuStructure(response);

            Intent intent = new Intent(RegistrationActivity.this,
                    isTablet()
                            ? TabletMainActivity.class
                            : PhoneMainActivity.class);
            startActivity(intent);
            finish();
        }

        @Override
        public void onErrorResponse(NetworkError<MenuItemData> networkError) {
            // After reporting the errors, SessionManager is asked to show registration again with
            // reason NONE, which shows no time-out notice.
            hideProgress();
            onErrors(ErrorsHelper.getErrors(networkError));
            SessionManager.INSTANCE.showRegistrationActivity(SessionManager.TerminateReason.NONE);
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void showProgress(int message) {
        // Progress appears only through the fragment currently in R.id.content, and only if it is
        // a BaseFragment; otherwise nothing is shown.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
        if (fragment != null && fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).showProgress(true, message);
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void hideProgress() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
        if (fragment != null && fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).hideProgress(true);
        }
    }

    // endregion Menu structure
}
