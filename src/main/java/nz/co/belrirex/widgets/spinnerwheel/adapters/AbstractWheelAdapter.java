package nz.co.belrirex.widgets.spinnerwheel.adapters;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the item views of a wheel and tells the wheels observing it when its data changes.
 */
public abstract class AbstractWheelAdapter {

    private final DataSetObservable mDataSetObservable = new DataSetObservable();

    public abstract int getItemsCount();

    public abstract View getItem(int index, View convertView, ViewGroup parent);

    public void registerDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.unregisterObserver(observer);
    }

    /**
     * Makes every observing wheel read its items again.
     */
    protected void notifyDataChangedEvent() {
        mDataSetObservable.notifyChanged();
    }
}
