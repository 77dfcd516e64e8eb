package com.garlelio.sdk.operation.base;

import android.database.Cursor;

import com.garlelio.sdk.db.task.DatabaseTask;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.item.ItemLoader;

/**
 * Work on the local item list that runs on the database thread, in one transaction, while the
 * caller of {@link #execute()} waits for it.
 */
public abstract class BaseOperation extends DatabaseTask {

	protected abstract void perform() throws Exception;

	@Override
	protected void performTask() throws Exception {
		perform();
	}

	@Override
	public void execute() {
		// The caller's thread blocks until the task has run.
		runNow();
		awaitCompletion();
	}

	/**
	 * The saved item of the page with this lookup key (see {@link Item2#lookupKeyForUrl}), or null.
	 */
	protected Item2 findItem(String lookupKey) {
		if (lookupKey == null) return null;
		// Backslashes are escaped first so the later escapes are not doubled. % and _ match
		// literally, so "a_b" becomes "%a\_b%".
		String like = "%" + lookupKey.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
		// LIKE only narrows the rows. The exact key of each url is compared below.
		Cursor c = db.rawQuery("SELECT given_url, resolved_url FROM items"
				+ " WHERE given_url LIKE ? ESCAPE '\\' OR resolved_url LIKE ? ESCAPE '\\'", new String[] {like, like});
		try {
			while (c.moveToNext()) {
				for (int i = 0; i < 2; i++) {
					String url = c.getString(i);
					if (url != null && lookupKey.equals(Item2.lookupKeyForUrl(url))) {
						// The first match wins, and the given url is tried before the resolved
						// one.
						return ItemLoader.load(url, db);
					}
				}
			}
		} finally {
			c.close();
		}
		return null;
	}
}
