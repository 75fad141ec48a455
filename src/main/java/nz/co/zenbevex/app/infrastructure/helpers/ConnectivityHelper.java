/*
 * Reports the device's network state as a bit mask of Result flags. Zero means the active network
 * is connected and both mobile and Wi-Fi are up; one bit is set for each of those two links that
 * is down; both bits are set when there is no connected active network.
 */
package nz.co.zenbevex.app.infrastructure.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class ConnectivityHelper {

    public static int isNetworkConnectionAvailable(Context context) {
        int result;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();

        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            // Starts from zero and adds one bit per missing link, so a Wi-Fi-only device returns
            // NO_3G_CONNECTION (2) and a mobile-only one returns NO_WIFI_CONNECTION (1).
            result = Result.SUCCESS;

            NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobile == null || !mobile.isConnected()) {
                result |= Result.NO_3G_CONNECTION;
            }

            NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifi == null || !wifi.isConnected()) {
                result |= Result.NO_WIFI_CONNECTION;
            }
        } else {
            result = Result.NO_NETWORK_CONNECTION;
        }

        return result;
    }

    /**
     * Each flag is a distinct power of two, so flags combine with OR; the GPS flags are never set
     * by this class.
     */
    public static class Result {
        public static final int SUCCESS = 0;
        public static final int NO_WIFI_CONNECTION = 1;
        public static final int NO_3G_CONNECTION = 1 << 1;
        public static final int NO_NETWORK_CONNECTION = NO_3G_CONNECTION | NO_WIFI_CONNECTION;
        public static final int NO_GPS_PROVIDER = 1 << 2;
        public static final int NO_NETWORK_GPS_PROVIDER = 1 << 3;
        public static final int NO_ANY_GPS_PROVIDER = NO_GPS_PROVIDER | NO_NETWORK_GPS_PROVIDER;

    }
}
