/*
 * Records scroll progress on an item: the progress fields and time spent go into the action JSON,
 * and the same ItemProgress, with the time added to its score, is later set on the held item and
 * in stored data.
 */
package com.garlelio.sdk.api.action;

import com.garlelio.sdk.data.edit.DataEditor;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.item.ItemProgress;

public class ScrolledAction extends ItemAction {
	
	private final ItemProgress scrollData;

	public ScrolledAction(ItemProgress scrollData, Item2 rsc, int timeSpentMillis) {
		super("scrolled", rsc, true, false, null);
		json.putAll(com.garlelio.sdk.item.ProgressJson.toJson(scrollData));
		json.put("time_spent", timeSpentMillis);
		scrollData.addProgressScore(timeSpentMillis);
		this.scrollData = scrollData;
	}

	@Override
	protected int getUpdateType() {
		// Besides returning 2, this writes scrollData onto the held item as a side effect.
		item.setProgress(scrollData);
		return 2;
	}

	@Override
	public void applyTo(DataEditor editor) {
        String itemId = resolveItemId(editor);
        // An id that does not resolve to a valid one skips the write instead of storing progress
        // for no item.
        if (Item2.isValidId(itemId)) {
            editor.setItemProgress(itemId, scrollData);
        }
	}
}
