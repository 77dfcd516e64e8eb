package com.garlelio.sdk.item.adapter;

import android.os.Handler;
import android.os.Looper;

import com.garlelio.sdk.db.DbThread;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.item.ItemChangeNotifier;
import com.garlelio.sdk.item.ItemList;
import com.garlelio.sdk.item.ItemListener;
import com.garlelio.sdk.item.ItemLoader;
import com.garlelio.sdk.item.ItemText;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.util.ErrorReport;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The items of the list that a query selects, read from the local database a page at a time, off
 * the main thread. It reloads when the query or the stored items change.
 */
public class ItemAdapter {

	public static final int PAGE_SIZE = 30;

	/**
	 * One thread shared by all adapters, so page loads run one at a time in the order they were
	 * asked for.
	 */
	private static final ExecutorService loader = Executors.newSingleThreadExecutor(r -> new Thread(r, "ItemAdapter"));

	private final ItemAdapterListener listener;
	private final ItemQuery query = ItemQuery.Factory.create();
	private final List<Item2> items = new ArrayList<>();
	private final Handler main = new Handler(Looper.getMainLooper());

	/** Held here because the notifier only keeps weak references. */
	private final ItemListener itemListener = new ItemListener() {
		@Override
		public void onItemChanged(Item2 item) {
			invalidate();
		}

		@Override
		public void onItemsChanged(List<Item2> changed) {
			invalidate();
		}

		@Override
		public void onRefresh() {
			invalidate();
		}
	};

	private boolean enabled = true;
	private boolean itemsVisible = true;
	private boolean complete;
	private boolean loading;
	private ErrorReport error;
	/** Changes on each new load and on release, so results of older loads are dropped. */
	private int generation;

	/**
	 * @param viewType how the list shows its items; the items loaded are the same for every type
	 */
	public ItemAdapter(ItemAdapterListener listener, int viewType) {
		this.listener = listener;
		// The listener hears of the query change before the reload starts.
		query.addOnChangeListener(q -> {
			listener.onQueryChanged(this, q);
			invalidate();
		});
		// Paired with the removal in release.
		ItemChangeNotifier.addListener(itemListener);
	}

	/** The list's order comes from this pref. */
	public void setSortPreference(ApiPreferences.IntPref pref) {
		if (pref != null) query.edit().setSort(pref.get()).commit();
	}

	public ItemQuery getQuery() {
		return query;
	}

	/** Loads the first page again. */
	public void load() {
		// Bumped first, so a page still loading for the old query is dropped when it returns.
		generation++;
		items.clear();
		complete = false;
		error = null;
		listener.onLoadStarted(this);
		loadPage(0, false);
	}

	public void loadMore() {
		// Ignored while a page is loading or once none is left.
		if (complete || loading) return;
		listener.onLoadMoreStarted(this);
		loadPage(items.size(), true);
	}

	private void loadPage(final int offset, final boolean more) {
		// Cleared on the main thread, and only by the result of the current generation.
		loading = true;
		// Captured so the result can tell whether a newer load or release came after it.
		final int run = generation;
		ItemQuery.Selection s = query.getSelection();
		// One more than a page tells whether another page follows.
		final ItemQuery.Selection page = new ItemQuery.Selection(s.where, s.args, s.orderBy, offset, PAGE_SIZE + 1);
		loader.execute(() -> {
			ItemList result = null;
			Throwable failure = null;
			try {
				result = ItemLoader.load(page, DbThread.getDatabase());
			} catch (Throwable t) {
				// Any failure is caught on the loader thread and reported on the main thread.
				failure = t;
			}
			final ItemList loaded = result;
			final Throwable failed = failure;
			main.post(() -> {
				// Results of a replaced or released load change nothing.
				if (run != generation) return;
				loading = false;
				if (failed != null) {
					error = new ErrorReport(failed, -1);
					if (more) {
						listener.onLoadMoreError(this, false, error);
					} else {
						listener.onLoadError(this, false, error);
					}
					return;
				}
				// Position of the first new item, reported to the listener for a further page.
				int start = items.size();
				// Keeps at most PAGE_SIZE; the extra row only shows more exist. 31 rows add 30 and
				// leave complete false; 30 or fewer set it true.
				for (int i = 0; i < loaded.size() && i < PAGE_SIZE; i++) items.add(loaded.get(i));
				complete = loaded.size() <= PAGE_SIZE;
				if (more) {
					listener.onItemsLoaded(this, start);
				} else {
					listener.onLoaded(this);
				}
				listener.onCountChanged(this, getCount());
			});
		});
	}

	/** The stored items changed: loads the list again, unless it is turned off. */
	public void invalidate() {
		// While disabled, changes are dropped, not queued; turning it on again does not reload.
		if (!enabled) return;
		listener.onChanged();
		load();
	}

	/** Stops listening; the adapter is not used after this. */
	public void release() {
		// Bumped so a page still loading is ignored after release.
		generation++;
		ItemChangeNotifier.removeListener(itemListener);
		listener.onReset(this);
	}

	/** While off, changes to the stored items are not followed. */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/** Hidden items are counted as none, without dropping them. */
	public void setItemsVisible(boolean visible) {
		if (itemsVisible == visible) return;
		// The items stay loaded; only the reported count changes.
		itemsVisible = visible;
		listener.onCountChanged(this, getCount());
	}

	public int getCount() {
		return itemsVisible ? items.size() : 0;
	}

	public Item2 get(int position) {
		return items.get(position);
	}

	/** Search text of the item; the local list has none, so null. */
	public ItemText getItemText(int position) {
		return null;
	}

	public int indexOf(Item2 item) {
		for (int i = 0; i < items.size(); i++) {
			if (Item2.areSame(items.get(i), item)) return i;
		}
		return -1;
	}

	public void remove(Item2 item) {
		int i = indexOf(item);
		if (i < 0) return;
		items.remove(i);
		// The listener gets the count after removal, 0 while items are hidden.
		listener.onItemChanged(this, item, getCount());
	}

	public String getItemId(Item2 item) {
		return item.getId();
	}

	public boolean isComplete() {
		return complete;
	}

	public boolean hasMore() {
		return !complete;
	}

	public ErrorReport getError() {
		return error;
	}
}
