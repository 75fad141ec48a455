package nz.co.belrirex.widgets;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter that lays its sections out as list rows: each section is one header row followed by
 * that section's item rows. Subclasses work in (section, position in section); the flat list
 * position is mapped here.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {

    private static final int ITEM_VIEW_TYPE = 0;
    private static final int HEADER_VIEW_TYPE = 1;

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    /**
     * One row per section header plus one per item, e.g. sections of 2 and 3 items give 7 rows.
     */
    @Override
    public int getCount() {
        int count = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            count += getCountForSection(section) + 1;
        }
        return count;
    }

    /**
     * A header row has no item, so it gives null.
     */
    @Override
    public Object getItem(int position) {
        if (isSectionHeader(position)) {
            return null;
        }
        return getItem(getSectionForPosition(position), getPositionInSectionForPosition(position));
    }

    @Override
    public long getItemId(int position) {
        if (isSectionHeader(position)) {
            return -1;
        }
        return getItemId(getSectionForPosition(position), getPositionInSectionForPosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int section = getSectionForPosition(position);
        if (isSectionHeader(position)) {
            return getSectionHeaderView(section, convertView, parent);
        }
        return getItemView(section, getPositionInSectionForPosition(position), convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeader(position) ? HEADER_VIEW_TYPE : ITEM_VIEW_TYPE;
    }

    public boolean isSectionHeader(int position) {
        return getPositionInSectionForPosition(position) == -1;
    }

    /**
     * The section a flat position falls in, e.g. with sections of 2 and 3 items position 3 (the
     * second header) is in section 1.
     */
    public int getSectionForPosition(int position) {
        int section = 0;
        int sectionEnd = getCountForSection(section) + 1;
        while (position >= sectionEnd) {
            section++;
            sectionEnd += getCountForSection(section) + 1;
        }
        return section;
    }

    /**
     * The position within its section of a flat position; the section's header row gives -1.
     */
    public int getPositionInSectionForPosition(int position) {
        return position - getPositionForSection(getSectionForPosition(position)) - 1;
    }

    /**
     * The flat position of a section's header row.
     */
    private int getPositionForSection(int section) {
        int position = 0;
        for (int i = 0; i < section; i++) {
            position += getCountForSection(i) + 1;
        }
        return position;
    }
}
