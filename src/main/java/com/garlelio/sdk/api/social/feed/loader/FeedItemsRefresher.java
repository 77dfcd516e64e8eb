/*
 * Watches a list of feed items for item change notifications. When one of them changes, or a
 * refresh is signalled, it resolves the whole list again on a background task and hands the new
 * list to a callback. start and stop bound the watching. At most one load task is current, held in
 * loadTask, and each reload replaces it.
 */
package com.garlelio.sdk.api.social.feed.loader;

import com.garlelio.sdk.api.FeedItem;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.item.ItemChangeNotifier;
import com.garlelio.sdk.item.ItemListener;
import com.garlelio.util.android.task.BackgroundTask;

import java.util.List;

public class FeedItemsRefresher implements ItemListener {

	private List<FeedItem> items;
	private LoadTask loadTask;
	private ResultCallback callback;
	private final FeedItemResolver resolver = new FeedItemResolver();

	/**
	 * Starts watching the given feed items for changes, reporting refreshed versions to the callback.
	 */
	public void start(List<FeedItem> feedItems, ResultCallback callback) {
		items = feedItems;
		this.callback = callback;
		ItemChangeNotifier.addListener(this);
		// A load already in progress would report items from the previous list, so it is restarted
		// with the new one; otherwise nothing loads until a change arrives.
		if (loadTask != null)
			reload();
	}

	public void stop() {
		items = null;
		callback = null;
		ItemChangeNotifier.removeListener(this);
	}

	private boolean canUpdate() {
		return items != null && !items.isEmpty() && callback != null;
	}

	@Override
	public void onRefresh() {
		if (!canUpdate()) return;

		// on refresh, reload
		reload();
	}

	@Override
	public void onItemChanged(Item2 changedItem) {
		if (!canUpdate()) return;
		if (containsItem(changedItem)) {
			reload();
		}
	}

	@Override
	public void onItemsChanged(List<Item2> changedItems) {
		if (!canUpdate()) return;

		// One matching item is enough, so the loop returns after the first reload.
		for (Item2 item : changedItems) {
			if (containsItem(item)) {
				reload();
				return;
			}
		}
	}

	private void reload() {
		if (loadTask != null) {
			// Cancelling plus the identity check in onFinished means only the newest task reports.
			loadTask.cancel();
			loadTask = new LoadTask(items);
			loadTask.execute();
		} else {
			loadTask = new LoadTask(items);
			loadTask.execute();
		}
	}

	private boolean containsItem(Item2 item) {
		if (items == null) return false;
		for (FeedItem i : items) {
			if (Item2.areSame(i.getItem(), item)) return true;
		}
		return false;
	}

	public interface ResultCallback {
		void onResult(List<FeedItem> items);
	}

	private class LoadTask extends BackgroundTask {
		private final List<FeedItem> items;
		private List<FeedItem> result;
		private boolean loaded;
		private boolean needsReload;

		private LoadTask(List<FeedItem> items) {
			this.items = items;
		}

		@Override
		protected void doInBackground() throws Exception {
			result = resolver.resolveAll(items);
			loaded = true;
		}

		@Override
		protected void onFinished(boolean completed, Throwable t) {
			// A task replaced by a later reload returns here without reporting. loadTask is
			// cleared before the callback, so a start called from within the callback does not
			// begin another load.
			if (loadTask != this) return;
			loadTask = null;

			if (loaded && callback != null) {
				callback.onResult(result);
			}

			if (needsReload) reload();
		}
	}
}
