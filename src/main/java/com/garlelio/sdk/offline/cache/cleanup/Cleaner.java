/*
 * Keeps the offline cache plus the database within OfflineManager's usable limit. The task
 * measures the cache root and adds the stored database size. If the total is over the limit, it
 * deletes entries under RIL_pages, oldest first, subtracting each one's size until the total fits.
 * It then resets both offline flags for every item whose page key matched a deleted entry. The
 * measured usage is reported through setUsage on every path past the limit check.
 */
package com.garlelio.sdk.offline.cache.cleanup;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garlelio.sdk.db.DbThread;
import com.garlelio.sdk.db.task.ActionLog;
import com.garlelio.sdk.debug.Log2;
import com.garlelio.sdk.offline.cache.CacheManager;
import com.garlelio.sdk.offline.cache.OfflineItemInfo;
import com.garlelio.sdk.offline.cache.OfflineManager;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.prefs.DataStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Frees space in the offline cache when it is over the user's limit: the saved pages are removed
 * oldest first (by when they were written) until the cache fits, and their items are marked as not
 * downloaded. Runs on the database thread.
 */
public class Cleaner {

	private Cleaner() {
	}

	public static void run() {
		new Task().send();
	}

	private static class Task extends ActionLog {
		@Override
		protected void performTask() throws Exception {
			long limit = OfflineManager.getUsableLimit();
			if (limit <= 0) return; // the cache is off: nothing is kept to clean
			File root = new File(CacheManager.getStore().getRootPath());
			long used = sizeOf(root);
			long dbBytes = DataStore.get(ApiPreferences.dbSize);
			// Example: a limit of 500 MB with a 420 MB cache and a 60 MB database totals 480 MB,
			// so nothing is deleted.
			if (used + dbBytes <= limit) {
				OfflineManager.setUsage(used, dbBytes);
				return;
			}

			File[] pages = new File(root, "RIL_pages").listFiles();
			if (pages != null) {
				// Sorted by lastModified, so the most recently written pages are the last to go.
				Arrays.sort(pages, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
				HashMap<String, String> itemsByKey = itemsByPageKey(db);
				List<String> cleared = new ArrayList<>();
				for (File page : pages) {
					if (used + dbBytes <= limit) break;
					long size = sizeOf(page);
					CacheManager.deleteQuietly(page);
					used -= size;
					// The entry's name is the MD5 key of the item's given or resolved url. An
					// entry that matches no offline-flagged item is still deleted, but no row is
					// updated for it.
					String uniqueId = itemsByKey.get(page.getName());
					if (uniqueId != null) cleared.add(uniqueId);
				}
				for (String uniqueId : cleared) {
					db.execSQL("UPDATE items SET offline_text = 0, offline_web = 0 WHERE unique_id = ?", new Object[] {uniqueId});
				}
				if (!cleared.isEmpty()) dataChanged = true;
				if (Log2.enabled) Log2.debug("Cleaner", "removed " + cleared.size() + " saved pages");
			}
			OfflineManager.setUsage(Math.max(0, used), dbBytes);
		}
	}

	/** Each item's page folder name (see {@link com.garlelio.sdk.offline.cache.OfflineReader#getItemPath}). */
	private static HashMap<String, String> itemsByPageKey(SQLiteDatabase db) {
		HashMap<String, String> out = new HashMap<>();
		Cursor c = db.rawQuery("SELECT unique_id, given_url, resolved_url FROM items WHERE offline_text != 0 OR offline_web != 0", null);
		try {
			while (c.moveToNext()) {
				// Columns 1 and 2 both map to the item's id, so a page saved under either url is
				// found.
				for (int i = 1; i <= 2; i++) {
					String url = c.getString(i);
					if (url != null) out.put(OfflineItemInfo.keyFor(url), c.getString(0));
				}
			}
		} finally {
			c.close();
		}
		return out;
	}

	private static long sizeOf(File f) {
		if (f == null || !f.exists()) return 0;
		if (f.isFile()) return f.length();
		long total = 0;
		File[] children = f.listFiles();
		// listFiles returns null for a folder that can't be read, and such a folder counts as
		// empty.
		if (children != null) for (File child : children) total += sizeOf(child);
		return total;
	}
}
