/*
 * Extends Button so that, while it is in progress, it hides its label and draws a square progress
 * drawable in its centre. An endlessly repeating animator sets currentLevel from 0 to 1 every 4000
 * ms. Each onDraw turns that fraction into a drawable level, and each new level triggers another
 * frame. The measured size decides the drawable's square bounds. The progress mode can tie
 * progress to the enabled state in either direction.
 */
package nz.co.belrirex.widgets.buttons;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.Button;

import com.nineoldandroids.animation.ObjectAnimator;

import nz.co.belrirex.R;

public class ProgressButton extends Button {

    /**
     * Drawable levels run from 0 to this value, so a fraction from 0 to 1 is scaled by it.
     */
    private static final int MAX_LEVEL = 10000;

    /**
     * In MODE_MANUAL only setInProgress changes progress. The two automatic modes link progress
     * and setEnabled, one in each direction.
     */
    public static final int MODE_MANUAL = 0;
    public static final int MODE_AUTO_PROGRESS_ON_DISABLE = 1;
    public static final int MODE_AUTO_DISABLE_ON_PROGRESS = 2;

    private final Drawable mProgressDrawable;
    private final ObjectAnimator mAnimator;
    private boolean mInProgress;
    private ColorStateList mTempColorState;
    private int mProgressMode;

    private int mProgressWidth;
    private float mCurrentLevel;

    public ProgressButton(Context context) {
        this(context, null);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public ProgressButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray attributes = context.obtainStyledAttributes(attrs,
                R.styleable.ProgressButton,
                R.attr.progressBarStyle,
                R.style.Widget_ProgressButton);


        assert attributes != null;

        mProgressDrawable = attributes.getDrawable(R.styleable.ProgressButton_progressDrawable);
        mProgressMode = attributes.getInt(R.styleable.ProgressButton_progressButtonMode, MODE_MANUAL);

        // The property name "currentLevel" resolves to setCurrentLevel. The value sweeps linearly
        // from 0 to 1 over 4000 ms and restarts forever, until it is cancelled.
        mAnimator = ObjectAnimator.ofFloat(this, "currentLevel", 0.0f, 1.0f);
        mAnimator.setDuration(4000);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setRepeatMode(ObjectAnimator.RESTART);
        mAnimator.setRepeatCount(ObjectAnimator.INFINITE);
    }

    public void setInProgress(boolean progress) {
        // The guard skips calls that make no change. Without it, a second true would save the
        // already transparent text colours, and the real colours could not be restored.
        if (mInProgress != progress) {
            mInProgress = progress;

            // A LayerDrawable is not itself Animatable, so each layer is started or stopped on its
            // own.
            if (mProgressDrawable instanceof LayerDrawable) {
                LayerDrawable layers = (LayerDrawable) mProgressDrawable;
                for (int i = 0; i < layers.getNumberOfLayers(); ++i) {
                    switchAnimation(layers.getDrawable(i), progress);
                }
            }
            else {
                switchAnimation(mProgressDrawable, progress);
            }

            if (progress) {
                mAnimator.start();
                saveColorState();
            }
            else {
                mAnimator.cancel();
                restoreColorState();
            }

            // Disabling here calls the overridden setEnabled. In this mode that override does not
            // call back into setInProgress, so the two methods can't loop.
            if (mProgressMode == MODE_AUTO_DISABLE_ON_PROGRESS) {
                setEnabled(!progress);
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabling the button starts progress and enabling it stops progress. setInProgress only
        // calls setEnabled in the other mode, so this doesn't recurse.
        if (mProgressMode == MODE_AUTO_PROGRESS_ON_DISABLE) {
            setInProgress(!enabled);
        }
    }

    private void restoreColorState() {
        if (mTempColorState != null) setTextColor(mTempColorState);
    }

    /**
     * Saves the current colours before making the text transparent, so the label vanishes under
     * the drawable and can come back later.
     */
    private void saveColorState() {
        mTempColorState = getTextColors();
        setTextColor(Color.TRANSPARENT);
    }

    private void switchAnimation(Drawable drawable, boolean start) {
        if (drawable instanceof Animatable) {
            Animatable animation = (Animatable) drawable;
            if (start && !animation.isRunning()) {
                animation.start();
            }
            else if (!start && animation.isRunning()) {
                animation.stop();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Picks up again the animation that a detach stopped.
        if (mInProgress) {
            mAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The endless animator would otherwise keep running and hold this view.
        mAnimator.cancel();
        super.onDetachedFromWindow();
    }

    public boolean isInProgress() {
        return mInProgress;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Uses the measured size rather than getWidth and getHeight, which are not set until
        // layout.
        setProgressBounds(getMeasuredWidth(), getMeasuredHeight());
    }

    private void setProgressBounds(int width, int height) {
        if (mProgressDrawable != null) {
            // The side of the square is the smaller dimension, so a 200x80 button gets an 80x80
            // drawable.
            mProgressWidth = Math.min(width, height);
            mProgressDrawable.setBounds(0, 0, mProgressWidth, mProgressWidth);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mProgressDrawable != null && mInProgress) {
            canvas.save();
            // Centres the square; for 200x80 with side 80 this gives dx = 60 and dy = 0.
            int dx = (getWidth() - mProgressWidth) / 2;
            int dy = (getHeight() - mProgressWidth) / 2;
            canvas.translate(dx, dy);
            mProgressDrawable.draw(canvas);
            canvas.restore();

            // The level is set after drawing, so each frame shows the level from the previous
            // frame. For example, a fraction of 0.25 gives level 2500.
            int level = (int) (mCurrentLevel * MAX_LEVEL);
            mProgressDrawable.setLevel(level);
        }
    }

    /**
     * Public, because the animator finds the setter of "currentLevel" by reflection among the
     * public methods.
     */
    public void setCurrentLevel(float level) {
        mCurrentLevel = level;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public boolean isAutoProgressOnDisable() {
        return mProgressMode == MODE_AUTO_PROGRESS_ON_DISABLE;
    }

    /**
     * Only records the mode; the current progress and enabled state stay as they are until the
     * next setInProgress or setEnabled call.
     */
    public void setProgressMode(int mode) {
        mProgressMode = mode;
    }

    public boolean isAutoDisableOnProgress() {
        return mProgressMode == MODE_AUTO_DISABLE_ON_PROGRESS;
    }
}
