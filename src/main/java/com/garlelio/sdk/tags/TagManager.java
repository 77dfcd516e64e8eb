package com.garlelio.sdk.tags;

import android.database.Cursor;

import com.garlelio.sdk.db.DbThread;

/**
 * Looks up the user's tags in the local item list, ignoring case.
 */
public class TagManager {

	private static final TagManager instance = new TagManager();

	public static TagManager get() {
		return instance;
	}

	/** The tag with this name in any case, or null when the user has no such tag. */
	public Tag2 getTag(String name) {
		if (name == null) return null;
		// Looks in both the tag list and the items' tags. UNION drops duplicates, and LIMIT 1
		// applies to the whole union.
		Cursor c = DbThread.getDatabase().rawQuery(
				"SELECT tag FROM tags WHERE lower(tag) = lower(?)"
						+ " UNION SELECT tag FROM item_tags WHERE lower(tag) = lower(?) LIMIT 1",
				new String[] {name, name});
		try {
			return c.moveToFirst() ? new Tag2(c.getString(0)) : null;
		} finally {
			// The cursor is closed even when reading it throws.
			c.close();
		}
	}
}
