package com.garlelio.sdk.offline.download;

import java.util.concurrent.ConcurrentHashMap;

/**
 * What the app knows, while it runs, of the offline copies of items: the last finished download of
 * each view of each item. The lasting record is the item's offline_text / offline_web column.
 */
public class OfflineStore {

	private static final ConcurrentHashMap<String, Integer> textStatus = new ConcurrentHashMap<>();
	private static final ConcurrentHashMap<String, Integer> webStatus = new ConcurrentHashMap<>();

	private OfflineStore() {
	}

	/**
	 * Called once the change's listeners have heard of it.
	 *
	 * @param finished true when the download ended, false when it was only queued
	 */
	public static void onChange(OfflineChange change, boolean finished) {
		String id = change.getItemId();
		// Downloads of plain urls (no item) are not tracked.
		if (id == null) return;
		// Type 2 is the web view. Any other type uses the text map, in getStatus as well.
		ConcurrentHashMap<String, Integer> map = change.getType() == 2 ? webStatus : textStatus;
		if (change.isRemoved()) {
			// A removed item forgets its status, even when the download finished.
			map.remove(id);
		} else if (finished) {
			// Every error other than -2 is stored as -1.
			map.put(id, change.isSuccess() ? 1 : change.getErrorCode() == -2 ? -2 : -1);
		} else {
			map.put(id, 0);
		}
	}

	/** 1 saved, 0 queued, -1 failed, -2 not available offline; null when nothing is known this run. */
	public static Integer getStatus(String itemId, int type) {
		return (type == 2 ? webStatus : textStatus).get(itemId);
	}

	/**
	 * Clears only this in-memory state. The item columns are unchanged.
	 */
	public static void clear() {
		textStatus.clear();
		webStatus.clear();
	}
}
