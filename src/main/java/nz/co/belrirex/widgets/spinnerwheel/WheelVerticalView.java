package nz.co.belrirex.widgets.spinnerwheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import nz.co.belrirex.widgets.spinnerwheel.adapters.AbstractWheelAdapter;

/**
 * Vertical spinning wheel showing the adapter's item views one under another, with the current
 * item in the centre. It follows a drag, runs on after a fling, and then settles with the
 * nearest item centred.
 */
public class WheelVerticalView extends View {

    /**
     * Items shown when the layout does not fix the height.
     */
    private static final int VISIBLE_ITEMS = 3;

    private AbstractWheelAdapter mViewAdapter;
    private int mCurrentItem;
    /**
     * How far the current item is moved down from the centre, in pixels (negative: up). Past half
     * an item the neighbouring item becomes the current one.
     */
    private int mScrollingOffset;
    private int mItemHeight;

    /**
     * Passed to the adapter as the parent of its item views; they are never added to it.
     */
    private final ViewGroup mItemsParent;
    /**
     * The adapter's view for each index, given back to it as the convert view.
     */
    private final SparseArray<View> mItemViews = new SparseArray<>();

    private final Scroller mScroller;
    private final GestureDetector mGestureDetector;
    private int mLastScrollY;
    private float mLastTouchY;

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            resetItems();
        }
    };

    /**
     * Moves the wheel one animation frame along the scroller, and settles it once the scroller
     * has finished.
     */
    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                int y = mScroller.getCurrY();
                doScroll(y - mLastScrollY);
                mLastScrollY = y;
                ViewCompat.postOnAnimation(WheelVerticalView.this, this);
            } else {
                justify();
            }
        }
    };

    public WheelVerticalView(Context context) {
        this(context, null);
    }

    public WheelVerticalView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelVerticalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mItemsParent = new FrameLayout(context);
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mLastTouchY = e.getY();
                onScrollTouched();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Whole pixels only; the remainder is kept in mLastTouchY for the next move.
                int delta = (int) (e2.getY() - mLastTouchY);
                mLastTouchY += delta;
                doScroll(delta);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                mLastScrollY = 0;
                mScroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
                ViewCompat.postOnAnimation(WheelVerticalView.this, mScrollRunnable);
                return true;
            }
        });
        // A long press would stop the detector from reporting the drag that follows it.
        mGestureDetector.setIsLongpressEnabled(false);
    }

    public void setViewAdapter(AbstractWheelAdapter viewAdapter) {
        if (mViewAdapter != null) {
            mViewAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mViewAdapter = viewAdapter;
        mViewAdapter.registerDataSetObserver(mDataObserver);

        resetItems();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index, boolean animated) {
        onScrollTouched();
        if (animated) {
            mLastScrollY = 0;
            mScroller.startScroll(0, 0, 0, (mCurrentItem - index) * getItemDimension() - mScrollingOffset);
            ViewCompat.postOnAnimation(this, mScrollRunnable);
        } else {
            mCurrentItem = index;
            mScrollingOffset = 0;
            invalidate();
        }
    }

    /**
     * Keeps the current item when the view is rebuilt, as the framework's views keep their state.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable("superState", super.onSaveInstanceState());
        state.putInt("currentItem", mCurrentItem);
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("superState"));
        setCurrentItem(bundle.getInt("currentItem"), false);
    }

    /**
     * Reads the adapter again: the current item stays unless it is now past the last item.
     */
    private void resetItems() {
        mItemViews.clear();
        int count = mViewAdapter.getItemsCount();
        if (mCurrentItem >= count) {
            mCurrentItem = Math.max(count - 1, 0);
            mScrollingOffset = 0;
        }
        requestLayout();
        invalidate();
    }

    /**
     * The height of one item, taken from the first item's view when the wheel was measured.
     */
    protected int getItemDimension() {
        return mItemHeight;
    }

    /**
     * Called when a touch goes down on the wheel: any scrolling stops.
     */
    protected void onScrollTouched() {
        mScroller.forceFinished(true);
        removeCallbacks(mScrollRunnable);
    }

    /**
     * Called when the touch is released without a fling: the wheel settles on the nearest item.
     */
    protected void onScrollTouchedUp() {
        justify();
    }

    /**
     * Scrolls back to the current item when it is not centred.
     */
    private void justify() {
        if (mScrollingOffset != 0) {
            mLastScrollY = 0;
            mScroller.startScroll(0, 0, 0, -mScrollingOffset);
            ViewCompat.postOnAnimation(this, mScrollRunnable);
        }
    }

    /**
     * Moves the items down by delta pixels (up when negative), but not past the first or the last
     * item.
     */
    private void doScroll(int delta) {
        int itemHeight = getItemDimension();
        int count = mViewAdapter.getItemsCount();

        mScrollingOffset += delta;
        while (mScrollingOffset > itemHeight / 2 && mCurrentItem > 0) {
            mCurrentItem--;
            mScrollingOffset -= itemHeight;
        }
        while (mScrollingOffset < -itemHeight / 2 && mCurrentItem < count - 1) {
            mCurrentItem++;
            mScrollingOffset += itemHeight;
        }
        if ((mCurrentItem == 0 && mScrollingOffset > 0) || (mCurrentItem == count - 1 && mScrollingOffset < 0)) {
            mScrollingOffset = 0;
            mScroller.forceFinished(true);
        }

        invalidate();
    }

    /**
     * The adapter's view for an index, measured to the given width and laid out at the origin.
     */
    private View getItemView(int index, int width) {
        View view = mViewAdapter.getItem(index, mItemViews.get(index), mItemsParent);
        mItemViews.put(index, view);

        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null && params.height > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
        }
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        view.layout(0, 0, width, view.getMeasuredHeight());
        return view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        mItemHeight = 0;
        if (mViewAdapter != null && mViewAdapter.getItemsCount() > 0) {
            mItemHeight = getItemView(0, width).getMeasuredHeight();
        }

        setMeasuredDimension(width, resolveSize(mItemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mViewAdapter != null && mViewAdapter.getItemsCount() > 0) {
            drawItems(canvas);
        }
    }

    /**
     * Draws the items that show, each below the one before it, with the current item centred
     * and moved by the scrolling offset.
     */
    protected void drawItems(Canvas canvas) {
        int itemHeight = getItemDimension();
        int top = (getHeight() - itemHeight) / 2 + mScrollingOffset - mCurrentItem * itemHeight;

        for (int index = 0; index < mViewAdapter.getItemsCount(); index++) {
            int itemTop = top + index * itemHeight;
            if (itemTop + itemHeight > 0 && itemTop < getHeight()) {
                View view = getItemView(index, getWidth());
                canvas.save();
                canvas.translate(0, itemTop);
                view.draw(canvas);
                canvas.restore();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mViewAdapter == null || mViewAdapter.getItemsCount() == 0) {
            return false;
        }

        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE && getParent() != null) {
            // A scrolling parent would otherwise take the vertical drag from the wheel.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (!mGestureDetector.onTouchEvent(event) && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            onScrollTouchedUp();
        }
        return true;
    }
}
