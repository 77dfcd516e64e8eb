/*
 * Deletes a tag from the global list; the tag lives only in the params, and getTag reads it back
 * for the log, giving null when absent.
 */
package com.garlelio.sdk.api.action;

import com.garlelio.sdk.db.task.ActionLog;
import com.garlelio.util.json.JsonComparator;

/**
 * Removes from global tag list
 */
public class DeleteTagAction extends TrackedAction {

	public DeleteTagAction(String tag, UiContext uiContext) {
		super("tag_delete", true, uiContext);

		json.put("tag", tag);
	}

	public String getTag() {
		return JsonComparator.getString(json, "tag", null);
	}

	@Override
	public void recordTo(ActionLog log) {
		log.deleteTag(getTag());
	}

	@Override
	protected int resultCode() {
		return 3;
	}
}
