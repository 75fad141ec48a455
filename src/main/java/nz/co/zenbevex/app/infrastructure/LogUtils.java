package nz.co.zenbevex.app.infrastructure;

import android.util.Log;

import nz.co.zenbevex.app.BuildConfig;

/**
 * Debug and info messages are logged only in debug builds; errors always are.
 */
public final class LogUtils {
    /**
     * Longer tags are rejected by Log.isLoggable on older platforms.
     */
    private static final int MAX_LOG_TAG_LENGTH = 23;

    public static String makeLogTag(Class<?> cls) {
        String tag = cls.getSimpleName();
        return tag.length() > MAX_LOG_TAG_LENGTH ? tag.substring(0, MAX_LOG_TAG_LENGTH) : tag;
    }

    /**
     * The full class name keeps keys of different classes apart, e.g.
     * "nz.co.zenbevex.app.ui.base.BaseActivity.EXTRA_LOGIN_DATA".
     */
    public static String makeExtraName(Class<?> cls, String name) {
        return cls.getName() + "." + name;
    }

    public static boolean isDebug() {
        return BuildConfig.DEBUG;
    }

    public static void LOGD(String tag, String message) {
        if (isDebug()) {
            Log.d(tag, message);
        }
    }

    public static void LOGD(String tag, String message, Throwable cause) {
        if (isDebug()) {
            Log.d(tag, message, cause);
        }
    }

    public static void LOGI(String tag, String message) {
        if (isDebug()) {
            Log.i(tag, message);
        }
    }

    public static void LOGE(String tag, String message) {
        Log.e(tag, message);
    }

    public static void LOGE(String tag, String message, Throwable cause) {
        Log.e(tag, message, cause);
    }
}
