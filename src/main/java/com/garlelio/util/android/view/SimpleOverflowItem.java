package com.garlelio.util.android.view;

/** An always enabled overflow entry. */
public class SimpleOverflowItem extends OverflowItem {

	public SimpleOverflowItem(int itemId, int titleRes, int groupId) {
		super(itemId, titleRes, groupId);
	}
}
