package com.garlelio.util.android.view;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;

/**
 * A themed text view that can be checked; checked adds state_checked to its drawable state.
 */
public class CheckableTextView extends ThemedTextView implements CheckableHelper.Checkable2 {

	private CheckableHelper checkable;

	public CheckableTextView(Context context) {
		super(context);
		checkable = new CheckableHelper(this);
	}

	public CheckableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		checkable = new CheckableHelper(this);
		checkable.applyAttributes(context, attrs);
	}

	public CheckableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		checkable = new CheckableHelper(this);
		checkable.applyAttributes(context, attrs);
	}

	@Override
	public void setChecked(boolean checked) {
		checkable.setChecked(checked);
	}

	@Override
	public boolean isChecked() {
		// The super constructor can ask for the drawable state before checkable is set; the view
		// then counts as unchecked.
		return checkable != null && checkable.isChecked();
	}

	@Override
	public void toggle() {
		checkable.toggle();
	}

	/** A click toggles the view, as it does a CompoundButton. */
	@Override
	public boolean performClick() {
		// Toggled before super.performClick, so click listeners see the new state.
		toggle();
		return super.performClick();
	}

	@Override
	public void setOnCheckedChangeListener(CheckableHelper.OnCheckedChangeListener listener) {
		checkable.setOnCheckedChangeListener(listener);
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is kept for state_checked, which mergeDrawableStates needs.
		int[] state = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {
			mergeDrawableStates(state, CheckableHelper.CHECKED_STATE_SET);
		}
		return state;
	}

	@Override
	public Parcelable onSaveInstanceState() {
		// The super class's state goes inside the helper's state.
		return checkable.onSaveInstanceState(super.onSaveInstanceState());
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// Unwrapped by the helper before the super class sees it.
		super.onRestoreInstanceState(checkable.onRestoreInstanceState(state));
	}
}
