package com.garlelio.util.android.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.garlelio.app.settings.ThemeStates;
import com.garlelio.util.android.appbar.StyledToolbar;
import com.garlelio.util.android.drawable.IconColors;

/**
 * An image view that follows the theme and toolbar style in its drawable state, and can draw its
 * image in a state colour. A colour override may replace the colour for some states.
 */
public class ThemedImageView extends ImageView implements StyledToolbar.StyledView {

	/** Picks the colour for a state; return {@code defaultColor} to keep the list's colour. */
	public interface ColorOverride {
		int getColor(int[] state, int defaultColor);
	}

	private StyledToolbar.StyleHelper styleHelper;
	private ColorStateList drawableColor;
	private ColorOverride colorOverride;

	public ThemedImageView(Context context) {
		super(context);
		init();
	}

	public ThemedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ThemedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		styleHelper = new StyledToolbar.StyleHelper(this);
	}

	public void setDrawableColor(int color) {
		setDrawableColor(ColorStateList.valueOf(color));
	}

	/** Draws the image in the list's colour for the current state; null shows it as it is. */
	public void setDrawableColor(ColorStateList colors) {
		drawableColor = colors;
		applyDrawableColor();
	}

	public void setDrawableColorOverride(ColorOverride override) {
		colorOverride = override;
		applyDrawableColor();
	}

	/** Shows the image in the theme's icon colours. */
	public void setImageResourceTinted(int resId) {
		setImageResource(resId);
		setDrawableColor(IconColors.forContext(getContext()).getColors());
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		// Reapplies the colour for the current state once the new image is set.
		applyDrawableColor();
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		// The two extra slots hold the theme state and the toolbar style state added below.
		int[] state = super.onCreateDrawableState(extraSpace + 2);
		mergeDrawableStates(state, ThemeStates.getThemeState(this));
		// styleHelper is null while the ImageView constructor runs, before init. State built then
		// gets no style state.
		if (styleHelper != null) {
			styleHelper.applyState(state);
		}
		return state;
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// A state change can select another colour from the list.
		applyDrawableColor();
	}

	private void applyDrawableColor() {
		if (drawableColor == null) {
			// The filter is cleared only when one is set.
			if (getColorFilter() != null) {
				clearColorFilter();
			}
			return;
		}
		int[] state = getDrawableState();
		int color = drawableColor.getColorForState(state, drawableColor.getDefaultColor());
		if (colorOverride != null) {
			// The override receives the list's colour and may return it unchanged.
			color = colorOverride.getColor(state, color);
		}
		// SRC_IN keeps the image's alpha and replaces its colours, so the image shows as one flat
		// colour in its own shape.
		setColorFilter(color, PorterDuff.Mode.SRC_IN);
	}

	@Override
	public void setStyle(int style) {
		styleHelper.setStyle(style);
	}

	@Override
	public int getStyle() {
		return styleHelper.getStyle();
	}
}
