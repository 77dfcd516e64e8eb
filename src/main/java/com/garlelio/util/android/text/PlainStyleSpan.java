/*
 * A span that clears italic, skew and fake bold on the paint whenever the text under it is
 * measured or drawn, and can also set a typeface, a size and a colour. Measuring and drawing apply
 * the same typeface and size, so laid-out widths match what is drawn; colour is set only when
 * drawing. The colour is either a fixed value or a ColorStateList resolved against the state a
 * StateProvider gives at draw time.
 */
package com.garlelio.util.android.text;

import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import com.garlelio.util.android.DensityUtils;

/**
 * Shows text in a plain, upright style: no italic, skew or fake bold. A typeface, a size and a
 * colour may be set on top; the colour can follow the drawable state of a view.
 */
public class PlainStyleSpan extends MetricAffectingSpan {

	/** Gives the state that a colour list is resolved against, read each time text is drawn. */
	public interface StateProvider {
		int[] getDrawableState();
	}

	private Typeface typeface;
	/**
	 * 0 means no size is set, and the paint keeps its own.
	 */
	private float textSize;
	private Integer textColor;
	private ColorStateList textColors;
	private StateProvider stateProvider;

	/** The size in dp. */
	public PlainStyleSpan size(float dp) {
		return setTextSize(DensityUtils.dpToPixelsFloat(dp));
	}

	/** The size in pixels. */
	public PlainStyleSpan setTextSize(float px) {
		textSize = px;
		return this;
	}

	public PlainStyleSpan setTypeface(Typeface typeface) {
		this.typeface = typeface;
		return this;
	}

	public PlainStyleSpan setTextColor(int color) {
		textColor = color;
		// Setting one colour source clears the other, so only one ever applies.
		textColors = null;
		stateProvider = null;
		return this;
	}

	public PlainStyleSpan setTextColor(ColorStateList colors, StateProvider stateProvider) {
		textColors = colors;
		this.stateProvider = stateProvider;
		textColor = null;
		return this;
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		apply(paint);
	}

	@Override
	public void updateDrawState(TextPaint paint) {
		apply(paint);
		if (textColors != null) {
			// Without a provider, or with a null state, the list's default colour is used.
			int[] state = stateProvider != null ? stateProvider.getDrawableState() : null;
			paint.setColor(state != null ? textColors.getColorForState(state, textColors.getDefaultColor()) : textColors.getDefaultColor());
		} else if (textColor != null) {
			paint.setColor(textColor);
		}
	}

	private void apply(Paint paint) {
		// Without a typeface set, the paint's current family is kept in its NORMAL style, which
		// drops bold and italic.
		Typeface tf = typeface != null ? typeface : Typeface.create(paint.getTypeface(), Typeface.NORMAL);
		paint.setTypeface(tf);
		paint.setTextSkewX(0f);
		paint.setFakeBoldText(false);
		if (textSize > 0) {
			paint.setTextSize(textSize);
		}
	}
}
