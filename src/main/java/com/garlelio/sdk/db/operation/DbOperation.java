package com.garlelio.sdk.db.operation;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garlelio.sdk.db.DbThread;

/**
 * A read of the database that runs right away on the calling thread.
 */
public abstract class DbOperation {

	private SQLiteDatabase db;

	protected abstract void runOperation() throws Exception;

	/** Runs the operation; an exception it throws is passed on unchecked. */
	public void build() {
		// Taken again on each build. getDatabase returns null before the first build.
		db = DbThread.getDatabase();
		try {
			runOperation();
		} catch (RuntimeException e) {
			// Unchecked exceptions pass unchanged, so callers can catch their own type. Only
			// checked ones are wrapped.
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	protected SQLiteDatabase getDatabase() {
		return db;
	}

	/** Number of queued actions; with asapOnly, only those marked to be sent at once. */
	protected int countActions(boolean asapOnly) {
		Cursor c = db.rawQuery("SELECT COUNT(*) FROM sync_queue" + (asapOnly ? " WHERE send_asap = ?" : ""),
				asapOnly ? new String[] {"1"} : null);
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/** The oldest queued actions first, at most limit of them. */
	protected Cursor queryActions(boolean asapOnly, int limit) {
		String where = asapOnly ? " WHERE send_asap = ?" : "";
		// The order matches the ? marks: the send_asap value first when present, then the limit.
		String[] args = asapOnly ? new String[] {"1", String.valueOf(limit)} : new String[] {String.valueOf(limit)};
		return db.rawQuery("SELECT rowid, action, send_asap FROM sync_queue" + where + " ORDER BY rowid LIMIT ?", args);
	}
}
