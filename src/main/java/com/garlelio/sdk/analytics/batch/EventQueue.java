package com.garlelio.sdk.analytics.batch;

import java.util.List;

/**
 * Contract for buffering events until a flush drains them.
 */
@Deprecated
public interface EventQueue<T> {

	/**
	 * Queue an item to be flushed later.
	 * @return true if the item was queued
	 */
	boolean offer(T item, String key, long time, int position);

	/**
	 * Drain all queued items
	 */
	List<QueuedItem<T>> drain();

	/**
	 * Immutable snapshot of one queued event with the time and position recorded when it was
	 * offered.
	 */
	class QueuedItem<T> {
		public final T item;
		public final long timeMillis;
		public final int position;

		public QueuedItem(T item, long timeMillis, int position) {
			this.item = item;
			this.timeMillis = timeMillis;
			this.position = position;
		}
	}
}
