/*
 * Builds the full request URLs for the app's server API as strings, each starting from the
 * build-configured endpoint constant. Fixed paths are joined by plain string concatenation.
 * Several URLs that carry device or user values go through Uri.Builder, which percent-encodes each
 * query value. The class holds no state besides that constant, so its static methods can be called
 * in any order.
 */
package nz.co.zenbevex.app.infrastructure.communication;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import nz.co.zenbevex.app.BuildConfig;
import nz.co.zenbevex.app.infrastructure.formatters.DateFormatter;
import nz.co.zenbevex.app.infrastructure.helpers.DeviceHelper;
import nz.co.zenbevex.app.infrastructure.models.Account;
import nz.co.zenbevex.app.infrastructure.models.PayeeDetails;
import nz.co.zenbevex.app.shared.Constants;

public final class ApiUrlBuilder {

    /**
     * Every path below is appended with no separator, so this endpoint value has to supply the
     * slash between its own path and the one added.
     */
    private static final String BASE_URL = BuildConfig.API_ENDPOINT;

    public static String getLoginUrl() {
        return  BASE_URL + "login_phase_1/token";
    }

    public static String getKeepSafeUrl() {
        return  BASE_URL + "login_phase_2/keep_safe";
    }

    public static String getPinUpdateUrl() {
        return  BASE_URL + "private/pin";
    }

    public static String getPinCheckUrl() {
        return  BASE_URL + "login_phase_1/token";
    }

    public static String getAccountsUrl() {
        return  BASE_URL + "private/accounts";
    }

    public static String getMenuStructure(boolean isNormalScreen) {
        // Picks the description type for the menu: true sends "N" and false sends "S", so the
        // false case ends in menu_structure?descriptionType=S.
        return  BASE_URL + "private/menu_structure?descriptionType=" + (isNormalScreen ? "N" : "S");
    }

    public static String getGeneralMobileData(Context context) {
        Uri.Builder builder = Uri.parse(BASE_URL + "public/mobile_general_data").buildUpon();
        // The device id and device type are sent as query values, and Uri.Builder encodes them, so
        // characters such as spaces or an ampersand in either cannot break the query string.
        builder.appendQueryParameter("uuid", DeviceHelper.getDeviceId(context))
                .appendQueryParameter("deviceType", DeviceHelper.getDeviceType());
        builder.appendQueryParameter(Constants.APP_VERSION_GET, "1.0.0");
        if (!TextUtils.isEmpty("173")) {
            builder.appendQueryParameter(Constants.APP_ID_GET, "173");
        }
        return builder.build().toString();
    }

    /**
     * Builds the transaction history query for one account. When toDate is null it falls back to
     * fromTime, and both are formatted with the API date formatter. The page size comes from a
     * fixed constant.
     */
    public static String getAccountHistoryUrl(Account account, long fromTime, long sequenceNumber, Date toDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(fromTime));
        calendar.add(Calendar.MONTH, -Constants.AccountHistory.MAX_HISTORY_IN_MONTHS);
        Uri.Builder builder = Uri.parse(BASE_URL + "private/transaction_history").buildUpon();
        builder.appendQueryParameter("moduleId", account.getModuleId())
                .appendQueryParameter("accountNumber", account.getAccountNumber())
                .appendQueryParameter("toDate", toDate == null ? DateFormatter.FOR_API.format(fromTime) : DateFormatter.FOR_API.format(toDate))
                .appendQueryParameter("numTranstoDisplay", String.valueOf(Constants.AccountHistory.NUM_TRANSACTION_TO_DISPLAY));
        // A sequence number of 0 or below leaves transactionSequence out of the URL, and any
        // positive value is sent as its decimal text.
        if (sequenceNumber > 0) {
            builder.appendQueryParameter("transactionSequence", String.valueOf(sequenceNumber));
        }
        return builder.build().toString();
    }

    public static String getPayeeListUrl() {
        return BASE_URL + "private/payees";
    }

    public static String getPayeeUrl(PayeeDetails payee) {
        // The payee reference is joined as a raw path segment, with no encoding, giving
        // private/payees/ followed by the reference.
        return getPayeeListUrl() + "/" + payee.getPayeeRef();
    }

    public static String getAccountsTo() {
        // The filter variants reuse the accounts URL with a slash before the query, for example
        // private/accounts/?transferableTo=true; the From and Payable versions differ only in the
        // flag name.
        return getAccountsUrl() + "/?transferableTo=true";
    }

    public static String getAccountsFrom() {
        return getAccountsUrl() + "/?transferableFrom=true";
    }

    public static String getAccountsPayable() {
        return getAccountsUrl() + "/?billPayable=true";
    }

    public static String getTransferBetweenAccountsUrl() {
        return getAccountsUrl() + "/transfer";
    }

    public static String getTermsAndConditionsUrl() {
        Uri.Builder builder = Uri.parse(BASE_URL + "public/terms_and_conditions").buildUpon();
        builder.appendQueryParameter(Constants.APP_VERSION_GET, "1.0.0");

        if (!TextUtils.isEmpty("173")) {
            builder.appendQueryParameter(Constants.APP_ID_GET, "173");
        }
        return builder.build().toString();
    }

    public static String getPayBillUrl(boolean isPayingToPayee) {
        // Passing true yields private/bill_payment/payee, and passing false yields
        // private/bill_payment/bank_account.
        return String.format("%sprivate/bill_payment/%s", BASE_URL, isPayingToPayee ? "payee" : "bank_account");
    }

    public static String getCreateAutomaticPaymentUrl() {
        return BASE_URL + "private/automatic_payment";
    }

    /**
     * payeeName is percent-encoded by Uri.encode; Locale.ENGLISH keeps maxRows in ASCII digits.
     */
    public static String getPublicPayeeListUrl(String payeeName, int resultsLimit) {
        return String.format(Locale.ENGLISH, "%sprivate/public_payees/?nameContains=%s&maxRows=%d", BASE_URL, Uri.encode(payeeName), resultsLimit);
    }

    public static String getContactUsUrl() {
        Uri.Builder builder = Uri.parse(BASE_URL + "public/contact_us").buildUpon();
        builder.appendQueryParameter(Constants.APP_VERSION_GET, "1.0.0");
        if (!TextUtils.isEmpty("173")) {
            builder.appendQueryParameter(Constants.APP_ID_GET, "173");
        }
        return builder.build().toString();
    }

    public static String getValidateAccountUrl(String accountNumber) {
        Uri.Builder builder = Uri.parse(BASE_URL + "private/validate_bank_account").buildUpon();
        // The account number goes through Uri.Builder, so any reserved characters in it are
        // percent-encoded rather than passed raw.
        builder.appendQueryParameter("bankAccount", accountNumber);
        return builder.build().toString();
    }
}
