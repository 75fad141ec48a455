/*
 * Draws a row of PIN slots, one per allowed character, with a single selector drawable shown
 * pressed for each slot already filled. The entered PIN is kept as a string, and adding, deleting
 * or clearing characters triggers a redraw.
 */
package nz.co.zenbevex.app.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import nz.co.zenbevex.app.R;

public class PinMaskWidget extends ImageView {

	/**
	 * One drawable is shared by every slot; its state and bounds are reset before each slot is
	 * drawn.
	 */
	private final Drawable mDrawable;
	private final Rect mPinRect;

	private int mMaxChars = 4;
	private String mPinCode = "";

	public PinMaskWidget(Context context) {
		this(context, null);
	}

	public PinMaskWidget(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PinMaskWidget(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		Resources resource = getResources();
		assert resource != null;
		mDrawable = resource.getDrawable(R.drawable.bg_pin_mask_selector);
		mPinRect = new Rect();
	}

	public void setMaxChars(int maxChars) {
		mMaxChars = maxChars;
		invalidate();
	}

	public void addChar(String character) {
		// Once the PIN length reaches mMaxChars, further input is dropped.
		if (mPinCode.length() != mMaxChars) {
			mPinCode += character;
			invalidate();
		}
	}

	public String getPinCode() {
		return mPinCode;
	}

	public void clear() {
		mPinCode = "";
		invalidate();
	}

	public void deleteLastChar() {
		if (!TextUtils.isEmpty(mPinCode)) {
			mPinCode = mPinCode.substring(0, mPinCode.length() - 1);
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {

		final int height = getHeight();
		final int width = getWidth();
		// Example: a 400x60 view with 4 slots gives 100 px slots and a 20 px start padding. The 60
		// px squares then sit at x 20, 120, 220 and 320, each centered in its slot.
		final int slotWidth = width / mMaxChars;
		final int startPadding = (slotWidth - height) / 2;

		mPinRect.set(startPadding, 0, startPadding + height, height);
		for (int i = 0; i < mMaxChars; i++) {

			final boolean pressed = i < mPinCode.length();

			// The first square stays at its start position; each later one shifts one slot to the
			// right.
			if (i != 0) {
				mPinRect.offset(slotWidth, 0);
			}

			// Slots with an index below the PIN length are drawn pressed; for example, two entered
			// characters fill slots 0 and 1.
			mDrawable.setState(pressed ? new int[]{android.R.attr.state_pressed} : new int[0]);
			mDrawable.setBounds(mPinRect);
			mDrawable.draw(canvas);
		}
	}
}
