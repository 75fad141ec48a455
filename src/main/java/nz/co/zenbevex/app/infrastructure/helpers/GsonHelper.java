/*
 * Builds a Gson set up for the API. When writing, fields are filtered by SerializationStrategy,
 * and Date values are written through DateFormatter.FOR_API and read back from any of three text
 * layouts. Each call returns a new instance with its own adapters.
 */
package nz.co.zenbevex.app.infrastructure.helpers;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import nz.co.zenbevex.app.infrastructure.LogUtils;
import nz.co.zenbevex.app.infrastructure.formatters.DateFormatter;
import nz.co.zenbevex.app.infrastructure.serialization.SerializationStrategy;

public final class GsonHelper {
    private static final String TAG = LogUtils.makeLogTag(GsonHelper.class);

    public static Gson newInstance() {
        JsonSerializer<Date> ser = new JsonSerializer<Date>() {
            @Override
            public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
                // A null Date gives a null element instead of formatted text.
                return src == null ? null : new JsonPrimitive(DateFormatter.FOR_API.format(src));
            }
        };

        JsonDeserializer<Date> deser = new JsonDeserializer<Date>() {
            @Override
            public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                String jsonString = json.getAsString();
                Date resultDate = null;
                // An empty string yields null instead of a parse error.
                if (!TextUtils.isEmpty(jsonString)) {
                    try {
                        String dateFormat;
                        // Format is chosen from the text: with "T" and a zone after the time it is
                        // a timestamp with a numeric zone such as 2014-03-01T10:20:30+1300 or
                        // -0500, or "Z" for UTC, read as +0000; with "T" only it is read in the
                        // default time zone; otherwise a plain date at midnight.
                        if (jsonString.contains("T")) {
                            if (jsonString.endsWith("Z")) {
                                // SimpleDateFormat's Z pattern reads numeric offsets, so the UTC
                                // marker is rewritten, e.g. 2014-03-01T10:20:30Z becomes
                                // 2014-03-01T10:20:30+0000.
                                jsonString = jsonString.substring(0, jsonString.length() - 1) + "+0000";
                            }
                            // The search for '-' starts at the 'T', so the dashes of the date part
                            // are ignored and only a negative offset after the time counts.
                            if (jsonString.contains("+") || jsonString.indexOf('-', jsonString.indexOf('T')) > 0) {
                                dateFormat = "yyyy-MM-dd'T'HH:mm:ssZ";
                            } else {
                                dateFormat = "yyyy-MM-dd'T'HH:mm:ss";
                            }
                        } else {
                            dateFormat = "yyyy-MM-dd";
                        }

                        // A fresh SimpleDateFormat per value avoids sharing one across threads,
                        // since the class keeps mutable state while parsing.
                        resultDate = new SimpleDateFormat(dateFormat, Locale.getDefault()).parse(jsonString);
                    } catch (ParseException e) {
                        // Text that fits none of the layouts is logged at debug level and read as
                        // null, so only that field ends up null rather than the whole parse
                        // failing.
                        LogUtils.LOGD(TAG, "Couldn't parse date", e);
                        resultDate = null;
                    }
                }

                return json == null ? null : resultDate;
            }
        };

        // The writer and the reader for Date are registered as two separate adapters.
        return new GsonBuilder()
                .addSerializationExclusionStrategy(new SerializationStrategy())
                .registerTypeAdapter(Date.class, ser)
                .registerTypeAdapter(Date.class, deser)
                .create();
    }
}
