package com.garlelio.util.android.view;

import android.view.Menu;

/** An overflow entry of no group. */
public class MenuActionItem extends SimpleOverflowItem {

	public MenuActionItem(int itemId, int titleRes) {
		// Menu.NONE (0) is the group id, so the item belongs to no group.
		super(itemId, titleRes, Menu.NONE);
	}
}
