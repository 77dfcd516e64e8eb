/*
 * Holds an in-memory list of SpeechItem entries for speech playback, loaded once from up to 50
 * unarchived items in the preferred sort order. load fetches on a background task, then builds the
 * list on the app executor. Each entry added through insertAt gets an API subscription that swaps
 * in a fresh SpeechItem when its item changes and then notifies the listener. unload drops the
 * list and stops those subscriptions off the calling thread, and navigation finds entries by
 * equality through indexOf.
 */
package com.garlelio.sdk.tts;

import com.garlelio.app.AppContext;
import com.garlelio.sdk.background.task.ItemLoadTask;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.item.ItemList;
import com.garlelio.sdk.item.ItemLoader;
import com.garlelio.sdk.item.adapter.ItemQuery;
import com.garlelio.sdk2.api.legacy.ItemConverter;
import com.garlelio.sdk2.api.value.UrlString;
import com.garlelio.sdk2.api.sync.Subscription;
import com.garlelio.sdk2.api.generated.thing.Item;
import com.garlelio.util.android.task.BackgroundTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Queue-managed playlist
 */
public class PlaylistQueue implements Playlist {

	/**
	 * Null until a load completes or after unload; isLoaded and size treat null as not loaded and
	 * empty.
	 */
	private List<SpeechItem> items;
	private AppContext app;
	/**
	 * Holds one subscription for each entry added through insertAt; unload hands them off and
	 * empties this list.
	 */
	private final List<Subscription> subscriptions = new ArrayList();
	private PlaylistListener listener;

	@Override
	public void setApp(AppContext app) {this.app = app;}

	@Override
	public boolean isLoaded() {
		return items != null;
	}

	@Override
	public void load(final PlaylistCallback callback) {
		if (isLoaded()) {
			callback.onLoaded(this);
			return;
		}

		final ItemQuery query = ItemQuery.Factory.create();
		query.stateFilter().setArchived(false);
		query.options()
				.setSort(ApiPreferences.PLAYLIST_SORT.get())
				.setCount(50)
				.apply();
		final ItemList list = new ItemList();
		new ItemLoadTask() {
			@Override
			protected void doInBackground() throws Exception {
				final ItemList items = ItemLoader.load(query.getSelection(), options, null);
				if (items != null) {
					list.addAll(items);
				}

				// The list is built on the app executor rather than the background thread, and
				// items is assigned before append because insertAt adds to it.
				app.getExecutor().post(() -> {
					final int size = list.size();
					PlaylistQueue.this.items = new ArrayList(size);
					for (int i = 0; i < size; i++) {
						Item item = ItemConverter.toItem(list.get(i));
						append(new SpeechItem(item));
					}

					callback.onLoaded(PlaylistQueue.this);
				});
			}
		}.execute();
	}

	@Override
	public SpeechItem getItem(int index) {
		if (index >= 0 && index < items.size()) {
			return items.get(index);
		}
		return null;
	}

	@Override
	public int size() {
		return items != null ? items.size() : 0;
	}

	@Override
	public void unload() {
		items = null;
		// Copying and clearing first gives the background stop loop its own list, so subscriptions
		// added after this call are not stopped by it.
		final ArrayList<Subscription> subs = new ArrayList<>(subscriptions);
		subscriptions.clear();
		BackgroundTask.execute(() -> {
			for (Subscription subscription : subs) {
				subscription.stop();
			}
		});
	}

	public int indexOfId(String itemId) {
		// Looks up a probe entry built only from the id as its given URL.
		return indexOf(new SpeechItem(new Item.Builder().setGivenUrl(new UrlString(itemId)).build()));
	}

	public int indexOf(SpeechItem item) {
		return items.indexOf(item);
	}

	@Override
	public void insertItem(int index, String itemID) {
		insertAt(index, new SpeechItem(new Item.Builder().setGivenUrl(new UrlString(itemID)).build()));
	}

	private void insertAt(int position, final SpeechItem item) {
		// A position at or past the end appends, which is how append works by passing size().
		if (position >= size()) {
			items.add(item);
		} else {
			items.add(position, item);
		}

		// Replace the entry whenever the underlying item changes
		Subscription subscription = app.getApi().subscribe(item.item, item1 -> {
			// The entry is looked up again by url when the change arrives, since inserts may have
			// shifted its index; an entry that is gone gives -1 and is skipped.
			int index = indexOfId(item.url);
			if (index >= 0) {
				items.set(index, new SpeechItem(item1));
				if (listener!= null) {
					listener.onChanged(this);
				}
			}
		});
		subscriptions.add(subscription);
	}

	private void append(SpeechItem item) {
		insertAt(size(), item);
	}

	@Override
	public SpeechItem previous(SpeechItem current) {
		int index = indexOf(current);
		if (index > 0 && size() != 0) {
			return getItem(index - 1);
		}
		return null;
	}

	@Override
	public SpeechItem next(SpeechItem current) {
		int index = indexOf(current);
		// With 3 items and current at index 2, 2 >= 2 gives null; an unknown current gives -1, so
		// a non-empty list returns its first item, while an empty one gives -1 >= -1 and null.
		if (index >= size() - 1) {
			return null;
		}
		return getItem(index + 1);
	}

	@Override
	public List<SpeechItem> getItems() {
		return items != null ? new ArrayList<>(items) : new ArrayList<>();
	}

	@Override
	public boolean isLast(SpeechItem item) {
		return next(item) == null;
	}

	@Override
	public void setListener(PlaylistListener listener) {
		this.listener = listener;
	}
}
