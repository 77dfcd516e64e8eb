/*
 * Keeps the set of already queued event keys in a QueueStore, so that repeat events stay
 * suppressed across restarts, and clears that set when the stored day stamp no longer matches
 * Day.current(). Each offer first checks staleness, then lets UniqueQueue drop repeats, and writes
 * the key set back only when a new key was accepted. Only the keys go to the store; queued items
 * still live in UniqueQueue's in-memory list until drained.
 */
package com.garlelio.sdk.analytics.batch;

import com.garlelio.app.time.Day;
import com.garlelio.sdk.prefs.ApiPreferences.LongPref;
import com.garlelio.sdk.prefs.ApiPreferences.StringSetPref;

import java.util.HashSet;
import java.util.Set;

/**
 * An EventQueue that persists its list of seen keys durably.
 * The seen keys are reset when the day changes.
 */
@Deprecated
public class PersistentQueue<T>
			extends UniqueQueue<T> {

	/** Provides durable storage for a queue */
	public interface QueueStore {
		public Set<String> getSeenKeys();
		public void setTimestamp(long time);
		public void setSeenKeys(Set<String> seenKeys);
		public long getTimestamp();
	}

	public static class PrefsQueueStore implements QueueStore {

		private final StringSetPref prefs;
		private final LongPref timestampPrefs;

		public PrefsQueueStore(StringSetPref prefs, LongPref timestampPrefs) {
			// Seeds an empty set so that PersistentQueue's constructor hands UniqueQueue a set it
			// can add keys to.
			if (prefs.get() == null) prefs.set(new HashSet<String>());
			this.prefs = prefs;
			this.timestampPrefs = timestampPrefs;
		}

		@Override
		public Set<String> getSeenKeys() {
			return prefs.get();
		}

		@Override
		public void setSeenKeys(Set<String> seenKeys) {
			prefs.set(seenKeys);
		}

		@Override
		public long getTimestamp() { return timestampPrefs.get(); }
		@Override
		public void setTimestamp(long timestamp) { timestampPrefs.set(timestamp); }

	}

	private final QueueStore store;

	public PersistentQueue(QueueStore store) {
		// UniqueQueue keeps the set it is given, so the keys loaded from the store become the
		// starting seen set.
		super(store.getSeenKeys());
		this.store = store;
	}

	@Override
	public boolean offer(T item, String key, long time, int position) {
		resetIfStale();
		boolean added = super.offer(item, key, time, position);
		// A rejected duplicate changed nothing, so it causes no write.
		if (added) persist();
		return added;
	}

	@Override
	public void resetSeen() {
		super.resetSeen();
		// The new day stamp is stored before persisting, so later offers that day skip the reset.
		store.setTimestamp(Day.current());
		persist();
	}

	private void persist() {
		store.setSeenKeys(getSeenKeys());
	}

	private void resetIfStale() {
		if (store.getTimestamp() != Day.current()) {
			resetSeen();
		}
	}

}
