/*
 * Adds a single EditText as the last child of the ChipLayout; every child before it is a chip,
 * which is why getChipCount subtracts one. Typing goes through the text watcher. A comma splits
 * the text: the part before it goes to completeInput, and the rest is typed back in. Any other
 * edit reports the filter and notifies the change listeners. Done or Enter, Backspace in an empty
 * field and focus changes each have their own listener on the field. Chips are made through
 * addChip with the adapter's style; the field can copy that style.
 */
package com.garlelio.util.android.view.chip;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.garlelio.util.android.ViewMargins;

import java.util.ArrayList;

/**
 * A text field that turns what is typed into chips: the chips come first, the text being typed
 * follows them in the same wrapping rows. Done on the keyboard, or a comma, completes the typed text
 * into a chip when the validator allows it. Backspace in an empty field takes the last chip back.
 */
public class ChipEditText extends ChipLayout {

	/** Told of every change: the number of chips and the text being typed. */
	public interface ChangeListener {
		/**
		 * Called after each edit of the typed text and from onChipsChanged, on a copy of the list.
		 */
		void onChanged(int chipCount, CharSequence text);
	}

	public interface OnChipsChangedListener {
		/** A chip was tapped. */
		void onChipSelected(String chip);

		/** The text being typed changed. */
		void onFilterChanged(CharSequence filter);

		/** Typed text was completed into a chip. */
		void onChipCompleted(CharSequence completion);
	}

	/** Decides which typed text may become a chip. */
	public interface Validator {
		boolean isValid(CharSequence text);
	}

	public interface OnInputDoneListener {
		void onInputDone();
	}

	public interface OnInputFocusChangedListener {
		void onInputFocusChanged(boolean hasFocus);
	}

	private final EditText input;
	private final ArrayList<ChangeListener> changeListeners = new ArrayList<>();
	private OnChipsChangedListener chipsListener;
	private Validator validator;
	private OnInputDoneListener inputDoneListener;
	private OnInputFocusChangedListener focusListener;
	/**
	 * When set, applyChipStyle copies the adapter's chip padding and text size to the field.
	 */
	private boolean mimicChipStyle;

	public ChipEditText(Context context) {
		this(context, null);
	}

	public ChipEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		input = new EditText(context);
		input.setSingleLine(true);
		input.setImeOptions(EditorInfo.IME_ACTION_DONE);
		input.setBackground(null);
		// A quarter of the screen width, e.g. 270px on a 1080px-wide display, so the field never
		// shrinks to nothing after the chips.
		input.setMinWidth(getResources().getDisplayMetrics().widthPixels / 4);
		// Added in the constructor, so the field starts as the last child, as getChipCount
		// assumes.
		addView(input, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		input.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable s) {
				int comma = TextUtils.indexOf(s, ',');
				if (comma >= 0) {
					CharSequence typed = s.subSequence(0, comma);
					CharSequence rest = s.subSequence(comma + 1, s.length());
					// Editing here runs this watcher again; that nested call sees no comma and
					// reports the shortened text. Example: "a,b" leaves "a", turns it into a chip
					// and clears it, then appends "b"; if "a" is rejected the field ends as "ab".
					s.delete(comma, s.length());
					completeInput(typed);
					if (rest.length() > 0) {
						input.append(rest);
					}
					// Returns without notifying, since the nested edits above already reported the
					// changes.
					return;
				}
				if (chipsListener != null) {
					chipsListener.onFilterChanged(s);
				}
				notifyChanged();
			}
		});
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Either the keyboard's Done action or a hardware Enter; editing finishes even
				// when the text is not accepted as a chip.
				if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					completeInput(input.getText());
					finishEditing();
					if (inputDoneListener != null) {
						inputDoneListener.onInputDone();
					}
					return true;
				}
				return false;
			}
		});
		input.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only on key down, so one press takes back one chip; ignored while the field
				// holds text.
				if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
						&& input.length() == 0 && getChipCount() > 0) {
					// Looked up before removal so its tag, the chip's label, can be put back for
					// editing.
					View last = getChildAt(getChipCount() - 1);
					removeChipAt(getChipCount() - 1);
					Object label = last.getTag();
					if (label != null) {
						input.setText(label.toString());
						input.setSelection(input.length());
					}
					return true;
				}
				return false;
			}
		});
		input.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (focusListener != null) {
					focusListener.onInputFocusChanged(hasFocus);
				}
			}
		});
	}

	/** Makes the typed text a chip when it is not blank and the validator takes it. */
	private void completeInput(CharSequence typed) {
		String text = typed.toString().trim();
		// Blank text, text the validator rejects, or no adapter all leave the field as it was.
		if (text.isEmpty() || (validator != null && !validator.isValid(text)) || getAdapter() == null) {
			return;
		}
		addChipFromText(text);
		// Clearing runs the watcher, which reports the empty filter and notifies listeners.
		input.setText("");
		if (chipsListener != null) {
			chipsListener.onChipCompleted(text);
		}
	}

	/** The typed text follows the chips, so chips go before it. */
	@Override
	public int getChipCount() {
		// The field is counted out: three chips plus the field is four children, giving 3.
		return getChildCount() - 1;
	}

	@Override
	protected void onChipClicked(View view) {
		super.onChipClicked(view);
		if (chipsListener != null && view.getTag() != null) {
			chipsListener.onChipSelected(view.getTag().toString());
		}
	}

	@Override
	protected void onChipsChanged() {
		notifyChanged();
	}

	private void notifyChanged() {
		// Iterates a copy so a listener may remove itself during the call.
		for (ChangeListener listener : new ArrayList<>(changeListeners)) {
			listener.onChanged(getChipCount(), input.getText());
		}
	}

	public View addChipFromText(CharSequence text) {
		return addChip(text.toString());
	}

	@Override
	public void setAdapter(ChipAdapter adapter) {
		super.setAdapter(adapter);
		applyChipStyle();
	}

	/** With true, the typed text is padded and sized like the adapter's chips. */
	public void setMimicChipAdapterStyleEnabled(boolean enabled) {
		mimicChipStyle = enabled;
		applyChipStyle();
	}

	private void applyChipStyle() {
		if (!mimicChipStyle || getAdapter() == null) {
			return;
		}
		// A throwaway chip with an empty label, used only to read its padding and text size.
		View sample = getAdapter().getChipView("", this);
		input.setPadding(sample.getPaddingLeft(), sample.getPaddingTop(), sample.getPaddingRight(), sample.getPaddingBottom());
		if (sample instanceof TextView) {
			// getTextSize is in pixels, so the size is set in pixels too.
			input.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, ((TextView) sample).getTextSize());
		}
	}

	public void setValidator(Validator validator) {
		this.validator = validator;
	}

	public void setOnChipsChangedListener(OnChipsChangedListener listener) {
		chipsListener = listener;
	}

	public void addChangeListener(ChangeListener listener) {
		changeListeners.add(listener);
	}

	public void removeChangeListener(ChangeListener listener) {
		changeListeners.remove(listener);
	}

	public void setOnInputDoneListener(OnInputDoneListener listener) {
		inputDoneListener = listener;
	}

	public void setOnInputFocusChangedListener(OnInputFocusChangedListener listener) {
		focusListener = listener;
	}

	public void addTextWatcher(TextWatcher watcher) {
		input.addTextChangedListener(watcher);
	}

	/** The text being typed. */
	public Editable getText() {
		return input.getText();
	}

	public void setText(CharSequence text) {
		input.setText(text);
		// Puts the cursor after the new text.
		input.setSelection(input.length());
	}

	public void clearText() {
		input.setText("");
	}

	public void setHint(CharSequence hint) {
		input.setHint(hint);
	}

	public boolean isEditing() {
		return input.hasFocus();
	}

	/** Focuses the typing and opens the keyboard. */
	public void startEditing() {
		ViewMargins.setKeyboardVisible(true, input);
	}

	public void finishEditing() {
		ViewMargins.setKeyboardVisible(false, input);
		// The keyboard is hidden first, then focus leaves the field, which triggers the focus
		// listener.
		input.clearFocus();
	}
}
