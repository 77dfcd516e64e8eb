/*
 * A checkable text view that gets the same pill background as the image variant. Each of its three
 * constructors calls the shared styler after the superclass is built, and the context-only one
 * passes null attributes.
 */
package com.garlelio.sdk.util.view.pill;

import android.content.Context;
import android.util.AttributeSet;

import com.garlelio.util.android.view.CheckableTextView;

public class TextPillButtonView extends CheckableTextView {

	public TextPillButtonView(Context contest, AttributeSet attrs, int defStyle) {
		super(contest, attrs, defStyle);
		applyStyle(attrs);
	}

	public TextPillButtonView(Context contest, AttributeSet attrs) {
		super(contest, attrs);
		applyStyle(attrs);
	}

	public TextPillButtonView(Context context) {
		super(context);
		applyStyle(null);
	}

	private void applyStyle(AttributeSet attrs) {
		PillStyler.apply(this, attrs);
	}

}
