/*
 * Watches a DataListView's RecyclerView. Each scroll step collects items that are newly on screen
 * into a pending list, and reaching the idle state sends one impression action per pending item. A
 * data change collects and sends at once. Each feed item id is reported at most once per tracker,
 * and stopping sends whatever is pending and detaches the scroll listener.
 */
package com.garlelio.sdk.tracking.impression;

import android.support.v7.widget.RecyclerView;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.garlelio.sdk.api.FeedItem;
import com.garlelio.sdk.api.action.FeedItemImpressionAction;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.util.view.list.DataChangeListener;
import com.garlelio.sdk.util.view.list.DataListAdapter;
import com.garlelio.sdk.util.view.list.DataListView;
import com.garlelio.util.android.view.RecyclerViewUtil;
import com.garlelio.util.java.Range;
import com.garlelio.util.json.JsonComparator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reports each feed item of a list the first time it is seen on screen, with the UiContext its
 * list builds for it. Impressions seen while scrolling are sent once the list comes to rest.
 */
public class ListImpressionTracker<T extends FeedItem> extends ImpressionTracker {

	public interface UiContextBuilder<T> {
		UiContext create(T item, int position);
	}

	private final DataListView<T> list;
	private final UiContextBuilder<T> contexts;
	/**
	 * Ids already collected. An item is never queued again, even if its data reloads.
	 */
	private final Set<String> seen = new HashSet<>();
	private final List<Impression<T>> pending = new ArrayList<>();
	/**
	 * A reused holder for the span of positions the data adapter occupies inside the merge
	 * adapter.
	 */
	private final Range range = new Range();

	private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			collectVisible();
		}

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			if (newState == RecyclerView.SCROLL_STATE_IDLE) flush();
		}
	};

	public ListImpressionTracker(DataListView<T> list, UiContextBuilder<T> contexts) {
		this.list = list;
		this.contexts = contexts;
		list.getRecyclerView().addOnScrollListener(scrollListener);
		list.getMergeAdapter().addChangeListener(new DataChangeListener() {
			@Override
			public void onChanged() {
				if (isStopped()) return;
				collectVisible();
				flush();
			}
		});
	}

	private void collectVisible() {
		RecyclerView recycler = list.getRecyclerView();
		DataListAdapter<T> adapter = list.getDataAdapter();
		if (isStopped() || recycler == null || recycler.getLayoutManager() == null || adapter == null) return;
		int first = RecyclerViewUtil.getFirstVisiblePosition(recycler);
		int last = RecyclerViewUtil.getLastVisiblePosition(recycler);
		if (first < 0 || last < 0) return;
		list.getMergeAdapter().fillRange(range);
		if (range.start < 0 || range.end < 0) return;
		// Only the overlap of the visible positions with the data adapter's span is read. Example:
		// with positions 3 to 9 visible and data at 5 to 20, positions 5 to 9 become data
		// positions 0 to 4.
		for (int pos = Math.max(first, range.start); pos <= Math.min(last, range.end); pos++) {
			int dataPosition = pos - range.start;
			T item = adapter.getItem(dataPosition);
			if (item != null && seen.add(item.getFeedItemId())) {
				// The time is in whole seconds and is taken when the item is first seen, not when
				// it is sent.
				pending.add(new Impression<>(item, dataPosition, System.currentTimeMillis() / 1000));
			}
		}
	}

	private void flush() {
		// One action per impression, each with its own UiContext from the builder.
		for (Impression<T> seen : pending) {
			ArrayNode impressions = JsonComparator.newArray();
			impressions.add(FeedItemImpressionAction.buildImpression(seen.item, seen.position, seen.time));
			new FeedItemImpressionAction(impressions, contexts.create(seen.item, seen.position)).send();
		}
		pending.clear();
	}

	@Override
	protected void onStop() {
		flush();
		// The change listener on the merge adapter stays attached, but it returns early once the
		// tracker has stopped.
		list.getRecyclerView().removeOnScrollListener(scrollListener);
	}

	private static class Impression<T> {
		final T item;
		final int position;
		final long time;

		Impression(T item, int position, long time) {
			this.item = item;
			this.position = position;
			this.time = time;
		}
	}
}
