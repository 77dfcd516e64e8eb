/*
 * An ActionLog task that writes a download status into one item's offline column and into its
 * stored JSON, both in a single row update.
 */
package com.garlelio.sdk.sync.tasks;

import com.garlelio.sdk.db.task.ActionLog;
import com.garlelio.sdk.debug.Log2;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.item.ItemLoader;

/**
 * Stores the outcome of an item's offline download: status 1 downloaded, -1 failed, -2 not
 * available offline, 0 not downloaded.
 */
public class ItemStateTask extends ActionLog {

	private final Item2 item;
	private final int type;
	private final int status;
	private final int reason;
	private final Object extras;

	/**
	 * @param type 1 for the article view (offline_text), 2 for the web view (offline_web)
	 * @param reason why a download failed, 0 when it did not
	 * @param extras what the download reported beside that, or null
	 */
	public ItemStateTask(Item2 item, int type, int status, int reason, Object extras) {
		this.item = item;
		this.type = type;
		this.status = status;
		this.reason = reason;
		this.extras = extras;
	}

	public void start() {
		send();
	}

	@Override
	protected void performTask() throws Exception {
		// A type other than 1 or 2, or an item without a unique id, leaves the database untouched.
		String column = type == 1 ? "offline_text" : type == 2 ? "offline_web" : null;
		if (column == null || !item.hasUniqueId()) return;
		// Only negative statuses are logged, together with the reason and extras.
		if (status < 0) Log2.logApp("offline " + column + " failed for " + item.getUniqueId() + ": " + reason + " " + extras);
		// The stored item is changed, not the download's copy: what changed since the download began stays.
		Item2 stored = ItemLoader.load(item.getUniqueId(), 1, db);
		if (stored == null) return;
		// The JSON copy is updated as well, so readers of either the column or the json see the
		// same status.
		stored.toJson().put(column, status);
		db.execSQL("UPDATE items SET " + column + " = ?, json = ? WHERE unique_id = ?",
				new Object[] {status, stored.toJson().toString(), item.getUniqueId()});
		dataChanged = true;
	}
}
