/*
 * Deletes an item (status 2) on commit and takes its share back out of the archived, favorites and
 * highlights counts.
 */
package com.garlelio.sdk.api.action;

import com.garlelio.sdk.db.task.ActionLog;
import com.garlelio.sdk.item.Item2;

public class DeleteItemAction extends ItemAction {

	private int previousStatus;

	public DeleteItemAction(Item2 item, UiContext uiContext) {
		super("delete", item, true, false, uiContext);
		// Read before commit changes the status, so recordTo can tell whether the item was
		// archived (status 1).
		previousStatus = item.getStatus();
	}

	@Override
	protected int resultCode() {
		item.setStatus(2);
		return 4;
	}

	@Override
	public void recordTo(ActionLog log) {
		log.delete(getUniqueId());
		if (previousStatus == 1) log.increment("archived", -1);
		if (item.isFavorite()) log.increment("favorites", -1);

		// Subtract the item's annotations from the highlight count
		log.increment("highlights", -item.getAnnotations().size());
	}
}
