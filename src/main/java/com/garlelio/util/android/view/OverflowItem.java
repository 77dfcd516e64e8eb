package com.garlelio.util.android.view;

/**
 * An entry of an overflow menu: the menu item's group, id and title resource.
 */
public abstract class OverflowItem {

	public final int groupId;
	public final int itemId;
	/** The title's string resource; a menu may change it before it is shown. */
	public int titleRes;

	/**
	 * groupId comes last in the arguments, in a different order from the fields.
	 */
	protected OverflowItem(int itemId, int titleRes, int groupId) {
		this.itemId = itemId;
		this.titleRes = titleRes;
		this.groupId = groupId;
	}

	/**
	 * An item is enabled until setEnabled(false) is called.
	 */
	private boolean enabled = true;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
