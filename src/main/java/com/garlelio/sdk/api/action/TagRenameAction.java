/*
 * Renames a tag: the old and new names go into the JSON, and applyTo reads them back out of it to
 * call renameTag, reporting update type 4.
 */
package com.garlelio.sdk.api.action;

import com.garlelio.sdk.data.edit.DataEditor;
import com.garlelio.util.json.JsonComparator;

public class TagRenameAction extends TrackedAction {

	public TagRenameAction(String oldTag, String newTag, UiContext view) {
		super("tag_rename", true, view);
		json.put("old_tag", oldTag);
		json.put("new_tag", newTag);
	}
	
	public String getOldTag() {
		// Reads from the JSON, not a field, so a missing key yields null.
		return JsonComparator.getString(json, "old_tag", null);
	}
	
	public String getNewTag() {
		return JsonComparator.getString(json, "new_tag", null);
	}
	
	@Override
	public void applyTo(DataEditor editor) {
		editor.renameTag(getOldTag(), getNewTag());
	}

	@Override
	protected int getUpdateType() {
		return 4;
	}
}
