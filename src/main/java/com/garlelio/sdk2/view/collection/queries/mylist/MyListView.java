/*
 * Shows a read-only item query's results in a recycler list whose appearance setViewType swaps
 * between a list adapter and a grid adapter. The constructor wires a QueryAdapter into the data
 * list adapter before the first setViewType. It also replaces the empty-view handler with one that
 * builds its message from a copy of the query and passes errors to the handler it replaced.
 * BulkEditing holds the selection-mode flag and a listener that owns the selected ids, and every
 * selection change rebinds all cells. release and setAdapterEnabled switch the QueryAdapter off
 * and on.
 */
package com.garlelio.sdk2.view.collection.queries.mylist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.garlelio.app.list.view.common.CellAssets;
import com.garlelio.app.list.view.common.EmptyListMessages;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.api.action.UiTrigger;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.item.ItemText;
import com.garlelio.sdk.item.adapter.ItemQuery;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.util.ErrorReport;
import com.garlelio.sdk.util.view.list.DataListAdapter;
import com.garlelio.sdk.util.view.list.DataListView;
import com.garlelio.sdk2.view.collection.adapter.CollectionAdapter;
import com.garlelio.sdk2.view.collection.appearance.AppearanceList;
import com.garlelio.sdk2.view.collection.queries.mylist.adapter.MyListAdapter;
import com.garlelio.sdk2.view.collection.queries.mylist.adapter.MyListGridAdapter;
import com.garlelio.util.android.DensityUtils;
import com.garlelio.util.android.view.EmptyListLayout;

/**
 * The user's saves matching a query, in the given sort, as a list (view type 0) or a grid (1),
 * with bulk selection of items.
 */
public class MyListView extends AppearanceList<Object> implements UiContext.UiContextProvider {

	public static final int VIEW_TYPE_LIST = 0;
	public static final int VIEW_TYPE_GRID = 1;

	private final ItemQuery.ReadOnlyItemQuery query;
	private final QueryAdapter data;
	private final BulkEditing bulkEditing = new BulkEditing();
	/**
	 * Starts at -1 so the constructor's first setViewType with 0 or 1 is not skipped by the
	 * equality check.
	 */
	private int viewType = -1;

	public MyListView(Context context, ItemQuery.ReadOnlyItemQuery query, ApiPreferences.IntPref sortPreference, int viewType) {
		super(context);
		this.query = query;
		this.data = new QueryAdapter(query, sortPreference, viewType);
		// The data adapter goes in before setViewType installs the first appearance.
		setDataAdapter(new DataListAdapter<>(data));
		setViewType(viewType);
		new ItemAnalyticsAdapter(this, this);
		// An empty list says why from its query; a failed load keeps the list's retry.
		EmptyListLayout.EmptyStateHandler errors = getEmptyView().getEmptyStateHandler();
		getEmptyView().setEmptyStateHandler(new EmptyListMessages(context, () -> {
			ItemQuery shown = new ItemQuery();
			// Each call copies the query into a fresh editable ItemQuery, so the message code gets
			// its own copy rather than the read-only query.
			shown.edit().set(query).commit();
			return shown;
		}) {
			@Override
			public void onError(EmptyListLayout.EmptyState state, boolean initialLoadFailed, ErrorReport error) {
				// Errors go to the handler that was read before the replacement was set.
				errors.onError(state, initialLoadFailed, error);
			}
		});
	}

	@Override
	protected void configureRecyclerView(RecyclerView view) {
		// Tells the recycler view that its size can change when the items change.
		view.setHasFixedSize(false);
	}

	@Override
	protected DataListView.UserMessaging createUserMessaging() {
		return new DataListView.DefaultUserMessaging(0, 0);
	}

	/** The data is set once the query is known, after the list view is made. */
	@Override
	protected DataListAdapter<Object> createDataAdapter() {
		return null;
	}

	/** Releases the list's data; a released list shows nothing more. */
	public void release() {
		// Stops listening before disabling the data.
		unregisterListener();
		data.setEnabled(false);
	}

	public void setAdapterEnabled(boolean enabled) {
		data.setEnabled(enabled);
	}

	public int getViewType() {
		return viewType;
	}

	/** Shows the items as a list (0) or a grid (1). */
	public void setViewType(int viewType) {
		// Setting the current type again does nothing, so the appearance is not rebuilt.
		if (viewType == this.viewType) return;
		this.viewType = viewType;
		CollectionAdapter appearance;
		if (viewType == VIEW_TYPE_GRID) {
			// Screen width in dp, truncated: 1080 px at density 3.0 gives 360 dp; the grid gets it
			// together with a 160 dp cell size converted to pixels.
			int widthDp = (int) (getResources().getDisplayMetrics().widthPixels / getResources().getDisplayMetrics().density);
			appearance = new MyListGridAdapter(getContext(), widthDp, DensityUtils.dpToPx(160));
		} else {
			// Every value other than 1 lands here, not only 0.
			appearance = new MyListAdapter(getContext());
		}
		setAppearance(appearance);
	}

	public int getItemCount() {
		DataListAdapter<Object> adapter = getDataAdapter();
		// Zero before a data adapter is set.
		return adapter != null ? adapter.getItemCount() : 0;
	}

	public ItemText getItemText(int position) {
		return data.getItemText(position);
	}

	public BulkEditing getBulkEditing() {
		return bulkEditing;
	}

	public UiContext createUiContext(UiTrigger trigger, Item2 item) {
		// Built from the trigger alone; the item is not part of it.
		return UiContext.from(trigger);
	}

	@Override
	public UiContext getUiContext() {
		// The context for this view as a whole, always with the feed-item trigger.
		return UiContext.from(UiTrigger.FEED_ITEM);
	}

	/**
	 * Selection of items for editing several at once. The listener keeps which items are
	 * selected; this only passes the taps on while selection mode is on.
	 */
	public class BulkEditing {
		private boolean selectionMode;
		private CellAssets.SelectionListener listener;

		public boolean isBulkEditing() {
			return selectionMode;
		}

		public void setSelectionMode(boolean enabled) {
			if (selectionMode == enabled) return;
			selectionMode = enabled;
			DataListAdapter<Object> adapter = getDataAdapter();
			// Rebinds every cell so each can show or hide its selection state.
			if (adapter != null) adapter.notifyDataSetChanged();
		}

		public void setSelectionListener(CellAssets.SelectionListener listener) {
			this.listener = listener;
		}

		public boolean isBulkSelected(Item2 item, int position) {
			// Selection is read from the listener by the item's id from the query adapter; outside
			// selection mode every item reads as unselected.
			return selectionMode && listener != null && item != null && listener.isItemSelected(data.getItemId(item));
		}

		public void setBulkSelected(Item2 item, boolean selected) {
			// The adapter is notified even when there is no listener or item, so the cells are
			// rebound either way.
			if (listener != null && item != null) listener.onItemTapped(data.getItemId(item), item, selected);
			DataListAdapter<Object> adapter = getDataAdapter();
			if (adapter != null) adapter.notifyDataSetChanged();
		}

		public void toggleSelection(Item2 item) {
			if (item == null) return;
			// With no listener the item counts as unselected, so the call asks to select it.
			setBulkSelected(item, !(listener != null && listener.isItemSelected(data.getItemId(item))));
		}

		public ItemQuery.ReadOnlyItemQuery getQuery2() {
			return query;
		}

		public UiContext createUiContext(UiTrigger trigger, Item2 item) {
			return MyListView.this.createUiContext(trigger, item);
		}
	}
}
