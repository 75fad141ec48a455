/*
 * Shows a titled list of Parcelable items passed through the arguments and hands the tapped item,
 * with the fragment tag, to an OnItemPickedListener. Items are displayed by an ArrayAdapter, which
 * shows each one's toString() text in the item layout. Picking an item or pressing Cancel both
 * close the dialog; only picking notifies the listener.
 */
package nz.co.zenbevex.app.ui.dialogs;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import nz.co.zenbevex.app.R;
import nz.co.zenbevex.app.infrastructure.LogUtils;
import nz.co.zenbevex.app.ui.base.BaseFragment;

/**
 * Simple picker dialog with list of items
 * All items should contain meaningful string description in toString() method
 */
public class ListPickerDialogFragment<T extends Parcelable> extends BaseFragment 
  implements View.OnClickListener, ListView.OnItemClickListener{
  private final static String EXTRA_TITLE = LogUtils.makeExtraName(ListPickerDialogFragment.class, "EXTRA_TITLE");
  private final static String EXTRA_ITEMS = LogUtils.makeExtraName(ListPickerDialogFragment.class, "EXTRA_ITEMS");

  private TextView mTitleView;
  private ListView mListView;
  /**
   * Held only in this field, not in the arguments, so it has to be set through
   * setOnItemPickedListener.
   */
  private OnItemPickedListener<T> mListener;
  private ArrayAdapter<T> mAdapter;

  public interface OnItemPickedListener<T> {
    void onItemPicked(String tag, T item);
  }

  /**
   * Parcelable is required so the items can be stored in the arguments Bundle and come back when
   * the fragment is recreated.
   */
  public static <T extends Parcelable> ListPickerDialogFragment<T> newInstance(String title, ArrayList<T> items) {
    Bundle extras = new Bundle();
    extras.putString(EXTRA_TITLE, title);
    extras.putParcelableArrayList(EXTRA_ITEMS, items);
    ListPickerDialogFragment<T> fragment = new ListPickerDialogFragment<>();
    fragment.setArguments(extras);
    return fragment;
  }

  @Override
  protected void onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.dialog_list, container, true);
    wireControls(view, savedInstanceState);
  }

  private void wireControls(View view, Bundle savedInstanceState) {
    view.findViewById(R.id.cancel_button).setOnClickListener(this);
    mTitleView = (TextView) view.findViewById(R.id.dialog_title);
    mListView = (ListView) view.findViewById(R.id.list);
    mListView.setOnItemClickListener(this);

    final Bundle extras = getArguments();
    if (extras != null) {
      final String title = extras.getString(EXTRA_TITLE);
      final ArrayList<T> items = extras.getParcelableArrayList(EXTRA_ITEMS);

      // mAdapter is set only here, which is also the only place rows are supplied, so any item
      // click has an adapter to read from.
      mAdapter = new ArrayAdapter<T>(getActivity(), R.layout.item_simple_text, items);
      mListView.setAdapter(mAdapter);

      // A null or empty title hides the title view instead of showing a blank line.
      if (TextUtils.isEmpty(title)) {
        mTitleView.setVisibility(View.GONE);
      } else {
        mTitleView.setText(title);
      }
    }
  }

  public void setOnItemPickedListener(OnItemPickedListener<T> listener) {
    mListener = listener;
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
    case R.id.cancel_button:
      dismiss();
      break;
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    T item = mAdapter.getItem(position);

    // The listener runs before dismiss(); with no listener set, a pick just closes the dialog.
    if (mListener != null) {
      mListener.onItemPicked(getTag(), item);
    }
    dismiss();
  }
}
