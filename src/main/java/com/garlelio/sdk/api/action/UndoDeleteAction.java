/*
 * Undoes a delete by storing the item again, restoring the status it had before, and adding back
 * the counts it contributed.
 */
package com.garlelio.sdk.api.action;

import com.garlelio.sdk.data.edit.DataEditor;
import com.garlelio.sdk.db.task.ActionLog;
import com.garlelio.sdk.item.Item2;

public class UndoDeleteAction extends ItemAction {
	
	public int oldStatus;

	public UndoDeleteAction(Item2 item, UiContext view, int oldStatus) {
		super("undo_delete", item, true, false, view);
		this.oldStatus = oldStatus;
		json.put("old_status", oldStatus);
	}

	@Override
	protected int getUpdateType() {
		item.setStatus(oldStatus);
		return 4;
	}
	
	/** The delete removed the item's rows, so the undo stores the item again before applyTo sets its status. */
	@Override
	public void recordTo(ActionLog log) {
		log.recordItemAdded(item, true);
		super.recordTo(log);
	}

	@Override
	public void applyTo(DataEditor editor) {
        String itemId = resolveItemId(editor);
        if (Item2.isValidId(itemId)) {
            editor.setItemStatus(itemId, oldStatus);
        }
		// These count updates run even when the id check above fails; an archived favorite with 3
		// annotations adds 1 archived, 1 favorite and 3 highlights.
		if (oldStatus == 1) editor.adjustCount("archived", 1);
		if (item.isFavorite()) editor.adjustCount("favorites", 1);
		editor.adjustCount("highlights", item.getAnnotations().size());
	}
}
