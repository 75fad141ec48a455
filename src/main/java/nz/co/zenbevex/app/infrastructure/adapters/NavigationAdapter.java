/*
 * List adapter for the slide menu that shows two kinds of row: dividers and normal entries. Its
 * own copy of the menu items decides, for each position, which layout is inflated and whether the
 * row can be selected. Only normal entries get an icon and label bound; dividers stay exactly as
 * inflated.
 */
package nz.co.zenbevex.app.infrastructure.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import nz.co.zenbevex.app.R;
import nz.co.zenbevex.app.shared.SlideMenuItem;

public class NavigationAdapter extends BaseAdapter {
  private static final int ITEM = 0;
  private static final int DIVIDER = 1;
  private final Context mContext;
  private final List<SlideMenuItem> mItems;
  private final LayoutInflater mInflater;

  public NavigationAdapter(Context context, List<SlideMenuItem> items) {
    mContext = context;
    mInflater = LayoutInflater.from(context);
    // The items are copied, so later changes to the caller's list only reach the adapter through
    // setItems.
    mItems = new ArrayList<>(items);
  }

  @Override
  public int getCount() {
    return mItems.size();
  }

  @Override
  public SlideMenuItem getItem(int position) {
    return mItems.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public int getItemViewType(int position) {
    SlideMenuItem item = getItem(position);

    int result;
    // A position is a divider only when its item equals the DIVIDER marker; everything else is a
    // normal entry.
    if (SlideMenuItem.DIVIDER.equals(item)) {
      result = DIVIDER;
    } else {
      result = ITEM;
    }

    return result;
  }

  @Override
  public int getViewTypeCount() {
    // This must match the two type values, ITEM 0 and DIVIDER 1, because the list recycles views
    // per type.
    return 2;
  }

  @Override
  public boolean isEnabled(int position) {
    // Divider rows cannot be clicked or selected.
    return getItemViewType(position) != DIVIDER;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    int viewType = getItemViewType(position);

    View view;
    // A recycled view is reused as it is, because the list only passes a convertView of the same
    // view type.
    if (convertView == null) {
      switch (viewType) {
        case DIVIDER:
          view = mInflater.inflate(R.layout.item_divider, parent, false);
          break;
        default:
          view = mInflater.inflate(R.layout.item_menu, parent, false);
          break;
      }
    } else {
      view = convertView;
    }

    assert view != null;

    if (viewType == ITEM) {
      SlideMenuItem item = getItem(position);
      // The icon is drawn to the left of the label. Normal rows are rebound every time, since a
      // recycled row may still hold another entry.
      TextView text = (TextView) view.findViewById(android.R.id.text1);
      Drawable icon = mContext.getResources().getDrawable(item.getIconId());
      text.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
      text.setText(item.getText(mContext));
    }

    return view;
  }

  /**
   * Replaces the whole list; the argument must not be null.
   */
  public void setItems(List<SlideMenuItem> items) {
    mItems.clear();
    mItems.addAll(items);
    notifyDataSetChanged();
  }
}
