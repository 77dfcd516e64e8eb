package com.garlelio.util.android.view;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;

/**
 * An image button that can be checked; checked adds state_checked to its drawable state, so its
 * background and image colour can show it.
 */
public class CheckableImageButton extends ThemedImageView implements CheckableHelper.Checkable2 {

	private CheckableHelper checkable;

	public CheckableImageButton(Context context) {
		this(context, null);
	}

	public CheckableImageButton(Context context, AttributeSet attrs) {
		// The image button style gives it the platform button background.
		this(context, attrs, android.R.attr.imageButtonStyle);
	}

	public CheckableImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Focusable and clickable, as an ImageButton is.
		setFocusable(true);
		setClickable(true);
		checkable = new CheckableHelper(this);
		checkable.applyAttributes(context, attrs);
	}

	public void setCheckable(boolean checkable) {
		this.checkable.setCheckable(checkable);
	}

	@Override
	public void setChecked(boolean checked) {
		checkable.setChecked(checked);
	}

	@Override
	public boolean isChecked() {
		// The super constructor can build the drawable state before checkable is set; the view
		// then counts as unchecked.
		return checkable != null && checkable.isChecked();
	}

	@Override
	public void toggle() {
		checkable.toggle();
	}

	@Override
	public void setOnCheckedChangeListener(CheckableHelper.OnCheckedChangeListener listener) {
		checkable.setOnCheckedChangeListener(listener);
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is kept for state_checked; mergeDrawableStates needs the room.
		int[] state = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {
			mergeDrawableStates(state, CheckableHelper.CHECKED_STATE_SET);
		}
		return state;
	}

	@Override
	public Parcelable onSaveInstanceState() {
		// The helper wraps the super class's state in its own.
		return checkable.onSaveInstanceState(super.onSaveInstanceState());
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// The helper unwraps first, since the super class expects only its own state.
		super.onRestoreInstanceState(checkable.onRestoreInstanceState(state));
	}
}
