/*
 * Paint whose color follows a ColorStateList for a given drawable state set. applyState looks up
 * the color, using 0 when the list has no match or no list is set, and returns true only when it
 * actually changed the color. setColors replaces the list and applies a state right away.
 */
package com.garlelio.util.android.drawable;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Paint;

public class StateColorPaint extends Paint {

	private ColorStateList colorStateList;

	public StateColorPaint(Context context, int colorState) {
		this(context.getResources(), colorState);
	}

	public StateColorPaint(Resources resources, int colorState) {
		this();
		this.colorStateList = resources.getColorStateList(colorState);
	}

	public StateColorPaint(ColorStateList colorStateList) {
		this();
		this.colorStateList = colorStateList;
	}

	public StateColorPaint() {
		setAntiAlias(true);
	}

	public void setColors(ColorStateList colorStateList, int[] state) {
		this.colorStateList = colorStateList;
		applyState(state);
	}

	public boolean applyState(int[]state) {
		int color = 0;
		if (colorStateList != null)
			color = colorStateList.getColorForState(state, 0);
		if (getColor() == color)
			return false;
		setColor(color);
		return true;
	}

	public boolean hasColors() {
		return colorStateList != null;
	}
}
