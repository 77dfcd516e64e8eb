/*
 * Archives an item by setting its status to 1 on commit and logging the archive plus a higher
 * archived count.
 */
package com.garlelio.sdk.api.action;

import com.garlelio.sdk.db.task.ActionLog;
import com.garlelio.sdk.item.Item2;

public class ArchiveAction extends ItemAction {

	public ArchiveAction(Item2 item, UiContext uiContext) {
		super("archive", item, true, false, uiContext);
	}

	@Override
	protected int resultCode() {
		if (item != null) {
			item.setStatus(1);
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
			log.archive(u);
		}
		// The count rises even when no unique id is found.
		log.increment("archived", +1);
	}
}
