package com.garlelio.sdk.analytics.batch;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Accepts events to be batched before flushing. Any repeat events (if it matches a key that has
 * already been seen) will be silently discarded.
 */
@Deprecated
public class UniqueQueue<T> implements EventQueue<T> {

	/**
	 * The set is shared with the caller, not copied, so keys added here show up in the caller's
	 * set and clearing it clears theirs.
	 */
	private final Set<String> seenKeys;
	private final List<QueuedItem<T>> items = new ArrayList<>();

	public UniqueQueue(Set<String> seen) {
		this.seenKeys = seen;
	}

	@Override
	public boolean offer(T item, String key, long time, int position) {
		// A repeated key is dropped before queueing, so each key is queued at most once until
		// resetSeen.
		if (!seenKeys.add(key)) { return false; }

		items.add(new QueuedItem<>(item, time, position));
		return true;
	}

	@Override
	public List<QueuedItem<T>> drain() {
		// Returns a copy so the caller gets the batch while this queue starts empty for new
		// offers.
		List<QueuedItem<T>> itemsToFlush = new ArrayList<>();
		itemsToFlush.addAll(items);
		items.clear();
		return itemsToFlush;
	}

	public void resetSeen() {
		seenKeys.clear();
	}

	protected Set<String> getSeenKeys() {
		return seenKeys;
	}
}
