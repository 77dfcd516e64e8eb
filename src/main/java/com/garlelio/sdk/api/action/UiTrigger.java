package com.garlelio.sdk.api.action;

/**
 * Where in the interface an action was started. The value is what analytics receive as "cxt_ui".
 */
public enum UiTrigger {
	/**
	 * The strings are what analytics receive as "cxt_ui"; changing one changes the data sent,
	 * renaming a constant does not.
	 */
	CONTEXT_MENU("context_menu"),
	UNDO("undo"),
	ADD_OVERLAY("add_overlay"),
	SETTINGS("settings"),
	READER("reader"),
	EXTERNAL("external"),
	LISTEN_DEEP_LINK("listen_deep_link"),
	FEED_ITEM("feed_item"),
	SELECTION("selection"),
	LISTEN_BUTTON("listen_button"),
	OVERFLOW_MENU("overflow_menu"),
	NOTIFICATION("notification"),
	OVERLAY("overlay"),
	SHARE("share"),
	MEDIA_SESSION("media_session");

	private final String value;

	UiTrigger(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
