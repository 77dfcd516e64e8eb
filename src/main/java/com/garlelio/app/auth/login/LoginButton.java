/*
 * Button subclass of RilButton whose three constructors each pass their arguments to the matching
 * superclass constructor and then call setup(), which has an empty body.
 */
package com.garlelio.app.auth.login;

import android.content.Context;
import android.util.AttributeSet;

import com.garlelio.sdk.util.view.RilButton;

public class LoginButton extends RilButton {

	public LoginButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup();
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	public LoginButton(Context context) {
		super(context);
		setup();
	}

	private void setup() {
	}

}
