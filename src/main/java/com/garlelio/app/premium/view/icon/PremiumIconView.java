/*
 * Image view that carries two depth factors read from the PremiumIcon styleable attributes and
 * exposes them through getters; otherwise it draws as a plain ImageView.
 */
package com.garlelio.app.premium.view.icon;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.owen.AgainPro.R;

public class PremiumIconView extends ImageView {

	private float depthX = 1f;
	private float depthY = 1f;

	public PremiumIconView(Context context) {
		super(context);
		readAttributes(null);
	}

	public PremiumIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs);
	}

	public PremiumIconView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		readAttributes(attrs);
	}

	private void readAttributes(AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PremiumIcon);
			depthX = a.getFloat(0, 1f);
			// Y falls back to the X value, so setting only the first attribute gives the same
			// depth on both axes; with no attribute set at all, both stay 1.
			depthY = a.getFloat(1, depthX);
			a.recycle();
		}
	}

	public float getDepthX() {
		return depthX;
	}

	public float getDepthY() {
		return depthY;
	}
}
