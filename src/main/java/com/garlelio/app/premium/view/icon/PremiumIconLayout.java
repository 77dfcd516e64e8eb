/*
 * Base container for the premium icons. Every constructor pads all four sides by the
 * maximum-parallax dimension and turns off clipping to padding, so children shifted into that
 * margin still draw. Subclasses inflate their own content into it.
 */
package com.garlelio.app.premium.view.icon;

import android.content.Context;
import android.util.AttributeSet;

import com.owen.AgainPro.R;
import com.garlelio.util.android.ViewMargins;
import com.garlelio.util.android.view.ResizeDetectRelativeLayout;

public class PremiumIconLayout extends ResizeDetectRelativeLayout {

	private float offsetY;

	public PremiumIconLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	public PremiumIconLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public PremiumIconLayout(Context context) {
		super(context);
		init(null);
	}

	private void init(AttributeSet attrs) {
		int padding = getResources().getDimensionPixelSize(R.dimen.prem_icon_max_parallax);
		ViewMargins.setAllPadding(this, padding);
		setClipToPadding(false);
	}

	protected float getOffsetY() {
		return offsetY;
	}

}
