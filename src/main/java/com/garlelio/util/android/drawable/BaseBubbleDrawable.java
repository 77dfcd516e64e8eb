/*
 * Base drawable for shapes drawn with several paints. Subclasses register each paint through
 * addPaint, which also turns on anti-aliasing. Alpha, color filter and state changes then go to
 * every registered paint, and on a state change each StateColorPaint among them looks up its color
 * again before the drawable redraws.
 */
package com.garlelio.util.android.drawable;

import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public abstract class BaseBubbleDrawable extends Drawable {

	private final ArrayList<Paint> paints = new ArrayList<>();

	protected void addPaint(Paint paint) {
		paints.add(paint);
		paint.setAntiAlias(true);
	}

	@Override
	public void setAlpha(int i) {
		for (Paint paint : paints) {
			paint.setAlpha(i);
		}
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		for (Paint paint : paints) {
			paint.setColorFilter(colorFilter);
		}
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}


	@Override
	public boolean isStateful() {
		return true;
	}

	@Override
	protected boolean onStateChange(int[] stateSet) {
		super.onStateChange(stateSet);
		for (Paint paint : paints) {
			if (paint instanceof StateColorPaint) {
				((StateColorPaint) paint).applyState(stateSet);
			}
		}
		invalidateSelf();
		return true;
	}
}
