/*
 * Groups string keys, menu ids and numeric limits shared across the app as public static finals,
 * with nested classes for preference keys, account history limits and menu ids.
 */
package nz.co.zenbevex.app.shared;

/**
 * Class that contains constants that are used frequently.
 */
public final class Constants {

    /// Broadcast Manager Expiration Messages
    public static final String ACTION_CLEAR_LOGIN_DATA = "nz.co.firefighters.app.ACTION_CLEAR_LOGIN_DATA";

    /// Broadcast Manager Closing Activity Messages
    public static final String ACTION_CLOSE_ACTIVITY = "nz.co.firefighters.app.ACTION_CLOSE_ACTIVITY";

    // Headers
    public static final String HEADER_AUTH = "Authorization";

    // App ID & Version
    public static final String APP_ID = "mobile_app_id";
    /**
     * These are underscore-style keys; the _GET pair below holds the same two names in camel case,
     * so both spellings exist side by side.
     */
    public static final String APP_VERSION = "mobile_app_version";

    public static final String APP_ID_GET = "mobileAppId";
    public static final String APP_VERSION_GET = "mobileAppVersion";

    // Inactivity time
    public static final long INACTIVITY_TIME = 1000 * 60 * 2; // 2 minutes

    // Tags
    public static final String TAG_TRANSFER_SUCCESS = "TAG_TRANSFER_SUCCESS";
    public static final String TAG_NO_ACCOUNTS = "TAG_NO_ACCOUNTS";
    public static final String TNC_FILE = "terms_and_conditions";

    /**
     * Contains keys of the stored preferences
     */
    public static class Settings {
        // Storage Preferences
        public static final String PREFERENCES_NAME = "preferences";
        public static final String USE_PIN = "use_pin";
        public static final String REGISTRATION_COMPLETED = "registered";
        /**
         * BaseMainActivity reads this with a default of true and writes false once the terms
         * dialog has been shown.
         */
        public static final String SHOULD_SHOW_TNC = "should_show_tnc";
        public static final String DEVICE_SALT = "device_salt";
    }

    public static class AccountHistory {
        /**
         * Limits for account history: a count of 25 transactions and a span of 6 months.
         */
        public static final int NUM_TRANSACTION_TO_DISPLAY = 25;
        public static final int MAX_HISTORY_IN_MONTHS = 6;
    }

	public static final class Menu {
		public static final String MAIN = "MAIN";
		public static final String PENDING = "PENDING";
		public static final String UPCOMING = "UPCOMING";
		public static final String MESSAGES = "MESSAGES";
		public static final String AUTOMATIC_PAYMENT = "AUTOPAY";
		public static final String TRANSFER = "TRANSFER";
		public static final String PAYEES = "BILPAYL";
		public static final String PAY_TRANSFER = "PAY_TSFR";
		public static final String ACCOUNTS = "ACCNTS";
		public static final String SETTINGS = "SETTINGS";
		public static final String PAY_ANYONE = "BILPAY";
		
		public static final String UNKNOWN = "UNKNOWN";
	}
	
	public static final int MAX_RETRIES = 0;
	
    /**
     * Thirty seconds in milliseconds: 30 * 1000 = 30000.
     */
    public static final int CONNECTION_TIMEOUT = 30 * 1000;
}
