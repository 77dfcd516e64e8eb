package com.garlelio.sdk.item;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk.debug.Log2;
import com.garlelio.sdk.item.adapter.ItemQuery;

import java.io.IOException;

/**
 * Reads items from the local items table.
 */
public class ItemLoader {

	private static final ObjectMapper MAPPER = new ObjectMapper();
	/**
	 * read looks up each of these columns by name and throws if one is missing from the result.
	 */
	private static final String COLUMNS = "unique_id, item_id, given_url, resolved_url, title, status, favorite, time_added, offline_text, offline_web, json";

	/** The item saved under this url, or null. */
	public static Item3 load(String url, SQLiteDatabase db) {
		// Matches either url; when several rows match, the order of the result decides which one
		// comes back.
		return loadOne(db, "given_url = ? OR resolved_url = ?", new String[] {url, url});
	}

	/**
	 * @param idType 0 for a server item id, 1 for a local unique id
	 */
	public static Item3 load(String id, int idType, SQLiteDatabase db) {
		// Any idType other than 1 looks up item_id.
		return loadOne(db, (idType == 1 ? "unique_id" : "item_id") + " = ?", new String[] {id});
	}

	/**
	 * The items the query selects, for an offline batch: null when the task was cancelled or the
	 * source may no longer download, so the batch stops.
	 */
	public static ItemList load(ItemQuery.Selection selection, com.garlelio.sdk.offline.cache.OfflineSource source,
			com.garlelio.sdk.offline.batch.OfflineTask task) {
		// Checked before and after the query, so a cancel during the read still drops the result.
		if (task != null && task.isCancelled()) return null;
		if (source != null && !com.garlelio.sdk.offline.cache.OfflineManager.canDownload(source)) return null;
		ItemList items = load(selection, com.garlelio.sdk.db.DbThread.getDatabase());
		return task != null && task.isCancelled() ? null : items;
	}

	/** The items the query selects, in its order. */
	public static ItemList load(ItemQuery.Selection selection, SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder("SELECT ").append(COLUMNS).append(" FROM items WHERE ")
				.append(selection.where).append(" ORDER BY ").append(selection.orderBy);
		String[] args = selection.args;
		// OFFSET is only added together with a LIMIT, so an offset alone is ignored.
		if (selection.limit != null) {
			sql.append(" LIMIT ").append(selection.limit.intValue());
			if (selection.offset != null) sql.append(" OFFSET ").append(selection.offset.intValue());
		}
		ItemList list = new ItemList();
		Cursor c = db.rawQuery(sql.toString(), args);
		try {
			while (c.moveToNext()) list.add(read(c, db));
		} finally {
			c.close();
		}
		return list;
	}

	private static Item3 loadOne(SQLiteDatabase db, String where, String[] args) {
		Cursor c = db.rawQuery("SELECT " + COLUMNS + " FROM items WHERE " + where + " LIMIT 1", args);
		try {
			return c.moveToFirst() ? read(c, db) : null;
		} finally {
			c.close();
		}
	}

	/** The stored JSON, with the columns laid over it, since actions change those. */
	private static Item3 read(Cursor c, SQLiteDatabase db) {
		ObjectNode json = null;
		// A null, unparsable or non-object json column leaves an empty object, and the item is
		// built from the columns alone.
		String stored = c.getString(c.getColumnIndexOrThrow("json"));
		if (stored != null) {
			try {
				JsonNode node = MAPPER.readTree(stored);
				if (node instanceof ObjectNode) json = (ObjectNode) node;
			} catch (IOException e) {
				Log2.logException(e);
			}
		}
		if (json == null) json = JsonNodeFactory.instance.objectNode();
		// Columns override the stored JSON; a null text column keeps the stored value.
		putIfSet(json, "item_id", c.getString(c.getColumnIndexOrThrow("item_id")));
		putIfSet(json, "given_url", c.getString(c.getColumnIndexOrThrow("given_url")));
		putIfSet(json, "resolved_url", c.getString(c.getColumnIndexOrThrow("resolved_url")));
		putIfSet(json, "resolved_title", c.getString(c.getColumnIndexOrThrow("title")));
		// Numeric columns are always written over the stored values.
		json.put("status", c.getInt(c.getColumnIndexOrThrow("status")));
		json.put("favorite", c.getInt(c.getColumnIndexOrThrow("favorite")));
		json.put("time_added", c.getLong(c.getColumnIndexOrThrow("time_added")));
		json.put("offline_text", c.getInt(c.getColumnIndexOrThrow("offline_text")));
		json.put("offline_web", c.getInt(c.getColumnIndexOrThrow("offline_web")));
		String uniqueId = c.getString(c.getColumnIndexOrThrow("unique_id"));
		// The tag actions change the item_tags table, so the item's tags are read from it.
		java.util.List<String> tags = new java.util.ArrayList<>();
		// Tags come back sorted by name, not in the order they were added.
		Cursor t = db.rawQuery("SELECT tag FROM item_tags WHERE unique_id = ? ORDER BY tag", new String[] {uniqueId});
		try {
			while (t.moveToNext()) tags.add(t.getString(0));
		} finally {
			t.close();
		}
		Item3 item = new Item3(uniqueId, json);
		// Replaces whatever tags the stored JSON held with the table's list.
		item.setTags(tags);
		return item;
	}

	private static void putIfSet(ObjectNode json, String key, String value) {
		if (value != null) json.put(key, value);
	}
}
