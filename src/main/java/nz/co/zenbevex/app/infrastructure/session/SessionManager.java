/*
 * Tracks which activities are alive so the app can tell a switch between its own screens from a
 * move to the background, and runs an inactivity timeout. Both timers share one lazily started
 * handler thread. Removing the last activity schedules a short delayed task that stops the
 * inactivity timer and sets the background flag; adding any activity cancels that task. When the
 * inactivity task fires, or a caller asks, showRegistrationActivity starts the registration screen
 * in a fresh task and broadcasts a close request. setContext must be called first, because that
 * method uses the stored context.
 */
package nz.co.zenbevex.app.infrastructure.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import nz.co.zenbevex.app.shared.Constants;
import nz.co.zenbevex.app.ui.registration.RegistrationActivity;

import static nz.co.zenbevex.app.infrastructure.LogUtils.LOGD;
import static nz.co.zenbevex.app.infrastructure.LogUtils.LOGI;
import static nz.co.zenbevex.app.infrastructure.LogUtils.makeLogTag;

public enum SessionManager {
    INSTANCE;

    private static final String TAG = makeLogTag(SessionManager.class);
    /**
     * Volatile, because the background runnable sets it on the handler thread and activities read
     * it on the main thread.
     */
    private volatile boolean mBeenInBackground;
    /**
     * Created on first use and bound to the shared handler thread, so posted tasks run there
     * rather than on the main thread.
     */
    private Handler mHandler;
    private Context mContext;
    /**
     * Started on first use and reused by later calls.
     */
    private static HandlerThread sHandlerThread;
    /**
     * Plus 10 ms, this gives a 210 ms window in which a newly added activity cancels the
     * background task, so moving between screens does not count as backgrounding.
     */
    private static final int RESTART_ACTIVITY_DELAY = 200;

    /**
     * Keyed by activity.toString() so that two instances of the same class are tracked separately;
     * the value is the simple class name. Synchronized, because the inactivity timeout reads it on
     * the handler thread while the main thread adds and removes activities.
     */
    private final Map<String, String> mActivities = Collections.synchronizedMap(new HashMap<String, String>());

    public enum TerminateReason {NONE, EXPIRED, FROM_BACKGROUND, INACTIVE}

    public void setContext(Context c) {
        mContext = c;
    }

    private static Looper getHandlerLooper() {
        if (sHandlerThread == null) {
            sHandlerThread = new HandlerThread("inactivity_handler");
            sHandlerThread.start();
        }
        return sHandlerThread.getLooper();
    }

    private Handler getHandler() {
        if (mHandler == null) {
            mHandler = new Handler(getHandlerLooper());
        }
        return mHandler;
    }

    public void addActivity(Activity activity) {
        if (activity != null) {
            String activityName = activity.getClass().getSimpleName();
            mActivities.put(activity.toString(), activityName);
            // Cancels a pending background task, so an activity that replaces the last one within
            // the window keeps the session in the foreground.
            getHandler().removeCallbacks(mWasInBackGroundRunnable);
            LOGD(TAG, String.format("Activity added %s and now we have %d of them", activityName, mActivities.size()));
        }
    }

    public void removeActivity(Activity activity) {
        if (activity != null) {
            String activityName = activity.getClass().getSimpleName();
            mActivities.remove(activity.toString());
            // Only the last removal schedules the task; for example, with two activities tracked,
            // removing one leaves one and nothing is posted.
            if (mActivities.size() == 0) {
                // We were in background
                getHandler().postDelayed(mWasInBackGroundRunnable, RESTART_ACTIVITY_DELAY + 10);
            }
            LOGD(TAG, String.format("Activity removed %s and now we have %d of them", activityName, mActivities.size()));
        }
    }

    public boolean isBeenInBackground() {
        return mBeenInBackground;
    }

    /**
     * Restarts the 2-minute inactivity timeout. Each call pushes the deadline back.
     */
    public void resetTimer() {
        LOGD(TAG, "Request on reset Inactivity Timer");
        stopTimer();
        getHandler().postDelayed(mInactivityProcessRunnable, Constants.INACTIVITY_TIME);
    }

    public void stopTimer() {
        getHandler().removeCallbacks(mInactivityProcessRunnable);
    }

    public void showRegistrationActivity() {
        showRegistrationActivity(TerminateReason.NONE, null);
    }

    public void showRegistrationActivity(final TerminateReason reason) {
        showRegistrationActivity(reason, null);
    }

    public void showRegistrationActivity(final TerminateReason reason, final Bundle arguments) {
        // Skips the launch when no activity is tracked, or when a RegistrationActivity is already
        // tracked, so the screen is not started twice; the cleanup below still runs either way.
        if (mActivities.size() > 0 && !mActivities.containsValue(RegistrationActivity.class.getSimpleName())) {
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent startRegistrationActivity = new Intent(mContext, RegistrationActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TASK only exists from API 11, so older devices fall back
                    // to CLEAR_TOP.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        startRegistrationActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    } else {
                        startRegistrationActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    }

                    if(arguments != null) {
                        startRegistrationActivity.putExtras(arguments);
                    }

                    // The reason extra is added only for a real termination, so a plain call
                    // starts the screen without EXTRA_TIME_OUT_REASON.
                    if (TerminateReason.NONE != reason) {
                        startRegistrationActivity.putExtra(RegistrationActivity.EXTRA_TIME_OUT_REASON, reason);
                    }

                    mContext.startActivity(startRegistrationActivity);
                }
            }, 0);
        }
        // Cancels a pending background task and clears the flag so the next session does not start
        // marked as backgrounded.
        getHandler().removeCallbacks(mWasInBackGroundRunnable);
        mBeenInBackground = false;
        Intent closeAllActivity = new Intent(Constants.ACTION_CLOSE_ACTIVITY);
        mContext.sendBroadcast(closeAllActivity);
    }

    public void setBeenInBackground(boolean inBackground) {
        mBeenInBackground = inBackground;
    }

    public boolean isActivityOnForeground() {
        return mActivities.size() > 0;
    }

    private Runnable mInactivityProcessRunnable = new Runnable() {
        @Override
        public void run() {
            LOGI(TAG, "Inactivity detected!");
            showRegistrationActivity(TerminateReason.INACTIVE);
        }
    };

    private Runnable mWasInBackGroundRunnable = new Runnable() {
        @Override
        public void run() {
            stopTimer();
            mBeenInBackground = true;
        }
    };
}
