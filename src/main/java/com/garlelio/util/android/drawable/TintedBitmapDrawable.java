package com.garlelio.util.android.drawable;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

/**
 * A bitmap drawn in the colour its state selects from a colour list.
 */
public class TintedBitmapDrawable extends BitmapDrawable {

	public TintedBitmapDrawable(int drawableRes, Context context) {
		// The bitmap is decoded once, here; a resource that cannot be decoded gives a null bitmap.
		this(BitmapFactory.decodeResource(context.getResources(), drawableRes), context, defaultTint(context));
	}

	public TintedBitmapDrawable(Bitmap bitmap, Context context, ColorStateList tint) {
		super(context.getResources(), bitmap);
		// The tint list replaces any earlier one; the current state picks its colour when drawn.
		setTintList(tint);
	}

	/** The theme's icon colours. */
	public static ColorStateList defaultTint(Context context) {
		return IconColors.forContext(context).getColors();
	}

	/** Sizes the drawable to its bitmap. */
	public void setDefaultBounds() {
		setBounds(0, 0, getIntrinsicWidth(), getIntrinsicHeight());
	}
}
