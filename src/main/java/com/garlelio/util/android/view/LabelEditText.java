package com.garlelio.util.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.owen.AgainPro.R;
import com.garlelio.app.settings.ThemeStates;
import com.garlelio.sdk.util.loading.FeedColors;
import com.garlelio.util.android.DensityUtils;
import com.garlelio.util.android.appbar.StyledToolbar;

/**
 * A themed edit text that draws an upper-case label above its content.
 */
public class LabelEditText extends ThemedEditText {

	private Paint labelPaint;
	private int labelTop;
	private String labelText;

	/**
	 * Set on the first onSizeChanged. After that labelTop is never read again.
	 */
	private boolean sized = false;
	private boolean labelPending = false;

	public LabelEditText(Context context) {
		super(context);
	}

	public LabelEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs);
	}

	public LabelEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(attrs);
	}

	private void readAttributes(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.LabelEditText);
		setLabel(a.getString(0));
		a.recycle();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// If the view is sized for the first time!
		if (getWidth() >= 0 && !sized) {
			sized = true;
			labelTop = getPaddingTop();
			// If the label is pending until the view is sized
			if (labelPending) {
				setLabel(labelText);
			}
		}
	}

	public void setLabel(int stringId) {
		setLabel(getResources().getString(stringId));
	}

	public void setLabel(final String labelText) {
		this.labelText = labelText;
		if (this.labelText != null) {
			// The label is upper-cased and ends in a colon. For example, "Email" becomes "EMAIL:",
			// and "Name:" becomes "NAME:".
			this.labelText = this.labelText.toUpperCase();
			if (!this.labelText.endsWith(":")) {
				this.labelText += ":";
			}

			labelPaint = new Paint();
			labelPaint.setColor(FeedColors.BLUE);
			labelPaint.setTextAlign(Paint.Align.LEFT);
			labelPaint.setTextSize(getResources().getDimension(R.dimen.form_header_text_size));
			labelPaint.setAntiAlias(true);
			labelPaint.setTypeface(getTypeface());
		}

		// Defer the padding change until the view has been sized.
		if (getWidth() == 0) {
			labelPending = true;
		} else {
			int top;
			if (this.labelText != null) {
				// 23dp makes room for the label, whose baseline is drawn at 21dp.
				top = labelTop + DensityUtils.dpToPx(23f);
			} else {
				// With no label, the captured top padding is used instead.
				top = labelTop;
			}
			setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
			relayout();
		}
	}

	/**
	 * Requests a layout, posting the request when needed.
	 */
	private void relayout() {
		// When this check passes, requestLayout is posted to run later instead of being called
		// directly.
		if (android.support.v4.view.ViewCompat.isInLayout(this)) {
			post(this::requestLayout);
		} else {
			requestLayout();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Draw the label
		if (labelPaint != null && labelText != null) {
			int sidePadding = getPaddingLeft();
			// The baseline is fixed at 21dp from the top, whatever the padding is, so it stays
			// inside the 23dp added above the text.
			int topPadding = DensityUtils.dpToPx(21f);
			canvas.drawText(labelText, sidePadding, topPadding, labelPaint);
		}
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		// Two extra slots hold the theme state and the app bar state merged below.
		int[] drawableState = super.onCreateDrawableState(extraSpace + 2);
		mergeDrawableStates(drawableState, ThemeStates.getThemeState(this));
		StyledToolbar.mergeStates(this, drawableState);
		return drawableState;
	}

}
