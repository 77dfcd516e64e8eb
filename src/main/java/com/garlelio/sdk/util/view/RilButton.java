package com.garlelio.sdk.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's text button. The bright style marks the main action of a screen; it shows as the
 * button's activated state.
 */
public class RilButton extends Button {

	public RilButton(Context context) {
		super(context);
	}

	public RilButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RilButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setIsBrightStyle(boolean bright) {
		// The activated state carries the bright look, so it is drawn by whatever state lists the
		// button's style defines.
		setActivated(bright);
	}

	/** @param style {@link ButtonStyles#ACTIVE} shows it as the bright main action, {@link ButtonStyles#INACTIVE} plainly */
	public void setStyle(int style) {
		// Any value other than ACTIVE is drawn like INACTIVE.
		setIsBrightStyle(style == ButtonStyles.ACTIVE);
	}

}
