/*
 * Undoes an archive by setting status 0 on the held item and in stored data, then lowering the
 * archived count by one.
 */
package com.garlelio.sdk.api.action;

import com.garlelio.sdk.data.edit.DataEditor;
import com.garlelio.sdk.item.Item2;

public class UndoArchiveAction extends ItemAction {

	public UndoArchiveAction(Item2 item, UiContext view) {
		super("undo_archive", item, true, true, view);
	}

	@Override
	protected int getUpdateType() {
		item.setStatus(0);
		return 4;
	}
	
	@Override
	public void applyTo(DataEditor editor) {
		editor.setItemStatus(getItem().getItemId(), 0);
		editor.adjustCount("archived", -1);
	}
}
