/*
 * Wraps the app's private SharedPreferences file. Reads go straight to the stored values. Writes
 * are gathered in one editor per instance and only reach storage on commit, which is either called
 * directly or requested through the isCommit flag of a put.
 */
package nz.co.zenbevex.app.infrastructure.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import nz.co.zenbevex.app.shared.Constants;

public class PreferencesHelper {

    private final SharedPreferences mPreferences;
    /**
     * Created on the first put and kept after commit, so one editor collects every write made
     * through this instance.
     */
    private SharedPreferences.Editor mEditor;

    /**
     * Each call gives a separate instance with its own editor, so values put but not committed
     * through one instance are invisible to the others.
     */
    public static PreferencesHelper createInstance(Context context) {
        return new PreferencesHelper(context);
    }

    private PreferencesHelper(Context context) {
        mPreferences = context.getSharedPreferences(Constants.Settings.PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getEditor() {
        if (mEditor == null) {
            mEditor = mPreferences.edit();
        }

        return mEditor;
    }

    /**
     * Does nothing when no put has happened; otherwise it writes the pending changes
     * synchronously.
     */
    public void commit() {
        if (mEditor != null) {
            mEditor.commit();
        }
    }

    public void putString(String preferenceName, String value) {
        // Without a commit the value stays pending, and getString on this same instance still
        // returns the old stored value.
        putString(preferenceName, value, false);
    }

    public void putString(String preferenceName, String value, boolean isCommit) {
        getEditor().putString(preferenceName, value);

        if (isCommit) {
            commit();
        }
    }

    public void putInt(String preferenceName, int value) {
        putInt(preferenceName, value, false);
    }

    public void putInt(String preferenceName, int value, boolean isCommit) {
        getEditor().putInt(preferenceName, value);

        if (isCommit) {
            commit();
        }
    }

    public void putLong(String preferenceName, long value) {
        putLong(preferenceName, value, false);
    }

    public void putLong(String preferenceName, long value, boolean isCommit) {
        getEditor().putLong(preferenceName, value);

        if (isCommit) {
            commit();
        }
    }

    public void putBoolean(String preferenceName, boolean value) {
        putBoolean(preferenceName, value, false);
    }

    public void putBoolean(String preferenceName, boolean value, boolean isCommit) {
        getEditor().putBoolean(preferenceName, value);

        if (isCommit) {
            commit();
        }
    }

    public String getString(String preferenceName, String defaultValue) {
        return mPreferences.getString(preferenceName, defaultValue);
    }

    public int getInt(String preferenceName, int defaultValue) {
        return mPreferences.getInt(preferenceName, defaultValue);
    }

    public long getLong(String preferenceName, long defaultValue) {
        // Returns defaultValue when the key is absent; DeviceHelper passes Long.MIN_VALUE here to
        // detect a salt that was never stored.
        return mPreferences.getLong(preferenceName, defaultValue);
    }

    public boolean getBoolean(String preferenceName, boolean defaultValue) {
        return mPreferences.getBoolean(preferenceName, defaultValue);
    }
}
