/*
 * Draws a vertical wheel picker, then paints shadow drawables over the bands above and below the
 * middle item-height band. Both shadows are loaded once on first use and reused on every draw.
 * rebuild runs the wheel's touch start and release handlers without a real gesture.
 */
package nz.co.zenbevex.app.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import nz.co.zenbevex.app.R;
import nz.co.belrirex.widgets.spinnerwheel.WheelVerticalView;

public class AccountWheelView extends WheelVerticalView {

    private Paint mPaint;
    private Drawable mTopShadowDrawable;
    private Drawable mBottomShadowDrawable;

    public AccountWheelView(Context context) {
        super(context);
    }

    public AccountWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccountWheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Loaded on first draw and cached, so resources are not re-read on every frame.
     */
    private Drawable getTopShadowDrawable() {
        if (mTopShadowDrawable == null) {
            mTopShadowDrawable = getResources().getDrawable(R.drawable.wheel_shadow_top);
        }
        return mTopShadowDrawable;
    }

    private Drawable getBottomShadowDrawable() {
        if (mBottomShadowDrawable == null) {
            mBottomShadowDrawable = getResources().getDrawable(R.drawable.wheel_shadow_bottom);
        }
        return mBottomShadowDrawable;
    }

    @Override
    protected void drawItems(Canvas canvas) {
        super.drawItems(canvas);

        // Example: a 300 px tall view with 60 px items gives 120 px shadows. The top covers 0 to
        // 120 and the bottom 180 to 300, leaving the middle item uncovered.
        final int itemHeight = getItemDimension();
        final int height = getHeight();
        final int shadowHeight = (height - itemHeight) / 2;

        Drawable topShadowDrawable = getTopShadowDrawable();
        Drawable bottomShadowDrawable = getBottomShadowDrawable();

        Rect rect = new Rect(0, 0, getWidth(), shadowHeight);
        topShadowDrawable.setBounds(rect);
        topShadowDrawable.draw(canvas);

        // Moves the same rect down past the top shadow and the middle item, reusing it for the
        // bottom shadow.
        rect.offset(0, shadowHeight + itemHeight);
        bottomShadowDrawable.setBounds(rect);
        bottomShadowDrawable.draw(canvas);
    }

    /**
     * Calls the touch-down and then the touch-up handler back to back, so whatever the base class
     * does on those events runs on demand.
     */
    public void rebuild() {
        onScrollTouched();
        onScrollTouchedUp();
    }
}
