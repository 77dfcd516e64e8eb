/*
 * Opens the SQLite database once, on first use, from the app context, and keeps the handle in a
 * static field that every caller shares. Work passed to enqueue runs on a single-thread executor,
 * so queued tasks run one at a time in the order they were submitted. A counter tracks how many
 * tasks have been submitted but have not finished. reset empties every table in one transaction
 * and then raises a generation number; tasks capture that number when they are built and compare
 * it later. userListener ties reset to the user lifecycle's cleanup.
 */
package com.garlelio.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garlelio.app.App;
import com.garlelio.sdk.db.task.DeferrableTask;
import com.garlelio.sdk.user.UserLifecycle;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's item database and the one thread its tasks run on, one after another.
 */
public class DbThread {

	/**
	 * SQLiteOpenHelper opens the database under this file name, so changing it opens a different,
	 * empty database.
	 */
	public static final String NAME = "items.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade, which only reruns the CREATE ... IF NOT
	 * EXISTS statements: new tables and indexes appear, and existing tables keep their columns.
	 */
	public static final int VERSION = 1;

	/** The schema: the item list, its tags, images and offline assets, and the queue of actions to send. */
	static final String[] SCHEMA = {
			"CREATE TABLE IF NOT EXISTS items ("
					+ " unique_id TEXT PRIMARY KEY,"
					+ " item_id TEXT,"
					+ " given_url TEXT,"
					+ " resolved_url TEXT,"
					+ " title TEXT,"
					+ " excerpt TEXT,"
					+ " status INTEGER DEFAULT 0,"
					+ " favorite INTEGER DEFAULT 0,"
					+ " time_added INTEGER DEFAULT 0,"
					+ " time_updated INTEGER DEFAULT 0,"
					+ " offline_text INTEGER DEFAULT 0,"
					+ " offline_web INTEGER DEFAULT 0,"
					+ " json TEXT)",
			"CREATE INDEX IF NOT EXISTS items_given_url ON items (given_url)",
			"CREATE TABLE IF NOT EXISTS item_tags ("
					+ " unique_id TEXT NOT NULL,"
					+ " tag TEXT NOT NULL,"
					+ " PRIMARY KEY (unique_id, tag))",
			"CREATE TABLE IF NOT EXISTS item_images ("
					+ " unique_id TEXT NOT NULL,"
					+ " image_id INTEGER NOT NULL,"
					+ " src TEXT,"
					+ " width INTEGER DEFAULT 0,"
					+ " height INTEGER DEFAULT 0,"
					+ " PRIMARY KEY (unique_id, image_id))",
			"CREATE TABLE IF NOT EXISTS assets ("
					+ " asset_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " key TEXT UNIQUE NOT NULL,"
					+ " bytes INTEGER DEFAULT 0,"
					+ " time_updated INTEGER DEFAULT 0)",
			"CREATE TABLE IF NOT EXISTS assets_users ("
					+ " asset_key TEXT NOT NULL,"
					+ " user TEXT NOT NULL,"
					+ " time_updated INTEGER DEFAULT 0,"
					+ " PRIMARY KEY (asset_key, user))",
			"CREATE TABLE IF NOT EXISTS sync_queue ("
					+ " action TEXT NOT NULL,"
					+ " prelogin INTEGER DEFAULT 0,"
					+ " send_asap INTEGER DEFAULT 0)",
			"CREATE TABLE IF NOT EXISTS tags ("
					+ " tag TEXT PRIMARY KEY)",
			"CREATE TABLE IF NOT EXISTS counts ("
					+ " name TEXT PRIMARY KEY,"
					+ " value INTEGER DEFAULT 0)",
			"CREATE TABLE IF NOT EXISTS friends ("
					+ " local_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " friend_id INTEGER DEFAULT 0,"
					+ " username TEXT,"
					+ " name TEXT,"
					+ " avatar_url TEXT,"
					+ " email TEXT,"
					+ " time_shared INTEGER DEFAULT 0)",
			"CREATE TABLE IF NOT EXISTS posts ("
					+ " post_id INTEGER PRIMARY KEY,"
					+ " json TEXT NOT NULL)",
			"CREATE TABLE IF NOT EXISTS shares ("
					+ " share_id INTEGER PRIMARY KEY,"
					+ " unique_id TEXT,"
					+ " friend_id INTEGER DEFAULT 0,"
					+ " status INTEGER DEFAULT 0,"
					+ " time_updated INTEGER DEFAULT 0)",
	};

	/**
	 * Opened lazily by getDatabase under the class lock, and not closed in this class.
	 */
	private static SQLiteDatabase database;
	/**
	 * Raised only after a reset has committed its deletes, so a task that compares it sees a
	 * change only once the tables are empty.
	 */
	private static final AtomicInteger generation = new AtomicInteger();
	/**
	 * A single thread named "db", so tasks passed to enqueue never overlap and run in submission
	 * order.
	 */
	private static final ExecutorService thread = Executors.newSingleThreadExecutor(r -> new Thread(r, "db"));
	/**
	 * Counts tasks that are still queued as well as the one that is running.
	 */
	private static final AtomicInteger pending = new AtomicInteger();

	/**
	 * Creates every SCHEMA table on first open and reruns the same statements when the version
	 * changes.
	 */
	private static class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			super(context, NAME, null, VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			for (String sql : SCHEMA) db.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Every statement uses IF NOT EXISTS, so on an existing database this only adds
			// missing tables and indexes and never drops or alters anything.
			onCreate(db);
		}
	}

	/**
	 * Synchronized so two threads can't both see null and open two handles; the first call opens
	 * the file, or creates it, through Helper.
	 */
	public static synchronized SQLiteDatabase getDatabase() {
		if (database == null) {
			database = new Helper(App.getApp().getContext()).getWritableDatabase();
		}
		return database;
	}

	/** Runs the task on the database thread, after those queued before it. */
	public static void enqueue(final DeferrableTask task) {
		// Raised before the task is handed to the executor, so getPendingCount never reads less
		// than the work already submitted.
		pending.incrementAndGet();
		thread.execute(() -> {
			try {
				task.run();
			} finally {
				// In a finally block, so a task that throws still lowers the count; the exception
				// itself is not caught here.
				pending.decrementAndGet();
			}
		});
	}

	/**
	 * Deletes everything stored for the user: items, their tags, images and assets, and the
	 * actions not sent yet. Tasks created before it see {@link #getGeneration()} change.
	 */
	public static void reset() {
		// Runs on the calling thread rather than through enqueue; the transaction makes the eleven
		// deletes all-or-nothing.
		SQLiteDatabase db = getDatabase();
		db.beginTransaction();
		try {
			// Must list every table in SCHEMA: a table added there is not cleared unless it is
			// also added here.
			for (String table : new String[] {"items", "item_tags", "item_images", "assets", "assets_users", "sync_queue", "tags", "counts", "friends", "posts", "shares"}) {
				db.delete(table, null, null);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		// Skipped if a delete throws, because the exception leaves the method first; the
		// generation changes only after a committed wipe.
		generation.incrementAndGet();
	}

	/** Changes each time the database is reset. */
	public static int getGeneration() {
		return generation.get();
	}

	/** Clears the database when the user signs out. */
	public static UserLifecycle userListener() {
		return new UserLifecycle() {
			@Override
			public void cleanup() {
				// Clears every table on the thread that calls cleanup.
				reset();
			}
		};
	}

	/** Tasks queued or running. */
	public static int getPendingCount() {
		return pending.get();
	}
}
