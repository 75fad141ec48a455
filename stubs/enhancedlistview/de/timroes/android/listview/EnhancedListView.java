/*
 * Stand-in for the third-party class de.timroes.android.listview.EnhancedListView, which no
 * registry serves. Written here from its callers (SavedPayeesListFragment), with only the members
 * they use: a ListView whose rows can be swiped away, with an undo control shown for a while after
 * each dismissal.
 */
package de.timroes.android.listview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import nz.co.zenbevex.app.R;

public class EnhancedListView extends ListView {

    /**
     * The way a row may be swiped to dismiss it: START is towards the start edge (the left in a
     * left-to-right layout), END towards the end edge.
     */
    public enum SwipeDirection {
        BOTH, START, END
    }

    public interface OnDismissCallback {
        /**
         * Called when the row at the position has been swiped away; the returned Undoable is kept
         * until the undo control hides.
         */
        Undoable onDismiss(EnhancedListView listView, int position);
    }

    public static abstract class Undoable {
        public abstract void undo();

        /**
         * The text shown by the undo control.
         */
        public String getTitle() {
            return null;
        }

        /**
         * Called when the dismissal can no longer be undone.
         */
        public void discard() {
        }
    }

    private SwipeDirection mSwipeDirection = SwipeDirection.BOTH;
    private OnDismissCallback mDismissCallback;
    private boolean mRequireTouchBeforeDismiss = true;
    private int mUndoHideDelay = 5000;
    private boolean mSwipeEnabled;
    private int mSwipingLayoutId;

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private int mDownPosition;
    /**
     * The view that follows the finger: the swiping layout of the touched row, or the row itself.
     */
    private View mSwipeView;
    private boolean mSwiping;

    /**
     * The dismissal whose undo control is showing, or null.
     */
    private Undoable mUndoable;
    private final PopupWindow mUndoPopup;
    private final TextView mUndoTitleView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mDiscardUndo = new Runnable() {
        @Override
        public void run() {
            discardUndo();
        }
    };

    public EnhancedListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        View undoView = LayoutInflater.from(context).inflate(R.layout.undo_popup, null);
        mUndoTitleView = (TextView) undoView.findViewById(R.id.undo_popup_text);
        undoView.findViewById(R.id.undo_popup_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                undo();
            }
        });
        mUndoPopup = new PopupWindow(undoView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public EnhancedListView setSwipeDirection(SwipeDirection direction) {
        mSwipeDirection = direction;
        return this;
    }

    public EnhancedListView setDismissCallback(OnDismissCallback dismissCallback) {
        mDismissCallback = dismissCallback;
        return this;
    }

    /**
     * With true, the undo delay starts only when the list is touched after a dismissal.
     */
    public EnhancedListView setRequireTouchBeforeDismiss(boolean touchBeforeDismiss) {
        mRequireTouchBeforeDismiss = touchBeforeDismiss;
        return this;
    }

    /**
     * How long, in milliseconds, the undo control shows before the dismissal is discarded.
     */
    public EnhancedListView setUndoHideDelay(int hideDelay) {
        mUndoHideDelay = hideDelay;
        return this;
    }

    public EnhancedListView enableSwipeToDismiss() {
        mSwipeEnabled = true;
        return this;
    }

    /**
     * The id of the view inside each row that moves while the row is swiped; a row without it
     * moves as a whole.
     */
    public EnhancedListView setSwipingLayout(int swipingLayoutId) {
        mSwipingLayoutId = swipingLayoutId;
        return this;
    }

    /**
     * Hides the undo control and discards the pending dismissal, if any.
     */
    public void discardUndo() {
        mHandler.removeCallbacks(mDiscardUndo);
        mUndoPopup.dismiss();
        if (mUndoable != null) {
            Undoable undoable = mUndoable;
            mUndoable = null;
            undoable.discard();
        }
    }

    private void undo() {
        mHandler.removeCallbacks(mDiscardUndo);
        mUndoPopup.dismiss();
        Undoable undoable = mUndoable;
        mUndoable = null;
        undoable.undo();
    }

    /**
     * Shows the undo control for a new dismissal; one still pending is discarded first.
     */
    private void showUndo(Undoable undoable) {
        discardUndo();

        mUndoable = undoable;
        mUndoTitleView.setText(undoable.getTitle());
        mUndoPopup.showAtLocation(this, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        if (!mRequireTouchBeforeDismiss) {
            mHandler.postDelayed(mDiscardUndo, mUndoHideDelay);
        }
    }

    /**
     * Whether a swipe by deltaX pixels goes the way set by setSwipeDirection.
     */
    private boolean isSwipeDirectionAllowed(float deltaX) {
        boolean towardsStart = (deltaX < 0) != (ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL);
        return mSwipeDirection == SwipeDirection.BOTH || (mSwipeDirection == SwipeDirection.START) == towardsStart;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mSwipeEnabled) {
            return super.onTouchEvent(ev);
        }

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mRequireTouchBeforeDismiss && mUndoable != null) {
                    mHandler.removeCallbacks(mDiscardUndo);
                    mHandler.postDelayed(mDiscardUndo, mUndoHideDelay);
                }

                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
                mSwipeView = null;
                if (mDownPosition != INVALID_POSITION) {
                    View row = getChildAt(mDownPosition - getFirstVisiblePosition());
                    mSwipeView = row.findViewById(mSwipingLayoutId);
                    if (mSwipeView == null) {
                        mSwipeView = row;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mSwipeView != null) {
                    float deltaX = ev.getX() - mDownX;
                    if (!mSwiping && Math.abs(deltaX) > mTouchSlop && Math.abs(deltaX) > Math.abs(ev.getY() - mDownY)
                            && isSwipeDirectionAllowed(deltaX)) {
                        mSwiping = true;
                        if (getParent() != null) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        // The list itself stops handling this touch, so it neither scrolls nor
                        // clicks the row.
                        MotionEvent cancelEvent = MotionEvent.obtain(ev);
                        cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancelEvent);
                        cancelEvent.recycle();
                    }
                    if (mSwiping) {
                        mSwipeView.setTranslationX(deltaX);
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    float deltaX = ev.getX() - mDownX;
                    mSwipeView.setTranslationX(0);
                    mSwipeView = null;
                    mSwiping = false;
                    // A row released more than half the list's width away, the set way, is
                    // dismissed.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(deltaX) > getWidth() / 2
                            && isSwipeDirectionAllowed(deltaX)) {
                        showUndo(mDismissCallback.onDismiss(this, mDownPosition));
                    }
                    return true;
                }
                mSwipeView = null;
                break;
        }
        return super.onTouchEvent(ev);
    }
}
