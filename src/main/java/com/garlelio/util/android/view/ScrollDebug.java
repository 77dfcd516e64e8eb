package com.garlelio.util.android.view;

/**
 * Switches logging of scroll and touch handling; off in every build unless set while debugging.
 */
public final class ScrollDebug {

	/**
	 * Not final, so it can be switched at run time as well as here.
	 */
	public static boolean enabled = false;

	private ScrollDebug() {}
}
