/*
 * Base for the app's activities: it loads login data from the launching intent and forwards it to
 * activities of its own package, and sends the user to registration when authorization is required
 * but missing. It also reports each start, stop, resume and user interaction to SessionManager so
 * that session timing and return from background are tracked. A receiver registered in onCreate
 * and removed in onDestroy closes the activity on a close broadcast and, below Honeycomb, reacts
 * to screen off and unlock. Validation and other errors reach the user as one alert dialog.
 */
package nz.co.zenbevex.app.ui.base;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import nz.co.zenbevex.app.R;
import nz.co.zenbevex.app.infrastructure.LogUtils;
import nz.co.zenbevex.app.infrastructure.data.validation.DataValidationException;
import nz.co.zenbevex.app.infrastructure.models.ErrorData;
import nz.co.zenbevex.app.infrastructure.models.LoginInfo;
import nz.co.zenbevex.app.infrastructure.session.SessionManager;
import nz.co.zenbevex.app.shared.Constants;
import nz.co.zenbevex.app.shared.IController;
import nz.co.zenbevex.app.shared.OnErrorsListener;
import nz.co.zenbevex.app.ui.dialogs.AlertDialogFragment;

/**
 * <p>A root class for all activities. Provides common functionality and annotation support.</p>
 * @see AuthorizationRequired
 */
public abstract class BaseActivity extends ActionBarActivity implements
        FragmentManager.OnBackStackChangedListener,
        OnErrorsListener, IController {

    /**
     * Key of the intent extra that carries the LoginInfo parcelable between activities and from
     * BaseFragment.
     */
    public static final String EXTRA_LOGIN_DATA = LogUtils.makeExtraName(BaseActivity.class, "EXTRA_LOGIN_DATA");

    /**
     * Null until set from the intent or through setLoginInfo, and cleared again by
     * showRegistrationScreen.
     */
    private LoginInfo mLoginInfo;

    private final BroadcastReceiver mInternalBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (Constants.ACTION_CLOSE_ACTIVITY.equals(action)) {
                onInactivityDetected();
            } else {
                // Screen off or unlock goes straight to SessionManager only on versions below
                // Honeycomb; on later versions these two actions are received but ignored.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && (Intent.ACTION_SCREEN_OFF.equals(action) || Intent.ACTION_USER_PRESENT.equals(action))) {
                    SessionManager.INSTANCE.showRegistrationActivity();
                }
            }
        }
    };

    private boolean mIsTablet;
    private final boolean mAuthRequired;

    public BaseActivity() {
        AuthorizationRequired annotation = getClass().getAnnotation(AuthorizationRequired.class);

        // getClass() is the concrete subclass, and the annotation is not marked inherited, so only
        // the subclass's own annotation counts: absent gives false, a bare annotation gives true
        // through its default, and an explicit false gives false.
        mAuthRequired = annotation != null && annotation.value();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Login data arrives only as an intent extra, and other activities of this package forward
        // it through startActivity. It is read before super.onCreate, which creates the fragments
        // restored from a saved state, so that they find it.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(EXTRA_LOGIN_DATA)) {
                mLoginInfo = (LoginInfo) extras.getParcelable(EXTRA_LOGIN_DATA);
            }
        }
        super.onCreate(savedInstanceState);
        //to protect against screenshots
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        getSupportFragmentManager().addOnBackStackChangedListener(this);
        // Read module-specific flags from resources.
        mIsTablet = getResources().getBoolean(R.bool.is_tablet);

        setRequestedOrientation(mIsTablet ?
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.ACTION_CLOSE_ACTIVITY);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SCREEN_OFF);

        // Registered once per instance here and paired with the unregister in onDestroy; a missing
        // unregister would leak the receiver.
        registerReceiver(mInternalBroadcastReceiver, filter);

        // An activity that requires authorization closes and sends the user to registration when
        // it is opened without valid login data.
        if (mAuthRequired && !isAuthorized()) {
            showRegistrationScreen(SessionManager.TerminateReason.EXPIRED);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mInternalBroadcastReceiver);
        super.onDestroy();
    }

    public boolean isTablet() {
        return mIsTablet;
    }

    @Override
    protected void onStop() {
        // Paired with addActivity in onStart, so SessionManager holds this activity only between
        // onStart and onStop.
        SessionManager.INSTANCE.removeActivity(this);
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, including the first, so coming back from background is checked
        // before the user can interact again.
        checkReturnFromBackground();
    }

    protected void checkReturnFromBackground(){
        // A background return ends the session without a specific reason; otherwise the inactivity
        // timer restarts.
        if (SessionManager.INSTANCE.isBeenInBackground()) {
            showRegistrationScreen(SessionManager.TerminateReason.NONE);
        }
        else {
            SessionManager.INSTANCE.resetTimer();
        }
    }
    @Override
    protected void onStart() {
        SessionManager.INSTANCE.addActivity(this);
        super.onStart();
    }

    public void showRegistrationScreen(SessionManager.TerminateReason reason) {
        // Cleared before finishing, so isAuthorized returns false from here on and no later start
        // call forwards the old login data.
        mLoginInfo = null;
        SessionManager.INSTANCE.showRegistrationActivity(reason);
        finish();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        SessionManager.INSTANCE.resetTimer();
    }

    @Override
    public void onBackStackChanged() {
        //specify onBackStackChanged in each sub class
    }

    @Override
    public void onInputError(DataValidationException exception) {
        List<ErrorData> errorsData = new ArrayList<>();
        for (String key : exception.getModelErrors().keySet()) {
            // Each key of the model errors becomes one ErrorData holding that key's message, with
            // the key's hash code as its second value; order follows the key set's iteration.
            errorsData.add(new ErrorData(exception.getMessage(key),key.hashCode()));
        }
        onErrors(errorsData);
    }

    /**
     * Show the errors to the user, if any, in a {@link AlertDialogFragment}.
     * @param errors Errors collection or {@code null}.
     */
    @Override
    public void onErrors(Collection<ErrorData> errors) {
        // Null or empty collections show nothing; messages "A" and "B" are joined as "A\n\nB" into
        // one dialog.
        if (null != errors && errors.size() > 0) {
            StringBuilder text = new StringBuilder();
            for (ErrorData reason : errors) {
                if (text.length() > 0) {
                    text.append("\n\n");
                }
                text.append(reason.getMessage());
            }
            try
            {
                // An exception from creating or showing the dialog is caught and printed, so an
                // error report never crashes the activity.
                AlertDialogFragment.newInstance(null, text.toString()).show(getSupportFragmentManager());
            }
            catch(Exception exc){
                exc.printStackTrace();
            }
        }
    }

    @Override
    public void setLoginInfo(LoginInfo data) {
        mLoginInfo = data;
    }

    @Override
    public LoginInfo getLoginInfo() {
        return mLoginInfo;
    }

    @Override
    public boolean isAuthorized() {
        // Both a non-null LoginInfo and one that is not expired are needed.
        return mLoginInfo != null && !mLoginInfo.isExpired();
    }

    /**
     * Called for the close broadcast; subclasses may override it, and the default only finishes
     * this activity.
     */
    protected void onInactivityDetected() {
        finish();
    }

    @Override
    public void startActivity(Intent intent) {
        // The extra is added only when the user is authorized and the intent resolves to an
        // activity of this package, so login data never goes to other apps.
        if(isAuthorized() && isOwnActivity(intent)) {
            intent.putExtra(EXTRA_LOGIN_DATA, mLoginInfo);
        }
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if(isAuthorized() && isOwnActivity(intent)) {
            intent.putExtra(EXTRA_LOGIN_DATA, mLoginInfo);
        }
        super.startActivityForResult(intent, requestCode);
    }

    private boolean isOwnActivity(Intent intent) {
        ComponentName component = intent.resolveActivity(getPackageManager());
        // An intent that resolves to no activity gives a null component and counts as not own.
        return component != null && getPackageName().equals(component.getPackageName());
    }
}
