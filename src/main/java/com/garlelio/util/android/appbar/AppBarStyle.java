package com.garlelio.util.android.appbar;

/**
 * The styles of an app bar, for {@link StyledToolbar#setStyle(int)}. Views inside a toolbar get
 * its style as a drawable state, so their colours can follow it.
 */
public final class AppBarStyle {

	public static final int DEFAULT = 0;
	/** A toolbar at the top of its screen. */
	public static final int TOP = 1;
	/** A toolbar at the bottom of its screen. */
	public static final int BOTTOM = 2;
	/** The toolbar of a list while items are being selected for a bulk edit. */
	public static final int BULK_EDIT = 3;
	/** The reader's toolbar over a web page. */
	public static final int WEB = 4;
	/** The reader's toolbar while text is selected. */
	public static final int SELECTION = 5;

	/**
	 * Indexed by the style constants above. Each name forms the attribute state_appbar_<name>, so
	 * a new style needs its name at the same index.
	 */
	static final String[] NAMES = {"default", "top", "bottom", "bulk_edit", "web", "selection"};

	private AppBarStyle() {}
}
