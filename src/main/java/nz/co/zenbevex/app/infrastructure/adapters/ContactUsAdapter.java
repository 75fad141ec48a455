package nz.co.zenbevex.app.infrastructure.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import nz.co.zenbevex.app.R;
import nz.co.zenbevex.app.infrastructure.models.ContactUsDetails;

/**
 * Contact details: a group per contact, titled by its description, with a child per phone, email
 * or web address from the contact's prepared map. Each child view is tagged with its ContactType.
 */
public class ContactUsAdapter extends BaseExpandableListAdapter {
  private final LayoutInflater mInflater;
  private final List<ContactUsDetails> mItems;

  public ContactUsAdapter(Context context) {
    mInflater = LayoutInflater.from(context);
    mItems = new ArrayList<ContactUsDetails>();
  }

  @Override
  public int getGroupCount() {
    return mItems.size();
  }

  @Override
  public int getChildrenCount(int groupPosition) {
    return getGroup(groupPosition).getHashItems().size();
  }

  @Override
  public ContactUsDetails getGroup(int groupPosition) {
    return mItems.get(groupPosition);
  }

  @Override
  public String getChild(int groupPosition, int childPosition) {
    return getGroup(groupPosition).getHashItems().valueAt(childPosition);
  }

  @Override
  public long getGroupId(int groupPosition) {
    return groupPosition;
  }

  @Override
  public long getChildId(int groupPosition, int childPosition) {
    return childPosition;
  }

  @Override
  public boolean hasStableIds() {
    return false;
  }

  @Override
  public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
    View view;
    if (convertView == null) {
      view = mInflater.inflate(R.layout.item_contact_us_group, parent, false);
      assert view != null;
    } else {
      view = convertView;
    }

    // The group layout's root view is a TextView.
    ((TextView) view).setText(getGroup(groupPosition).getDescription());

    return view;
  }

  @Override
  public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
    View view;
    if (convertView == null) {
      view = mInflater.inflate(R.layout.item_contact_us_child, parent, false);
      assert view != null;
    } else {
      view = convertView;
    }

    SparseArray<String> items = getGroup(groupPosition).getHashItems();
    ContactUsDetails.ContactType type = ContactUsDetails.ContactType.get(items.keyAt(childPosition));

    TextView title = (TextView) view.findViewById(R.id.contact_type);
    TextView value = (TextView) view.findViewById(R.id.contact_value);
    title.setText(type.getTitle());
    value.setText(items.valueAt(childPosition));

    // ContactUsFragment reads the type from the tag to dial, write an email or open a browser.
    view.setTag(type);

    return view;
  }

  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition) {
    return true;
  }

  /**
   * Null clears the list; each item's map must already be prepared.
   */
  public void setItems(List<ContactUsDetails> items) {
    mItems.clear();
    if (items != null) {
      mItems.addAll(items);
    }
    notifyDataSetChanged();
  }
}
