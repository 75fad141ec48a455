/*
 * Lays out a horizontal row of single-character answer cells in which only some randomly chosen
 * cells accept input. The cell count comes from a styled attribute, 9 by default and at least 1,
 * with a set gap after every cell but the last. regenerate hides cells beyond a maximum, clears
 * and disables all cells, then enables a random set of visible ones. getAnswers returns the
 * position and text of each enabled, visible cell.
 */
package nz.co.zenbevex.app.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import nz.co.zenbevex.app.R;
import nz.co.zenbevex.app.infrastructure.models.KeepSafeAnswerData;

public class KeepSafeAnswerView extends LinearLayout {

	private static final int DEFAULT_NUM_FIELDS = 9;

	private final SparseArray<KeepSafeAnswerField> mFields;

	private final int mSpaceBetweenFields;
	private final Context mContext;

	private int mNumberOfFields;

	public KeepSafeAnswerView(Context context) {
		this(context, null);
	}

	public KeepSafeAnswerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mFields = new SparseArray<>();

		final TypedArray a =
				context.obtainStyledAttributes(attrs, R.styleable.KeepSafeAnswerView, R.attr.keepSafeAnswerViewStyle,
						R.style.KeepSafeAnswerView);
		assert a != null;
		mNumberOfFields = a.getInteger(R.styleable.KeepSafeAnswerView_numberOfFields, DEFAULT_NUM_FIELDS);

		// A zero or negative count is raised to one, so the row always has a cell.
		if (mNumberOfFields < 1) {
			mNumberOfFields = 1;
		}

		mSpaceBetweenFields = a.getDimensionPixelSize(R.styleable.KeepSafeAnswerView_spaceBetweenFields, 0);
		a.recycle();

		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);

		for (int i = 0; i < mNumberOfFields; i++) {
			KeepSafeAnswerField view = new KeepSafeAnswerField(mContext);
			addView(view);

			// The last cell gets no right margin, so gaps appear only between cells. The cast
			// works because LinearLayout has already attached its own margin-capable params in
			// addView.
			if (i != mNumberOfFields - 1) {
				ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
				lp.rightMargin = mSpaceBetweenFields;
				view.setLayoutParams(lp);
			}
		}

		// Enables three random cells among the first nine; any cells past the ninth are hidden.
		regenerate(3);
	}

	@Override
	public void addView(View child) {
		// The key is the child count before adding, so each field is stored under its position in
		// the row.
		int index = getChildCount();
		// Views that are not answer cells are ignored, as are cells once the child count exceeds
		// the configured number.
		if (child instanceof KeepSafeAnswerField && index <= mNumberOfFields) {
			super.addView(child);
			KeepSafeAnswerField answerField = (KeepSafeAnswerField) child;
			mFields.append(index, answerField);
		}
	}

	/**
	 * With clean set, each EditText is emptied, and the cells' watcher then puts the placeholder
	 * back.
	 */
	private void setEnabledAllView(boolean isEnabled, boolean clean) {
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (view != null) {
				view.setEnabled(isEnabled);
				view.setFocusable(isEnabled);
				view.setFocusableInTouchMode(isEnabled);
				if (clean) {
					if (view instanceof EditText) {
						((EditText) view).setText("");
					}
				}
			}
		}
	}

	public void regenerate(int length) {
		regenerate(length, DEFAULT_NUM_FIELDS);
	}

	/**
	 * Shows only the first maxLength fields, clears and disables every field, then enables
	 * "length" distinct visible fields drawn from the first min(maxLength, 9) positions; when
	 * fewer such fields exist, all of them are enabled.
	 */
	public void regenerate(int length, int maxLength) {
		// length is capped by maxLength, by 9 and by the child count. For example, regenerate(5,
		// 4) with nine cells enables all four visible cells. The cap keeps length no larger than
		// the number of drawable visible cells, so the retry loop below can finish.
		length = Math.min(length, Math.min(Math.min(maxLength, DEFAULT_NUM_FIELDS), getChildCount()));
		setLength(maxLength);
		setEnabledAllView(false, true);
		for (int i = 0; i < length; i++) {
			// Draws uniformly from 0 up to min(maxLength, 9), exclusive; for example, maxLength 6
			// gives positions 0 to 5.
			int position = (int) (Math.random() * Math.min(maxLength, DEFAULT_NUM_FIELDS));
			if (position < maxLength) {
				View view = getChildAt(position);
				// Positions that are already enabled, hidden or missing are redrawn, which keeps
				// the enabled cells distinct.
				if (view != null && !view.isEnabled() && view.getVisibility() == View.VISIBLE) {
					view.setEnabled(true);
					view.setFocusable(true);
					view.setFocusableInTouchMode(true);
				}
				else {
					// pick another position for this slot
					i--;
				}
			}
		}
	}

	/**
	 * Shows children before index length and sets the rest to GONE, so hidden cells take no space
	 * in the row.
	 */
	private void setLength(int length) {
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (view != null) {
				view.setVisibility(i < length ? VISIBLE : GONE);
			}
		}
	}

	/**
	 * Each answer carries its cell's index in the row. An enabled cell left untouched yields the
	 * placeholder space as its text.
	 */
	public List<KeepSafeAnswerData> getAnswers() {
		List<KeepSafeAnswerData> answers = new ArrayList<>();
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (view != null) {
				if (view.isEnabled() && view.getVisibility() == View.VISIBLE
						&& view instanceof EditText) {
					CharSequence text = ((EditText) view).getText();
					answers.add(new KeepSafeAnswerData(i, text));
				}
			}
		}
		return answers;
	}
}
