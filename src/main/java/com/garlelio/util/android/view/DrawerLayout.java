package com.garlelio.util.android.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The support library's drawer layout, under the name the app's layouts use.
 */
public class DrawerLayout extends android.support.v4.widget.DrawerLayout {

	/**
	 * Constructors only pass through, so behaviour is the support class's.
	 */
	public DrawerLayout(Context context) {
		super(context);
	}

	public DrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DrawerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
