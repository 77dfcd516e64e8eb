package com.garlelio.util.android.view;

/**
 * An entry of a {@link MenuPopup}, or of a system menu: its id and group, title and icon
 * resources (0 for no icon), and what it does when picked.
 */
public abstract class PopupMenuItem {

	public final int id;
	public final int groupId;
	public final int title;
	public final int icon;

	/**
	 * Pass 0 as icon for no icon.
	 */
	public PopupMenuItem(int id, int title, int icon) {
		this.id = id;
		this.title = title;
		this.icon = icon;
		// groupId is always 0 for these items.
		this.groupId = 0;
	}

	public abstract void onSelected();

	public boolean isVisible() {
		return true;
	}

	public boolean isEnabled() {
		return true;
	}
}
