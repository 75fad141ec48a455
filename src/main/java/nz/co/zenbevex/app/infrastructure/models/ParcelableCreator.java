package nz.co.zenbevex.app.infrastructure.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Date;

/**
 * Rebuilds a model of the given class from the JSON text that ParcelableModel wrote. Gson needs no
 * no-arg constructor to do so.
 */
public class ParcelableCreator<T> implements Parcelable.Creator<T> {

    /**
     * Unlike GsonHelper's, this Gson skips no annotated field, and it writes dates as epoch
     * milliseconds, so they come back exactly.
     */
    static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Date.class, new TypeAdapter<Date>() {
                @Override
                public void write(JsonWriter out, Date value) throws IOException {
                    out.value(value.getTime());
                }

                @Override
                public Date read(JsonReader in) throws IOException {
                    return new Date(in.nextLong());
                }
            }.nullSafe())
            .create();

    private final Class<T> mCls;

    public ParcelableCreator(Class<T> cls) {
        mCls = cls;
    }

    @Override
    public T createFromParcel(Parcel source) {
        return GSON.fromJson(source.readString(), mCls);
    }

    @SuppressWarnings("unchecked")
    @Override
    public T[] newArray(int size) {
        return (T[]) Array.newInstance(mCls, size);
    }
}
