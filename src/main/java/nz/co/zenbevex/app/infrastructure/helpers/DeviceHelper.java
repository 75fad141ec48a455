/*
 * Builds device descriptions from Build fields and caches them in static fields after first use.
 * It also builds an installation-specific identifier that mixes the telephony IDs, the Android ID,
 * the app's UID and a random salt kept in preferences. Call updateUID before getDeviceId, because
 * getDeviceId uses whatever UID was last stored.
 */
package nz.co.zenbevex.app.infrastructure.helpers;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;
import nz.co.zenbevex.app.shared.Constants;

public final class DeviceHelper {
    public static String sDeviceName;
    public static String sOsVersion;
    /**
     * Zero until updateUID succeeds; it becomes part of the device ID, so the ID changes once it
     * is set.
     */
    private static int sUID;

    public static String getDeviceName() {
        if (sDeviceName == null) {
            sDeviceName = android.os.Build.MODEL;
        }

        return sDeviceName;
    }

    public static String getOsVersion() {
        if (sOsVersion == null) {
            sOsVersion = "Android-" + android.os.Build.VERSION.RELEASE;
        }

        return sOsVersion;
    }

    /**
     * Joins model and OS text, e.g. a model X1 on release 9 gives "X1, Android-9".
     */
    public static String getDeviceType() {
        return String.format("%s, %s", getDeviceName(), getOsVersion());
    }

    public static String getDeviceId(Context context) {
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(android.content.Context.TELEPHONY_SERVICE);

        // We need to consider 2 things: 1. Prevent collisions for very similar devices,
        // 2. Ensure a different ID for every installation on the same device
        final PreferencesHelper preferences = PreferencesHelper.createInstance(context);
        long salt = preferences.getLong(Constants.Settings.DEVICE_SALT, Long.MIN_VALUE);
        // Long.MIN_VALUE marks a salt that was never stored; the new salt is committed at once, so
        // later calls reuse it and the ID stays stable.
        if (salt == Long.MIN_VALUE) {
            // The "salt" is random at install time, so salt + deviceId is different across devices
            salt = UUID.randomUUID().getLeastSignificantBits();
            preferences.putLong(Constants.Settings.DEVICE_SALT, salt, true);
        }

        // Concatenating with "" turns a null ID into the text "null", so hashCode below never
        // meets null.
        final String tmDevice = "" + tm.getDeviceId();
        final String tmSerial = "" + tm.getSimSerialNumber();
        final String androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + "_" + String.valueOf(sUID) + "_" + String.valueOf(salt);

        // The most significant 64 bits come from the hash of the Android ID string; the least
        // significant bits come from the device ID hash, shifted into the upper half, ORed with
        // the SIM serial hash.
        return new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode()).toString();
    }

    public static void updateUID(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            sUID = info.uid;
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }
    }
}
