/*
 * A checkable image button whose constructors replace its background with a pill drawable, colored
 * from the layout's PillButton attributes when there are any.
 */
package com.garlelio.sdk.util.view.pill;

import android.content.Context;
import android.util.AttributeSet;

import com.garlelio.util.android.view.CheckableImageButton;

public class ImagePillButtonView extends CheckableImageButton {

	public ImagePillButtonView(Context contest, AttributeSet attrs) {
		super(contest, attrs);
		applyStyle(attrs);
	}

	public ImagePillButtonView(Context context) {
		super(context);
		// With no attributes, every color list is null, so the pill drawable draws nothing.
		applyStyle(null);
	}

	private void applyStyle(AttributeSet attrs) {
		PillStyler.apply(this, attrs);
	}
}
