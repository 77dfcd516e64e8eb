package com.garlelio.util.android.view;

/** A plain overflow entry, enabled until set otherwise. */
public class SimpleOverflowItem extends OverflowItem {

	/**
	 * Arguments follow OverflowItem's order: item id, title resource, group id.
	 */
	public SimpleOverflowItem(int itemId, int titleRes, int groupId) {
		super(itemId, titleRes, groupId);
	}
}
