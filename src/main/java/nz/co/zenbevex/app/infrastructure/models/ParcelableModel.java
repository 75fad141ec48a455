package nz.co.zenbevex.app.infrastructure.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcels any model as one JSON text of all its fields, those of its superclasses and the
 * {@code @Exclude} ones included, so no model needs parcel code of its own. Each subclass supplies
 * a {@link ParcelableCreator} of its own class as CREATOR.
 * <p/>
 * Declares no instance fields: they would show up in every JSON body sent to the API.
 */
public abstract class ParcelableModel<T> implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ParcelableCreator.GSON.toJson(this));
    }
}
