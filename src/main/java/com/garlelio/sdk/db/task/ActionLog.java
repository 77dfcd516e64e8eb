/*
 * Base for database tasks that apply user actions locally. Subclasses write through the task's db
 * handle using helpers that upsert items, tags, counters, assets, posts and shares. Each action
 * records its own local change into this log and is then queued for the server with
 * Api.enqueueAction. The write helpers set dataChanged. afterRun refreshes item listeners once per
 * run if that flag is set or if the lazily made DataEditor changed tags. The generation is
 * captured at construction, so isReset can tell a subclass that the database was wiped after the
 * task was made.
 */
package com.garlelio.sdk.db.task;

import com.garlelio.sdk.api.Api;
import com.garlelio.sdk.api.action.TrackedAction;
import com.garlelio.sdk.data.edit.DataEditor;
import com.garlelio.sdk.db.DbThread;
import com.garlelio.sdk2.api.generated.thing.Annotation;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.item.ItemChangeNotifier;
import com.garlelio.sdk.item.ItemLoader;
import com.garlelio.sdk.prefs.ApiPreferences;

/**
 * A database task that records what actions did: the local change to the item list, the
 * counters, and the action itself in the queue that is sent to the server.
 */
public abstract class ActionLog extends DatabaseTask {

	/** Whether the logged actions are marked to be sent at once. */
	protected boolean persistent;

	/** Set when the item list changed, so listeners are told after the run. */
	protected boolean dataChanged;

	/**
	 * Read when the task object is built, not when it runs, so a reset between creation and
	 * execution makes isReset return true.
	 */
	private final int generation = DbThread.getGeneration();
	/**
	 * Null means no override, and getPriority then falls back to the DatabaseTask default.
	 */
	private Integer priority;
	/**
	 * Kept so afterRun can ask the same editor whether tags changed.
	 */
	private DataEditor editor;

	/** Runs before tasks of lower priority that wait in the same pool. */
	protected void setPriority(int priority) {
		this.priority = priority;
	}

	@Override
	public int getPriority() {
		return priority != null ? priority : super.getPriority();
	}

	/** True once the database was reset after this task was made. */
	protected boolean isReset() {
		return generation != DbThread.getGeneration();
	}

	/** Records the action's change and queues the action to be sent. */
	protected void logAction(TrackedAction action) {
		// The action applies its local effect through this log's helpers first, and is then added
		// to the send queue on the same db handle, with persistent passed along.
		action.recordTo(this);
		Api.enqueueAction(db, action, persistent, obtainArgs(3));
	}

	/** Same as {@link #logAction(TrackedAction)}, for callers that hold a log already. */
	public void record(TrackedAction action) {
		logAction(action);
	}

	@Override
	protected void afterRun() throws Exception {
		super.afterRun();
		// One refresh covers any number of writes in the run; tag changes made through the editor
		// trigger it even if no helper set dataChanged.
		if (dataChanged || (editor != null && editor.hasTagsChanged())) notifyItemsChanged();
	}

	/** Changes the stored data within this task's transaction. */
	public DataEditor editor() {
		// Made on first call and reused, so a task that never edits has none, and afterRun's null
		// check then skips the tag test.
		if (editor == null) editor = new DataEditor(db);
		return editor;
	}

	/** Starts the task on the database thread. */
	public void send() {
		runNow();
	}

	/** Runs the task on the database thread and waits until it is done. */
	public void execute() {
		runNow();
		// Blocks the calling thread until the task has finished; send is the non-blocking form.
		awaitCompletion();
	}

	public void increment(String counter, int by) {
		// INSERT OR IGNORE creates the row at 0 only for a new name, so the UPDATE always finds a
		// row: a new counter raised by 2 goes 0 then 2, one at 5 goes to 7. It does not set
		// dataChanged.
		db.execSQL("INSERT OR IGNORE INTO counts (name, value) VALUES (?, 0)", new Object[] {counter});
		db.execSQL("UPDATE counts SET value = value + ? WHERE name = ?", new Object[] {by, counter});
	}

	/** Makes sure the list has a row for the url, so later actions on it find it. */
	public void recordUrl(String url) {
		// Ignores null urls and leaves an existing row untouched, so calling it twice stores one
		// item.
		if (url == null || findItem(url) != null) return;
		addItem(new Item2(url));
	}

	/** The saved item with this url, or null. */
	public Item2 findItem(String url) {
		return url != null ? ItemLoader.load(url, db) : null;
	}

	/**
	 * Stores the item, under the local id of the row with the same url if there is one, else
	 * under a new local id, which it also receives.
	 *
	 * @return its local id
	 */
	public String addItem(Item2 item) {
		String uniqueId = item.getUniqueId();
		// An item without a valid local id reuses the id of the stored row with the same url, or
		// else takes the next number from a counter kept in preferences: a counter at 41 gives
		// "42" and saves 42.
		if (!Item2.isValid(uniqueId)) {
			Item2 existing = findItem(item.getUrl());
			if (existing != null) {
				uniqueId = existing.getUniqueId();
			} else {
				int next = ApiPreferences.uniqueId.get() + 1;
				// Saved before the insert, so a failed insert leaves a gap in the numbering rather
				// than giving the number out again.
				ApiPreferences.uniqueId.set(next);
				uniqueId = String.valueOf(next);
			}
			// Written into the item's own JSON, so the caller's object now carries the id and the
			// stored json column includes it.
			item.toJson().put("unique_id", uniqueId);
		}
		// Fills time_added only when it is missing or 0, so saving an item again keeps its first
		// time; time_updated is always this task's startTime.
		if (item.toJson().path("time_added").asLong(0) == 0) item.toJson().put("time_added", startTime);
		// INSERT OR REPLACE on the unique_id key rewrites the whole row from the item.
		db.execSQL("INSERT OR REPLACE INTO items (unique_id, item_id, given_url, resolved_url, title, status, favorite, time_added, time_updated, offline_text, offline_web, json)"
						+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				new Object[] {uniqueId, item.getItemId(), item.getGivenUrl(), item.getResolvedUrl(), item.getTitle(),
						item.getStatus(), item.isFavorite() ? 1 : 0, item.toJson().path("time_added").asLong(), startTime,
						item.getOfflineStatus(), item.toJson().path("offline_web").asInt(0), item.toJson().toString()});
		// Tags are only added here: a tag dropped from the item stays in item_tags until delete or
		// deleteTag removes it.
		for (String tag : item.getTags()) {
			db.execSQL("INSERT OR IGNORE INTO item_tags (unique_id, tag) VALUES (?, ?)", new Object[] {uniqueId, tag});
		}
		dataChanged = true;
		return uniqueId;
	}

	/**
	 * Stores an item that was added to the list.
	 *
	 * @param notify whether item listeners hear of it after the run
	 */
	public void recordItemAdded(Item2 item, boolean notify) {
		// Saves and restores the flag, so a store with notify false triggers no refresh, while a
		// change already pending from an earlier write still does.
		boolean changed = dataChanged;
		addItem(item);
		if (!notify) dataChanged = changed;
	}

	/** Stores the item's current fields, if it is in the list. */
	public void recordItem(Item2 item, boolean notify) {
		// Skips an item that has neither a valid local id nor a stored row for its url; an item
		// with a valid local id is written even if no row has that id yet.
		if (!item.hasUniqueId() && findItem(item.getUrl()) == null) return;
		boolean changed = dataChanged;
		addItem(item);
		if (!notify) dataChanged = changed;
	}

	/** A result of an add that is not a local id: null, or a negative code such as "-4". */
	protected boolean isError(String result) {
		// For example, "42" is a success, while "-4" and null are errors.
		return result == null || result.startsWith("-");
	}

	/** Called when the url of the item being saved was resolved to another one. */
	protected void onUrlResolved(String url) {
	}

	public void archive(String uniqueId) {
		// Status 1 is Item2.STATUS_ARCHIVED; the item's tags and images stay.
		db.execSQL("UPDATE items SET status = 1, time_updated = ? WHERE unique_id = ?", new Object[] {startTime, uniqueId});
		dataChanged = true;
	}

	public void delete(String uniqueId) {
		// Child rows go first, then the item row; the schema declares no foreign keys, so nothing
		// is deleted with the item on its own.
		db.execSQL("DELETE FROM item_tags WHERE unique_id = ?", new Object[] {uniqueId});
		db.execSQL("DELETE FROM item_images WHERE unique_id = ?", new Object[] {uniqueId});
		db.execSQL("DELETE FROM items WHERE unique_id = ?", new Object[] {uniqueId});
		dataChanged = true;
	}

	/** Gives the item with this local id the tags, and adds them to the user's tags. */
	public void recordTag(java.util.Collection<String> tags, String uniqueId) {
		// A null collection changes nothing and leaves dataChanged unset; an empty one still marks
		// a change.
		if (tags == null) return;
		for (String tag : tags) {
			db.execSQL("INSERT OR IGNORE INTO item_tags (unique_id, tag) VALUES (?, ?)", new Object[] {uniqueId, tag});
			db.execSQL("INSERT OR IGNORE INTO tags (tag) VALUES (?)", new Object[] {tag});
		}
		dataChanged = true;
	}

	/** Every tag of the user, in alphabetical order. */
	protected java.util.List<String> queryTags() {
		java.util.List<String> tags = new java.util.ArrayList<>();
		// UNION merges both tables and drops duplicates, so a tag held only by items, or only in
		// tags, appears once.
		android.database.Cursor c = db.rawQuery("SELECT tag FROM tags UNION SELECT tag FROM item_tags ORDER BY tag", null);
		try {
			while (c.moveToNext()) tags.add(c.getString(0));
		} finally {
			c.close();
		}
		return tags;
	}

	public void deleteTag(String tag) {
		// Removes the tag from every item as well as from the user's tag list.
		db.execSQL("DELETE FROM item_tags WHERE tag = ?", new Object[] {tag});
		db.execSQL("DELETE FROM tags WHERE tag = ?", new Object[] {tag});
		dataChanged = true;
	}

	public void recordFavorite(boolean favorite, String uniqueId) {
		db.execSQL("UPDATE items SET favorite = ?, time_updated = ? WHERE unique_id = ?",
				new Object[] {favorite ? 1 : 0, startTime, uniqueId});
		dataChanged = true;
	}

	/** Makes sure the offline cache's file with this key is listed. */
	public void ensureAsset(String key) {
		// OR IGNORE keeps the time of a key that is already listed; updateAsset relies on this and
		// then sets the time itself.
		db.execSQL("INSERT OR IGNORE INTO assets (key, time_updated) VALUES (?, ?)", new Object[] {key, startTime});
	}

	/** Records when the file with this key was last written. */
	public void updateAsset(String key, long timestamp) {
		ensureAsset(key);
		db.execSQL("UPDATE assets SET time_updated = ? WHERE key = ?", new Object[] {timestamp, key});
	}

	/** The user (an item or a profile) no longer needs the file with this key. */
	public void removeAssetUser(String key, com.garlelio.sdk.offline.cache.ProfileImageOptions user) {
		// Only the link between the key and the user goes; the assets row stays.
		db.execSQL("DELETE FROM assets_users WHERE asset_key = ? AND user = ?", new Object[] {key, user.key});
	}

	/** The user no longer needs any file. */
	public void removeUser(com.garlelio.sdk.offline.cache.ProfileImageOptions user) {
		db.execSQL("DELETE FROM assets_users WHERE user = ?", new Object[] {user.key});
	}

	/** Adds the highlight to the stored item. */
	public void recordAnnotation(String uniqueId, Annotation annotation) {
		// Loads the item by local id, changes its annotations array, and writes the whole item
		// back through addItem, which also sets dataChanged; an unknown id does nothing.
		Item2 item = ItemLoader.load(uniqueId, 1, db);
		if (item == null) return;
		item.addAnnotation(annotation);
		addItem(item);
	}

	public void deleteAnnotation(String uniqueId, Annotation annotation) {
		Item2 item = ItemLoader.load(uniqueId, 1, db);
		if (item == null) return;
		item.deleteAnnotation(annotation);
		addItem(item);
	}

	/** Marks every item as not downloaded. */
	protected void resetOfflineState() {
		// Touches every row but does not set dataChanged, so this call alone refreshes no
		// listeners.
		db.execSQL("UPDATE items SET offline_text = ?, offline_web = ?", new Object[] {0, 0});
	}

	protected void notifyItemsChanged() {
		ItemChangeNotifier.refresh();
	}
	/** Stores the post as it is now (for example with a like applied), replacing the stored copy. */
	public void recordPost(com.garlelio.sdk.api.SocialPost post) {
		if (post == null) return;
		// REPLACE on post_id keeps exactly one stored copy per post.
		db.execSQL("INSERT OR REPLACE INTO posts (post_id, json) VALUES (?, ?)",
				new Object[] {post.getPostId(), post.toJson().toString()});
		dataChanged = true;
	}

	/** Records the share's new status for the item it shared, when the share did not add the item anew. */
	public void recordShareAdded(com.garlelio.sdk.item.SharedItem2 share, Item2 item) {
		if (share == null) return;
		// The share row points at the item's local id only when the item has a valid one;
		// otherwise unique_id is stored as NULL.
		String uniqueId = item != null && item.hasUniqueId() ? item.getUniqueId() : null;
		db.execSQL("INSERT OR REPLACE INTO shares (share_id, unique_id, friend_id, status, time_updated) VALUES (?, ?, ?, ?, ?)",
				new Object[] {share.getShareId(), uniqueId, share.getFriendId(), share.getStatus(), startTime});
		// recordItem writes the item only if it is already known; dataChanged is set below in
		// either case.
		if (item != null) recordItem(item, true);
		dataChanged = true;
	}
}
