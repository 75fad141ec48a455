package nz.co.belrirex.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView for a SectionedBaseAdapter that keeps the header of the section at the top of the list
 * drawn over the rows while it scrolls. The list's own header and footer views are allowed for:
 * no section header is pinned while one of them is the first visible row.
 */
public class PinnedHeaderListView extends ListView {

    /**
     * The pinned header's view, passed back to the adapter as the convert view on every draw.
     */
    private View mPinnedHeaderView;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The sectioned adapter, unwrapped from the HeaderViewListAdapter the list puts around it once
     * it has header or footer views.
     */
    private SectionedBaseAdapter getSectionedAdapter() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return (SectionedBaseAdapter) adapter;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        SectionedBaseAdapter adapter = getSectionedAdapter();
        // Position in the adapter of the first visible row; the list's own header views come
        // before it and its footer views after it.
        int position = getFirstVisiblePosition() - getHeaderViewsCount();
        if (adapter == null || position < 0 || position >= adapter.getCount()) {
            return;
        }

        int section = adapter.getSectionForPosition(position);
        mPinnedHeaderView = adapter.getSectionHeaderView(section, mPinnedHeaderView, this);

        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        ViewGroup.LayoutParams params = mPinnedHeaderView.getLayoutParams();
        if (params != null && params.height > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
        }
        mPinnedHeaderView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        mPinnedHeaderView.layout(0, 0, width, mPinnedHeaderView.getMeasuredHeight());

        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        mPinnedHeaderView.draw(canvas);
        canvas.restore();
    }

    /**
     * Item click listener that reports rows of the SectionedBaseAdapter as a section and a
     * position in it, and header rows as section clicks.
     */
    public static abstract class OnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int rawPosition, long id) {
            PinnedHeaderListView listView = (PinnedHeaderListView) adapterView;
            SectionedBaseAdapter adapter = listView.getSectionedAdapter();
            int position = rawPosition - listView.getHeaderViewsCount();
            // Clicks on the list's own header and footer views are not rows of the adapter.
            if (position < 0 || position >= adapter.getCount()) {
                return;
            }

            int section = adapter.getSectionForPosition(position);
            if (adapter.isSectionHeader(position)) {
                onSectionClick(adapterView, view, section, id);
            } else {
                onItemClick(adapterView, view, section, adapter.getPositionInSectionForPosition(position), id);
            }
        }

        public abstract void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id);

        public abstract void onSectionClick(AdapterView<?> adapterView, View view, int section, long id);
    }
}
