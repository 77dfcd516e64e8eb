/*
 * Adds tags to an item, applying them to the held item on commit and logging them against its
 * unique id.
 */
package com.garlelio.sdk.api.action;

import com.garlelio.sdk.db.task.ActionLog;
import com.garlelio.sdk.item.Item2;

import java.util.ArrayList;

public class AddTagsAction extends TagsAction {

	public AddTagsAction(String item, ArrayList<String> tags, UiContext uiContext) {
		super("tags_add", item, tags, uiContext);
	}

	@Override
	protected int resultCode() {
		if (item != null) {
			for (String tag : tags) {
				item.addTag(tag);
			}
			// Code 4 makes commit broadcast an item change; the null-item branch returns 3, which
			// is logged without a broadcast.
			return 4;
		} else {
			// We don't have an item to track the changes against
			return 3;
		}
	}

	@Override
	public void recordTo(ActionLog log) {
		String u = resolveUniqueId(log);
		if (Item2.isValid(u)) {
			log.recordTag(getTags(), u);
		}
	}
}
