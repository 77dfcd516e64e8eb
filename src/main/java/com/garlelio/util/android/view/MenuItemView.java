/*
 * A checkable frame layout that inflates a subclass-chosen layout holding a label and an icon,
 * then binds them with ButterKnife. Checked state, its listener and its saved state are all
 * delegated to a CheckableHelper. The checked flag is merged into the drawable state, so
 * state-aware icons and backgrounds follow it. A click toggles the state before running the normal
 * click handling.
 */
package com.garlelio.util.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.StateListDrawable;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.owen.AgainPro.R;
import com.garlelio.util.android.AndroidVersion;

/**
 * A checkable menu item with an icon and a label.
 */
public abstract class MenuItemView extends ResizeDetectFrameLayout implements CheckableHelper.Checkable2 {

	/**
	 * The layout returned must contain a TextView with id label and an ImageView with id icon, or
	 * binding fails.
	 */
	protected abstract int getLayoutResId();

	@BindView(R.id.label)
	TextView label;
	@BindView(R.id.icon) ImageView icon;
	private final CheckableHelper checkableHelper;

	public MenuItemView(Context context) {
		this(context, null);
	}

	public MenuItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MenuItemView(final Context context, AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		// The helper exists before inflation, so the checked state from attributes is in place
		// when the children appear.
		checkableHelper = new CheckableHelper(this);
		checkableHelper.applyAttributes(context, attrs);

		// Binding must follow inflation, and both must come before setLabelText and the icon
		// setters, which use the bound views.
		View.inflate(context, getLayoutResId(), this);
		ButterKnife.bind(this);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.MenuItemView, defStyle, 0);
		setLabelText(a.getText(0));
		// State icons are only built on non-legacy versions; otherwise the plain icon at index 1
		// is used.
		if (!AndroidVersion.isLegacyVersion()) {
			if (applyStateIcon(a.getResourceId(2, 0), context)) {
				// Applied state icon, do nothing further
			} else {
				// Icon not applied, so try to apply icon
				setIconResource(a.getResourceId(1, 0));
			}
		} else {
			setIconResource(a.getResourceId(1, 0));
		}
		a.recycle();
	}

	@SuppressLint("ResourceType")
	private boolean applyStateIcon(int stateIconResId, Context context) {
		// A resource id of 0 means the attribute was not set, so the caller falls back to the
		// plain icon.
		if (stateIconResId == 0) {
			return false;
		} else {
			Resources resources = context.getResources();
			// The referenced array holds the unchecked icon at index 0 and the checked icon at
			// index 1.
			TypedArray stateIcons = resources.obtainTypedArray(stateIconResId);

			StateListDrawable stateIcon = new StateListDrawable();
			stateIcon.addState(new int[]{android.R.attr.state_checked},
					android.support.graphics.drawable.VectorDrawableCompat.create(resources,
							stateIcons.getResourceId(1, 0),
							null));
			// The wildcard state is added last because StateListDrawable picks the first matching
			// state, and the wildcard matches every state.
			stateIcon.addState(StateSet.WILD_CARD,
					android.support.graphics.drawable.VectorDrawableCompat.create(resources,
							stateIcons.getResourceId(0, 0),
							null));
			icon.setImageDrawable(stateIcon);

			stateIcons.recycle();
			return true;
		}
	}

	public void setLabelText(CharSequence text) {
		label.setText(text);
	}

	public void setLabelText(final int resId) {
		label.setText(resId);
	}

	public void setIconResource(final int resId) {
		icon.setImageResource(resId);
	}

	public void setIconAlpha(final float alpha) {
		icon.setAlpha(alpha);
	}

	public void setCheckable(final boolean checkable) {
		checkableHelper.setCheckable(checkable);
	}

	@Override
	public void setChecked(final boolean checked) {
		checkableHelper.setChecked(checked);
	}

	@Override
	public boolean isChecked() {
		// checkableHelper is only assigned after the superclass constructor returns, so this
		// guards drawable-state queries that arrive before that.
		return checkableHelper != null && checkableHelper.isChecked();
	}

	@Override
	public void toggle() {
		checkableHelper.toggle();
	}

	@Override
	public boolean performClick() {
		// Toggling first means a click listener sees the new checked state.
		toggle();

		final boolean handled = super.performClick();
		if (!handled) {
			// View only makes a sound effect if the onClickListener was
			// called, so we'll make one here instead.
			playSoundEffect(SoundEffectConstants.CLICK);
		}

		return handled;
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		// Reserves one extra slot for the checked state that may be merged in.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {
			mergeDrawableStates(drawableState, CheckableHelper.CHECKED_STATE_SET);
		}

		return drawableState;
	}

	@Override
	public void setOnCheckedChangeListener(CheckableHelper.OnCheckedChangeListener listener) {
		checkableHelper.setOnCheckedChangeListener(listener);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		// The helper wraps the superclass state with the checked flag, and restore unwraps it
		// before handing the rest to the superclass.
		return checkableHelper.onSaveInstanceState(super.onSaveInstanceState());
	}

	@Override
	protected void onRestoreInstanceState(final Parcelable state) {
		super.onRestoreInstanceState(checkableHelper.onRestoreInstanceState(state));
	}
}
