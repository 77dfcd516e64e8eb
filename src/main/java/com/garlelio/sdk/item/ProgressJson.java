package com.garlelio.sdk.item;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Reading progress as the fields of a "scrolled" action.
 */
public class ProgressJson {

	public static ObjectNode toJson(ItemProgress progress) {
		// A new node each call; "scroll_percent" and "updated" are written here but not by
		// Item2.setProgress.
		ObjectNode json = JsonNodeFactory.instance.objectNode();
		json.put("item_id", progress.getItemId());
		json.put("read_count", progress.getReadCount());
		json.put("comment_count", progress.getCommentCount());
		json.put("share_count", progress.getShareCount());
		json.put("scroll_percent", progress.getProgressPercent());
		json.put("progress_score", progress.getProgressScore());
		json.put("updated", progress.getLastUpdated());
		return json;
	}
}
