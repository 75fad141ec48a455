/*
 * Implements a single-character entry cell for a row of answer cells. A text watcher keeps only
 * the last typed character and moves focus right once the cell holds a character, hiding the
 * keyboard at the last cell. It also refills an emptied cell with a one-space placeholder. A
 * delete on a cell holding only the placeholder moves focus left, both for hardware key-ups and
 * for soft keyboard edits through a wrapped input connection. The caret is held at the end of the
 * text.
 */
package nz.co.zenbevex.app.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import nz.co.zenbevex.app.R;
import nz.co.zenbevex.app.infrastructure.helpers.InputHelper;

class KeepSafeAnswerField extends EditText {

	/**
	 * The cell is never truly empty; this value marks the unanswered state that the delete
	 * handlers test for.
	 */
	private static final String PLACEHOLDER = " ";

	private final TextWatcher mTextChangeListener = new TextWatcher() {
		// Guards against re-entry, because the edits made below fire this watcher again.
		public boolean mSelfEdit;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable editable) {
			if (mSelfEdit) {
				return;
			}
			mSelfEdit = true;
			// Example: typing 'b' after 'a' gives "ab", and deleting from 0 to length-1 leaves
			// "b". Typing 'x' over the placeholder likewise turns " x" into "x".
			if (editable.length() > 1) {
				editable.delete(0, editable.length() - 1);
			}
			if (editable.length() == 1) {
				View nextView = KeepSafeAnswerField.this.focusSearch(View.FOCUS_RIGHT);
				if (nextView != null) {
					nextView.requestFocus();
				}
				else {
					InputHelper.hideKeyboard(KeepSafeAnswerField.this);
				}
			}
			// Backspacing the only character leaves the cell empty, so the placeholder goes back
			// in; the guard stops this append from running the logic again.
			if (editable.length() == 0) {
				editable.append(PLACEHOLDER);
			}
			mSelfEdit = false;
		}
	};

    public KeepSafeAnswerField(Context context) {
	    super(context, null, R.attr.keepSafeAnswerFieldStyle);
	    addTextChangedListener(mTextChangeListener);
    }

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_DEL:
			case KeyEvent.KEYCODE_FORWARD_DEL:
				// Only an unanswered cell jumps back; a cell holding an answer just deletes it and
				// gets the placeholder again.
				if (PLACEHOLDER.equals(String.valueOf(getText()))) {
					View previousView = focusSearch(View.FOCUS_LEFT);
					if (previousView != null) {
						previousView.requestFocus();
					}
				}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onSelectionChanged(int selStart, int selEnd) {
		CharSequence text = getText();
		if (text != null) {
			// Any caret move or selection away from the end is undone. Input therefore always
			// lands after the current character, where the watcher keeps only the last one.
			if ((selStart != text.length() || selEnd != text.length())) {
				setSelection(text.length(), text.length());
				return;
			}
		}
		super.onSelectionChanged(selStart, selEnd);
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		// The soft keyboard's edits go through the wrapper below.
		return new InternalInputConnection(super.onCreateInputConnection(outAttrs), true);
	}

	private class InternalInputConnection extends InputConnectionWrapper {
		public InternalInputConnection(InputConnection target, boolean mutable) {
			super(target, mutable);
		}

		@Override
		public boolean sendKeyEvent(KeyEvent event) {
			// Covers soft keyboards that send backspace as a key event. Returning false does not
			// pass the event on, so the placeholder stays.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				switch (event.getKeyCode()) {
					case KeyEvent.KEYCODE_DEL:
						if (PLACEHOLDER.equals(String.valueOf(getText()))) {
							View previousView = focusSearch(View.FOCUS_LEFT);
							if (previousView != null) {
								previousView.requestFocus();
								return false;
							}
						}
				}
			}
			return super.sendKeyEvent(event);
		}

		@Override
		public boolean deleteSurroundingText(int beforeLength, int afterLength) {
			// A one-character delete before the caret is turned into a DEL down/up pair, so the
			// placeholder check in sendKeyEvent applies to it as well.
			if (beforeLength == 1 && afterLength == 0) {
				// Reports success only when both key events are accepted. When the down event
				// moved focus left, this returns false.
				if (sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) &&
						sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL))) {
					return true;
				}
				else {
					return false;
				}
			}
			else {
				return super.deleteSurroundingText(beforeLength, afterLength);
			}
		}
	}

}
