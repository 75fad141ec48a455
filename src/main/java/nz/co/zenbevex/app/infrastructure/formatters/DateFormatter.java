/*
 * Converts between epoch milliseconds and date text, with one pattern per constant: a short
 * display form, a numeric form for the API and a long display form. The Long and Calendar
 * overloads funnel into format(Date). unFormat parses back to milliseconds. Both directions go
 * through a SimpleDateFormat that each constant builds once and keeps.
 */
package nz.co.zenbevex.app.infrastructure.formatters;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public enum DateFormatter implements IFormatter<Long> {
    INSTANCE ("d MMM yyyy"),
    FOR_API  ("yyyy-MM-dd", true),
    FULL     ("d MMMM yyyy");

    private final String  mFormat;
    /**
     * Only FOR_API sets this; the other constants use the device's default time zone.
     */
    private final boolean mUseTimeZone;
    private SimpleDateFormat mFormatter;

    DateFormatter(String format) {
        mFormat = format;
        mUseTimeZone = false;
    }

    DateFormatter(String format, boolean useTimeZone) {
        mFormat = format;
        mUseTimeZone = useTimeZone;
    }

    @Override
    public String format(Long value) {
        Date date = new Date(value);

        return format(date);
    }

    public String format(Calendar value) {
        Date date = value.getTime();

        return format(date);
    }

    public String format(Date value) {
        String result;

        // A null Date formats as an empty string rather than throwing.
        if (value == null) {
            result = "";
        } else {
            result = getFormatter(mFormat).format(value);
        }

        return result;
    }

    @Override
    public Long unFormat(String value) throws ParseException {
        Long time;

        // Empty or null text gives null rather than a parse error.
        if (TextUtils.isEmpty(value)) {
            time = null;
        } else {
            Date date = getFormatter(mFormat).parse(value);
            time = date.getTime();
        }

        return time;
    }

    /**
     * The format argument matters only on the first call, since later calls return the cached
     * formatter; the English locale keeps month names fixed.
     */
    private SimpleDateFormat getFormatter(String format) {
        if (mFormatter == null) {
            mFormatter = new SimpleDateFormat(format, Locale.ENGLISH);
            // A zoned constant formats and parses in New Zealand time, so a round trip through
            // format and unFormat keeps the date.
            if (mUseTimeZone) {
                mFormatter.setTimeZone(TimeZone.getTimeZone("NZ"));
            }
        }

        return mFormatter;
    }

    /**
     * Any parse failure yields null. Empty text makes unFormat return null, and unboxing that in
     * new Date throws and is caught, so the result is also null.
     */
    public Date getDate(CharSequence text) {
        Date date = null;

        try {
            Long dateLong = unFormat(String.valueOf(text));
            date = new Date(dateLong);
        } catch (Exception ignored) {}

        return date;
    }
}
