package com.garlelio.util.android.appbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.garlelio.util.android.drawable.IconColors;
import com.garlelio.util.android.view.CheckableHelper;

/**
 * An icon button of an app bar. Its icon is drawn in the theme's icon colours for its state, and
 * it takes the style of its toolbar. It can be checkable; a checked button may show its icon as
 * is instead ({@link #setCheckedUseSourceImage}). A tooltip text shows on a long press.
 */
public class StyledIconButton extends ImageButton implements CheckableHelper.Checkable2, StyledToolbar.StyledView {

	private CheckableHelper checkable;
	private StyledToolbar.StyleHelper styleHelper;
	private ColorStateList iconColors;
	private boolean checkedUseSourceImage;
	private CharSequence tooltip;

	public StyledIconButton(Context context) {
		super(context);
		init(context, null);
	}

	public StyledIconButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public StyledIconButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		// Fields are set here, after the super constructor, which may already query the drawable
		// state. isChecked, onCreateDrawableState and updateTint therefore guard against the nulls
		// of that moment.
		styleHelper = new StyledToolbar.StyleHelper(this);
		checkable = new CheckableHelper(this);
		checkable.applyAttributes(context, attrs);
		iconColors = IconColors.forContext(context).getColors();
		updateTint();
	}

	// Checkable

	public void setCheckable(boolean checkable) {
		this.checkable.setCheckable(checkable);
	}

	@Override
	public void setChecked(boolean checked) {
		checkable.setChecked(checked);
	}

	@Override
	public boolean isChecked() {
		// May run from the super constructor, before init has created the helper.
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

	/** With true, a checked button shows its icon in the icon's own colours. */
	public void setCheckedUseSourceImage(boolean useSource) {
		checkedUseSourceImage = useSource;
		updateTint();
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		// Two extra slots: one for the checked state, one for the toolbar style.
		int[] state = super.onCreateDrawableState(extraSpace + 2);
		if (isChecked()) {
			mergeDrawableStates(state, CheckableHelper.CHECKED_STATE_SET);
		}
		if (styleHelper != null) {
			styleHelper.applyState(state);
		}
		return state;
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		updateTint();
	}

	private void updateTint() {
		// Null while the super constructor runs, before init.
		if (iconColors == null) {
			return;
		}
		// A null tint shows the icon in its own colours.
		ColorStateList tint = checkedUseSourceImage && isChecked() ? null : iconColors;
		// Compared by reference and set only when it differs, so repeated state changes do no
		// extra work.
		if (getImageTintList() != tint) {
			setImageTintList(tint);
		}
	}

	@Override
	public Parcelable onSaveInstanceState() {
		// The checked state is wrapped around the super state. On restore it is unwrapped before
		// the super state is handed on.
		return checkable.onSaveInstanceState(super.onSaveInstanceState());
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		super.onRestoreInstanceState(checkable.onRestoreInstanceState(state));
	}

	// Style

	@Override
	public void setStyle(int style) {
		styleHelper.setStyle(style);
	}

	@Override
	public int getStyle() {
		return styleHelper.getStyle();
	}

	// Tooltip

	public void setTooltip(int textRes) {
		setTooltip(getResources().getText(textRes));
	}

	/** The text also describes the button to accessibility services. */
	public void setTooltip(CharSequence text) {
		tooltip = text;
		setContentDescription(text);
		// From API 26 the platform shows the tooltip. Before that, a long press shows it as a
		// toast.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			setTooltipText(text);
		} else {
			setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Reads the field, so setting null later leaves long presses unhandled.
					if (tooltip == null) {
						return false;
					}
					Toast.makeText(getContext(), tooltip, Toast.LENGTH_SHORT).show();
					return true;
				}
			});
		}
	}

	public CharSequence getTooltip() {
		return tooltip;
	}
}
