package com.garlelio.sdk.data.edit;

import android.database.sqlite.SQLiteDatabase;

import com.garlelio.sdk.db.DbThread;

import java.util.Collection;

/**
 * Changes the stored item list the way an action does, for actions applied to data that came
 * from the server.
 */
public class DataEditor {

	private final SQLiteDatabase db;

	public DataEditor() {
		this(DbThread.getDatabase());
	}

	public DataEditor(SQLiteDatabase db) {
		this.db = db;
	}

	public void adjustCount(String counter, int by) {
		db.execSQL("INSERT OR IGNORE INTO counts (name, value) VALUES (?, 0)", new Object[] {counter});
		db.execSQL("UPDATE counts SET value = value + ? WHERE name = ?", new Object[] {by, counter});
	}

	public void setItemStatus(String itemId, int status) {
		db.execSQL("UPDATE items SET status = ? WHERE item_id = ?", new Object[] {status, itemId});
	}

	public void renameTag(String oldTag, String newTag) {
		db.execSQL("UPDATE OR REPLACE item_tags SET tag = ? WHERE tag = ?", new Object[] {newTag, oldTag});
		db.execSQL("UPDATE OR REPLACE tags SET tag = ? WHERE tag = ?", new Object[] {newTag, oldTag});
	}

	public void clearItemTags(String itemId) {
		db.execSQL("DELETE FROM item_tags WHERE unique_id IN (SELECT unique_id FROM items WHERE item_id = ?)", new Object[] {itemId});
	}

	public void addItemTags(Collection<String> tags, String itemId) {
		if (tags == null) return;
		for (String tag : tags) {
			db.execSQL("INSERT OR IGNORE INTO item_tags (unique_id, tag) SELECT unique_id, ? FROM items WHERE item_id = ?", new Object[] {tag, itemId});
		}
	}

	/** Adds the tags to those the user has, so they are offered when tagging. */
	public void addKnownTags(Collection<String> tags) {
		if (tags == null) return;
		for (String tag : tags) {
			db.execSQL("INSERT OR IGNORE INTO tags (tag) VALUES (?)", new Object[] {tag});
		}
	}
}
