package com.garlelio.sdk.analytics.batch;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.util.java.Clock;
import com.garlelio.util.json.JsonComparator;

import java.util.List;

/**
 * Batches up analytics events and automatically flushes them when the associated activity is paused.
 */
@Deprecated
public class EventFlusher<T> {

	public interface EventSerializer<T> {
		/** @return a key that can be used to uniquely identify an event */
		String keyOf(T item);

		/** Write out the batch. There will always be at least one item. */
		void writeBatch(ArrayNode entries);

		/**
		 * Build an entry from the given event
		 * @param position the position of the item when queued
		 */
		ObjectNode buildEntry(T item, long time, int position);
	}

	private final EventQueue<T> queue;
	private final EventSerializer<T> serializer;
	private final Runnable unregisterCallback;

	public EventFlusher(ActivityHost host, EventSerializer<T> serializer, EventQueue<T> queue) {
		this.serializer = serializer;
		this.queue = queue;

		ActivityHost.ActivityResultListener l = new ActivityHost.ActivityResultListener() {
			@Override
			public void onHostPaused(ActivityHost host) {
				// Pausing the host flushes pending events so they are not held in memory while the
				// activity is in the background.
				flush();
			}
		};

		host.addActivityResultListener(l);
		// Holds the listener so stop() can remove exactly this listener from the host.
		unregisterCallback = new Runnable() {
			@Override
			public void run() {
				host.removeActivityResultListener(l);
			}
		};
	}

	public void offer(T item, int position) {
		long time = System.currentTimeMillis();
		// The result is ignored, so a duplicate key is silently dropped here.
		queue.offer(item, serializer.keyOf(item), time, position);
	}

	public void flush() {
		List<EventQueue.QueuedItem<T>> items = queue.drain();

		// Returning here keeps writeBatch's promise of at least one item.
		if (items.isEmpty()) return;

		// Each event goes out in its own one-entry batch rather than one batch for all of them.
		for (EventQueue.QueuedItem<T> item: items) {
			ArrayNode entries = JsonComparator.newArray();
			// Time is converted from milliseconds to seconds before building the entry.
			entries.add(serializer.buildEntry(item.item, Clock.toSeconds(item.timeMillis), item.position));
			serializer.writeBatch(entries);
		}
	}

	/** Unregister the callbacks */
	public void stop() {
		unregisterCallback.run();
	}
}
