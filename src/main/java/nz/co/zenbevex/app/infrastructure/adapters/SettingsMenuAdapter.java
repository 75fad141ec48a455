/*
 * List adapter for the settings menu, built from a fixed collection of menu items. Each row shows
 * the item's icon and text, plus a switch when the item asks for one. The stored use-PIN
 * preference is read on every bind and enable check. That way the PIN switch reflects it, and the
 * change-PIN row is greyed out and unclickable while PIN is off. setCurrentItem highlights one
 * item with the brand overlay background.
 */
package nz.co.zenbevex.app.infrastructure.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import nz.co.zenbevex.app.R;
import nz.co.zenbevex.app.infrastructure.helpers.PreferencesHelper;
import nz.co.zenbevex.app.infrastructure.helpers.UiHelper;
import nz.co.zenbevex.app.shared.Constants;
import nz.co.zenbevex.app.ui.settings.SettingMenuItem;

public class SettingsMenuAdapter extends BaseAdapter {
  private final Context mContext;
  private final List<SettingMenuItem> mItems;
  private final PreferencesHelper mPreferences;
  private final LayoutInflater mInflater;
  private SettingMenuItem mCurrentItem = null;

  public SettingsMenuAdapter(Context context, Collection<SettingMenuItem> items) {
    mContext = context;
    mPreferences = PreferencesHelper.createInstance(mContext);
    mInflater = LayoutInflater.from(mContext);

    mItems = new ArrayList<>();
    // A null collection gives an empty menu.
    if (items != null) {
      mItems.addAll(items);
    }
  }


  @Override
  public int getCount() {
    return mItems.size();
  }

  @Override
  public SettingMenuItem getItem(int position) {
    return mItems.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view;
    if (convertView == null) {
      view = mInflater.inflate(R.layout.item_settings, parent, false);
      assert view != null;
    } else {
      view = convertView;
    }

    SettingMenuItem item = getItem(position);

    ImageView icon = (ImageView) view.findViewById(R.id.icon);
    TextView text = (TextView) view.findViewById(R.id.text);
    CheckBox switcher = (CheckBox) view.findViewById(R.id.switcher);

    // Re-enables the whole row first, since a recycled view may come from a disabled change-PIN
    // row.
    UiHelper.enableDisableViewGroup(view, true);

    boolean pinEnabled = mPreferences.getBoolean(Constants.Settings.USE_PIN, false);

    icon.setImageResource(item.getIconId());
    text.setText(item.getTextId());

    switcher.setVisibility(item.isShowSwitch() ? View.VISIBLE : View.GONE);

    // Only these two items depend on the PIN setting.
    switch (item) {
      case PIN_ON_OFF:
        switcher.setChecked(pinEnabled);
        break;
      case CHANGE_PIN:
        UiHelper.enableDisableViewGroup(view, pinEnabled);
        break;
    }

    // Items are enum constants, so comparing them by identity is exact; a null current item
    // highlights nothing.
    if (mCurrentItem == item) {
      view.setBackgroundResource(R.color.brand_color_overlay);
    } else {
      view.setBackgroundResource(android.R.color.transparent);
    }

    return view;
  }

  @Override
  public boolean isEnabled(int position) {
    boolean enabled;

    boolean pinEnabled = mPreferences.getBoolean(Constants.Settings.USE_PIN, false);
    SettingMenuItem item = getItem(position);

    switch (item) {
      case CHANGE_PIN:
        enabled = pinEnabled;
        break;
      default:
        // Other rows keep BaseAdapter's default, which is enabled.
        enabled = super.isEnabled(position);
        break;
    }

    return enabled;
  }

  /**
   * Refreshes every row so the old highlight clears and the new one shows.
   */
  public void setCurrentItem(SettingMenuItem item) {
    mCurrentItem = item;
    notifyDataSetChanged();
  }
}
