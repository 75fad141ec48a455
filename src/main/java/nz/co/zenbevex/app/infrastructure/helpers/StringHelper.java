package nz.co.zenbevex.app.infrastructure.helpers;

import android.text.TextUtils;

public final class StringHelper {

    /**
     * Upper-cases the first character only, e.g. "bearer" gives "Bearer"; null and "" are
     * returned as they are.
     */
    public static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
