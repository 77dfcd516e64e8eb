package com.garlelio.util.android.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout with a line of a state colour along its bottom edge, drawn over its children.
 */
public class BorderedRelativeLayout extends RelativeLayout {

	private final Paint paint = new Paint();
	private ColorStateList colors;
	private int bottomBorderLength;

	public BorderedRelativeLayout(Context context) {
		super(context);
	}

	public BorderedRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BorderedRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** The colour (or colour list) resource of the border. */
	public void setBorder(int colorRes) {
		// Accepts a plain colour or a colour selector resource.
		colors = ContextCompat.getColorStateList(getContext(), colorRes);
		updateColor();
		invalidate();
	}

	/** The thickness of the bottom border in pixels; 0 draws none. */
	public void setBottomBorderLength(int length) {
		bottomBorderLength = length;
		invalidate();
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// A state change such as pressed or selected may pick another colour.
		if (updateColor()) {
			invalidate();
		}
	}

	private boolean updateColor() {
		if (colors == null) {
			return false;
		}
		// The default colour is used when no state in the list matches.
		int color = colors.getColorForState(getDrawableState(), colors.getDefaultColor());
		// False when nothing changed, so drawableStateChanged skips the redraw.
		if (color == paint.getColor()) {
			return false;
		}
		paint.setColor(color);
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn after the children, so the border lies over them.
		super.dispatchDraw(canvas);
		if (colors != null && bottomBorderLength > 0) {
			// Full width, bottomBorderLength px tall, flush with the bottom edge.
			canvas.drawRect(0, getHeight() - bottomBorderLength, getWidth(), getHeight(), paint);
		}
	}
}
