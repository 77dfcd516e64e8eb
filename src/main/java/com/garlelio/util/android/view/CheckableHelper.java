package com.garlelio.util.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

/**
 * The checked state of a view that is not a compound button. The view adds
 * {@link #CHECKED_STATE_SET} to its drawable state while {@link #isChecked()}, and hands its saved
 * state through {@link #onSaveInstanceState} and {@link #onRestoreInstanceState}.
 */
public class CheckableHelper {

	public static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};
	/**
	 * The same array as CHECKED_STATE_SET, so a change to either shows in both.
	 */
	public static final int[] checkedStates = CHECKED_STATE_SET;

	/** A Checkable that reports its changes. */
	public interface Checkable2 extends Checkable {
		void setOnCheckedChangeListener(OnCheckedChangeListener listener);
	}

	public interface OnCheckedChangeListener {
		void onCheckedChanged(View view, boolean isChecked);
	}

	/** android:checked and android:checkable, in ascending id order as styled attributes need. */
	private static final int[] ATTRS = android.R.attr.checked < android.R.attr.checkable
			? new int[]{android.R.attr.checked, android.R.attr.checkable}
			: new int[]{android.R.attr.checkable, android.R.attr.checked};

	private final View view;
	private boolean checkable = true;
	private boolean checked;
	private boolean broadcasting;
	private OnCheckedChangeListener listener;

	public CheckableHelper(View view) {
		this.view = view;
	}

	/** Reads android:checkable and android:checked from the layout. */
	public void applyAttributes(Context context, AttributeSet attrs) {
		if (attrs == null) {
			return;
		}
		TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
		// The slot of android:checked depends on the attribute ids, so it is looked up.
		int checkedIndex = ATTRS[0] == android.R.attr.checked ? 0 : 1;
		// The current values are the defaults, so missing attributes change nothing. Checkable is
		// applied first, so checked="true" with checkable="false" ends unchecked.
		setCheckable(a.getBoolean(1 - checkedIndex, checkable));
		setChecked(a.getBoolean(checkedIndex, checked));
		// The TypedArray must not be used after recycle.
		a.recycle();
	}

	public void setCheckable(boolean checkable) {
		this.checkable = checkable;
		if (!checkable) {
			// Keeps the rule that a view that is not checkable is never checked.
			setChecked(false);
		}
	}

	public boolean isCheckable() {
		return checkable;
	}

	public boolean isChecked() {
		return checked;
	}

	/** A view that is not checkable stays unchecked. */
	public void setChecked(boolean checked) {
		// This is the parameter, which shadows the field.
		checked = checked && checkable;
		if (this.checked == checked) {
			return;
		}
		this.checked = checked;
		// Makes the view rebuild its drawable state, which adds or drops CHECKED_STATE_SET.
		view.refreshDrawableState();
		// A listener that sets the state again does not get called again from inside its call.
		if (broadcasting) {
			return;
		}
		broadcasting = true;
		if (listener != null) {
			// The field is already set, so isChecked() inside the listener gives the new value.
			listener.onCheckedChanged(view, checked);
		}
		broadcasting = false;
	}

	public void toggle() {
		setChecked(!checked);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.listener = listener;
	}

	public Parcelable onSaveInstanceState(Parcelable superState) {
		SavedState state = new SavedState(superState);
		state.checked = checked;
		return state;
	}

	/** Restores the checked state and gives back the state the view's super class saved. */
	public Parcelable onRestoreInstanceState(Parcelable state) {
		// A state not written by this helper is handed back unchanged for the view's super class.
		if (!(state instanceof SavedState)) {
			return state;
		}
		SavedState saved = (SavedState) state;
		// Goes through setChecked, so the checkable rule holds and the listener is called.
		setChecked(saved.checked);
		return saved.getSuperState();
	}

	static class SavedState extends View.BaseSavedState {
		boolean checked;

		SavedState(Parcelable superState) {
			super(superState);
		}

		SavedState(Parcel in) {
			super(in);
			// Read in the same order and form (an int, 0 or 1) as writeToParcel writes it, after
			// the super state.
			checked = in.readInt() != 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(checked ? 1 : 0);
		}

		/**
		 * Parcelable needs this field to recreate the state after the process is restored.
		 */
		public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
			@Override
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}
}
