package com.garlelio.sdk.data.edit;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.garlelio.sdk.api.SocialPost;
import com.garlelio.sdk.debug.Log2;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.item.ItemLoader;
import com.garlelio.sdk.item.ItemProgress;

import com.garlelio.sdk.db.DbThread;

import java.io.IOException;
import java.util.Collection;

/**
 * Changes the stored item list the way an action does, for actions applied to data that came
 * from the server.
 */
public class DataEditor {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private final SQLiteDatabase db;

	/** Set when the user's tags or an item's tags changed, so listeners are told after the run. */
	private boolean tagsChanged;

	public DataEditor() {
		this(DbThread.getDatabase());
	}

	public DataEditor(SQLiteDatabase db) {
		this.db = db;
	}

	public void adjustCount(String counter, int by) {
		// The row is created at 0 first, so the update below always finds it. Adjusting a new
		// counter by 3 leaves 3. A row that already exists is left as it was.
		db.execSQL("INSERT OR IGNORE INTO counts (name, value) VALUES (?, 0)", new Object[] {counter});
		db.execSQL("UPDATE counts SET value = value + ? WHERE name = ?", new Object[] {by, counter});
	}

	public void setItemStatus(String itemId, int status) {
		db.execSQL("UPDATE items SET status = ? WHERE item_id = ?", new Object[] {status, itemId});
	}

	public void renameTag(String oldTag, String newTag) {
		// OR REPLACE means that when an item already has the new tag, the renamed row replaces it
		// instead of failing on the (unique_id, tag) key. The item then has the tag once.
		db.execSQL("UPDATE OR REPLACE item_tags SET tag = ? WHERE tag = ?", new Object[] {newTag, oldTag});
		db.execSQL("UPDATE OR REPLACE tags SET tag = ? WHERE tag = ?", new Object[] {newTag, oldTag});
		tagsChanged = true;
	}

	public void clearItemTags(String itemId) {
		// Tags are keyed by local id, so the server id is matched through items. Every row with
		// that item_id loses its tags.
		db.execSQL("DELETE FROM item_tags WHERE unique_id IN (SELECT unique_id FROM items WHERE item_id = ?)", new Object[] {itemId});
		tagsChanged = true;
	}

	public void addItemTags(Collection<String> tags, String itemId) {
		if (tags == null) return;
		for (String tag : tags) {
			// This adds one row for each local id that has this server id. If no item has the id,
			// nothing is added. Tags the item already has are skipped.
			db.execSQL("INSERT OR IGNORE INTO item_tags (unique_id, tag) SELECT unique_id, ? FROM items WHERE item_id = ?", new Object[] {tag, itemId});
		}
		tagsChanged = true;
	}

	/** The server id of the stored item with this url, or null. */
	public String findItemId(String url) {
		// Either url matches. When several rows do, only one of them is returned.
		Cursor c = db.rawQuery("SELECT item_id FROM items WHERE given_url = ? OR resolved_url = ? LIMIT 1", new String[] {url, url});
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/** Stores how far the item with this server id was read. */
	public void setItemProgress(String itemId, ItemProgress progress) {
		Item2 item = ItemLoader.load(itemId, 0, db);
		// When no item loads, nothing is written.
		if (item == null) return;
		item.setProgress(progress);
		db.execSQL("UPDATE items SET json = ? WHERE item_id = ?", new Object[] {item.toJson().toString(), itemId});
	}

	/** Replaces the stored copies of the post, in the items it is attached to. */
	public void updatePost(SocialPost post) {
		String postId = String.valueOf(post.getPostId());
		// LIKE is only a coarse filter. Post id 12 also matches "123" anywhere in the json. The
		// exact post_id check below decides.
		Cursor c = db.rawQuery("SELECT unique_id, json FROM items WHERE json LIKE ?", new String[] {"%\"post_id\"%" + postId + "%"});
		try {
			while (c.moveToNext()) {
				JsonNode json = MAPPER.readTree(c.getString(1));
				JsonNode posts = json.path("posts");
				boolean changed = false;
				if (posts instanceof ArrayNode) {
					for (int i = 0; i < posts.size(); i++) {
						// The comparison is done as text, because postId comes from
						// String.valueOf.
						if (postId.equals(posts.get(i).path("post_id").asText())) {
							((ArrayNode) posts).set(i, post.getRawJson().deepCopy());
							changed = true;
						}
					}
				}
				// Rows where no post matched are not rewritten.
				if (changed) {
					db.execSQL("UPDATE items SET json = ? WHERE unique_id = ?", new Object[] {json.toString(), c.getString(0)});
				}
			}
		} catch (IOException e) {
			// The catch is outside the loop. A row whose json can't be read ends the loop, and the
			// rows after it stay as they were.
			Log2.logException(e);
		} finally {
			c.close();
		}
	}

	/** Adds the tags to those the user has, so they are offered when tagging. */
	public void addKnownTags(Collection<String> tags) {
		if (tags == null) return;
		for (String tag : tags) {
			db.execSQL("INSERT OR IGNORE INTO tags (tag) VALUES (?)", new Object[] {tag});
		}
		tagsChanged = true;
	}

	/**
	 * Stays true once any tag method ran on this editor. Nothing sets it back.
	 */
	public boolean hasTagsChanged() {
		return tagsChanged;
	}
}
