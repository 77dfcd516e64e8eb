package com.garlelio.sdk.lists.counts;

import android.database.Cursor;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.app.App;
import com.garlelio.app.ListCountsController;
import com.garlelio.sdk.db.task.DatabaseTask;
import com.garlelio.sdk.debug.Log2;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.item.ItemChangeNotifier;
import com.garlelio.sdk.item.ItemListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Counts the saved items for the list's filters, from the local item list, and hands the counts
 * to one callback each time the items change.
 */
public class SdkListHelper {

	public interface CountsCallback {
		void onCounts(ListCountsController.Counts counts);
	}

	/**
	 * Read and written only under the class lock, through setCountsCallback and getCallback,
	 * because both count tasks and the UI thread read it.
	 */
	private static CountsCallback callback;

	private static final ItemListener itemListener = new ItemListener() {
		@Override
		public void onItemChanged(Item2 item) {
			update();
		}

		@Override
		public void onItemsChanged(List<Item2> items) {
			update();
		}

		@Override
		public void onRefresh() {
			update();
		}
	};

	/** Null stops the counting. */
	public static synchronized void setCountsCallback(CountsCallback countsCallback) {
		callback = countsCallback;
		if (countsCallback != null) {
			ItemChangeNotifier.addListener(itemListener);
			// Counts right away, so a new callback doesn't wait for the next item change.
			update();
		} else {
			ItemChangeNotifier.removeListener(itemListener);
		}
	}

	private static synchronized CountsCallback getCallback() {
		return callback;
	}

	private static void update() {
		// With no callback nothing is queried, so counting stops along with the callback.
		if (getCallback() == null) return;
		new CountTask().runNow();
	}

	private static class CountTask extends DatabaseTask {

		private static final ObjectMapper MAPPER = new ObjectMapper();
		private ListCountsController.Counts counts;

		@Override
		protected void performTask() throws Exception {
			// Favorites, archive, annotated and shared count every item that is not deleted. My
			// list, videos and articles count unread items only, and every unread item that is not
			// a video counts as an article.
			int myList = 0, favorites = 0, archive = 0, annotated = 0, shared = 0, articles = 0, videos = 0, untagged = 0;
			Map<String, Integer> tags = new HashMap<>();

			Cursor c = db.rawQuery("SELECT unique_id, status, favorite, json FROM items WHERE status != ?",
					new String[] {String.valueOf(Item2.STATUS_DELETED)});
			try {
				while (c.moveToNext()) {
					// A row with missing or unreadable json still counts, as an item with empty
					// data.
					Item2 item = new Item2(parse(c.getString(3)));
					int status = c.getInt(1);
					if (c.getInt(2) == 1) favorites++;
					if (status == Item2.STATUS_ARCHIVED) archive++;
					if (!item.getAnnotations().isEmpty()) annotated++;
					if (!item.getShares().isEmpty()) shared++;
					if (status != Item2.STATUS_UNREAD) continue;
					myList++;
					if (item.isVideo()) videos++;
					else articles++;
				}
			} finally {
				c.close();
			}

			// Counts unread items only, like the tag counts below.
			c = db.rawQuery("SELECT COUNT(*) FROM items WHERE status = ? AND unique_id NOT IN (SELECT unique_id FROM item_tags)",
					new String[] {String.valueOf(Item2.STATUS_UNREAD)});
			try {
				if (c.moveToFirst()) untagged = c.getInt(0);
			} finally {
				c.close();
			}

			// A tag with no unread item gets no entry at all, rather than 0.
			c = db.rawQuery("SELECT t.tag, COUNT(*) FROM item_tags t JOIN items i ON i.unique_id = t.unique_id WHERE i.status = ? GROUP BY t.tag",
					new String[] {String.valueOf(Item2.STATUS_UNREAD)});
			try {
				while (c.moveToNext()) tags.put(c.getString(0), c.getInt(1));
			} finally {
				c.close();
			}

			counts = new ListCountsController.Counts(myList, favorites, archive, annotated, shared, articles, videos, untagged, tags);
		}

		@Override
		protected void afterRun() throws Exception {
			final ListCountsController.Counts result = counts;
			// The callback is read again on the UI thread. One removed in the meantime hears
			// nothing, and one set in the meantime gets these counts.
			App.runOnUiThread(() -> {
				CountsCallback cb = getCallback();
				// result is null when performTask ended before building the counts.
				if (cb != null && result != null) cb.onCounts(result);
			});
		}

		private static ObjectNode parse(String json) {
			if (json != null) {
				try {
					return (ObjectNode) MAPPER.readTree(json);
				} catch (IOException | ClassCastException e) {
					Log2.logException(e);
				}
			}
			return MAPPER.createObjectNode();
		}
	}
}
