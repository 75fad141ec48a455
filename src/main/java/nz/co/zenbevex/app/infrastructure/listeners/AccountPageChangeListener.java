/*
 * Shows the left and right paging buttons of a ViewPager only while it rests idle, and hides each
 * one at its matching end of the adapter's pages. onPageSelected records the current page, and
 * onPageScrollStateChanged reads that page together with the adapter's count to set the visibility
 * of both buttons.
 */
package nz.co.zenbevex.app.infrastructure.listeners;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

public class AccountPageChangeListener implements ViewPager.OnPageChangeListener {

    private final View mLeftButton;
    private final View mRightButton;
    private final PagerAdapter mAdapter;

    /**
     * Starts at 0, so until a page is selected the left button is hidden whenever the scroll state
     * changes.
     */
    private int mCurPage = 0;

    public AccountPageChangeListener(final PagerAdapter adapter, final View leftButton, final View rightButton) {

        mAdapter = adapter;
        mLeftButton = leftButton;
        mRightButton = rightButton;
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(final int page) {
        mCurPage = page;
    }

    @Override
    public void onPageScrollStateChanged(final int state) {

        mLeftButton.setVisibility(state == ViewPager.SCROLL_STATE_IDLE && isLeftButtonVisible() ? View.VISIBLE : View.GONE);
        mRightButton.setVisibility(state == ViewPager.SCROLL_STATE_IDLE && isRightButtonVisible() ? View.VISIBLE : View.GONE);
    }

    private boolean isLeftButtonVisible() {
        return mCurPage != 0;
    }

    private boolean isRightButtonVisible() {
        // With a count of 3, the right button hides on page 2; with a single page, both checks
        // fail and both buttons hide.
        return mCurPage != mAdapter.getCount() - 1;
    }
}
