/*
 * Bridges the list framework's item appearance to a simpler adapter API: the framework calls
 * createViewHolder, bindViewHolder and getItemDecorator, which forward to the abstract and
 * overridable methods here. Attach and detach callbacks from the list keep a reference to the
 * current list view, and onStart and onStop toggle a start flag. A layout pass with changed
 * metrics refreshes from position 0, and every refresh first calls onScrollTo so subclasses can
 * drop a kept layout before the parent class refreshes.
 */
package com.garlelio.sdk2.view.collection.adapter;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.garlelio.sdk.util.view.list.DataListAdapter;
import com.garlelio.sdk.util.view.list.DataListView;
import com.garlelio.sdk2.view.collection.appearance.ItemDecorationAppearance;

/**
 * An appearance of a list of collection items: it makes and binds their views, lays them out with
 * its layout manager and decorates each one with the decoration it gives for the item.
 */
public abstract class CollectionAdapter extends ItemDecorationAppearance {

	/** Draws around one item and sets its offsets. */
	public interface Decoration extends ItemDecorationAppearance.ItemDecorator {

		void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state, View view, int position);

		@Override
		default void draw(Canvas c, RecyclerView recyclerView, RecyclerView.State s, View child, int position) {
			// Implementers write only onDraw; the inherited draw call is routed to it with the
			// same arguments.
			onDraw(c, recyclerView, s, child, position);
		}
	}

	private DataListView listView;
	private boolean started;

	/** Called when a list shows this adapter's items. */
	public void onAttach(DataListView list) {
		this.listView = list;
	}

	public void onDetach() {
		listView = null;
	}

	@Override
	public void onListAttached(DataListView list) {
		// The parent class is told first, then this adapter's own onAttach; detaching keeps the
		// same order before the reference is cleared.
		super.onListAttached(list);
		onAttach(list);
	}

	@Override
	public void onListDetached(DataListView list) {
		super.onListDetached(list);
		onDetach();
	}

	public void onStart() {
		started = true;
	}

	public void onStop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	/** The list was laid out at the size; metrics flags what changed. */
	public void onLayout(int width, int height, int metrics, int changedMetrics) {
		// Only changedMetrics decides: any nonzero flag refreshes all items from position 0 with a
		// structure update, and the sizes are not looked at.
		if (changedMetrics != 0) refresh(0, true);
	}

	/** The items from the position on are laid out anew; subclasses that keep a layout of them drop it from there. */
	protected void onScrollTo(int position, boolean jumpOnFirstCell) {
	}

	/** The items or the list's size changed, from the data position on. */
	@Override
	protected void refresh(int dataPosition, boolean updateStructure) {
		// Runs before the parent refresh, so a subclass has already dropped its kept layout from
		// that position when the refresh starts.
		onScrollTo(dataPosition, false);
		super.refresh(dataPosition, updateStructure);
	}

	public boolean isAttached() {
		return listView != null;
	}

	public DataListView getListView() {
		return listView;
	}

	/** The list's data items, or null before attach. */
	public Data getData() {
		DataListAdapter adapter = getDataAdapter2();
		// A new wrapper on each call; it reads through to the adapter, so it is no copy of the
		// items.
		return adapter != null ? new Data(adapter) : null;
	}

	/** The items a list shows. */
	public static class Data {
		private final DataListAdapter adapter;

		Data(DataListAdapter adapter) {
			this.adapter = adapter;
		}

		public int size() {
			return adapter.getItemCount();
		}

		public Object get(int position) {
			return adapter.getItem(position);
		}

		/** The items changed: their views are bound again. */
		public void notifyChanged() {
			adapter.notifyDataSetChanged();
		}
	}

	protected void configureRecyclerView(RecyclerView.LayoutManager layoutManager) {
		setLayoutManager2(layoutManager);
	}

	protected RecyclerView.LayoutManager getLayoutManager() {
		return getLayoutManager2();
	}

	public abstract boolean isGrid();

	/** The decoration of the item, or null for none. */
	public Decoration getDecoration(int position, int viewType) {
		return null;
	}

	public abstract RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

	public abstract void onBindViewHolder(RecyclerView.ViewHolder holder, Object model, int position);

	@Override
	public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
		return onCreateViewHolder(parent, viewType);
	}

	@Override
	public void bindViewHolder(RecyclerView.ViewHolder holder, Object item, int position) {
		onBindViewHolder(holder, item, position);
	}

	@Override
	public boolean isDecorationEnabled() {
		// Always on; the choice per item is left to getDecoration, which gives null unless a
		// subclass overrides it.
		return true;
	}

	@Override
	public ItemDecorator getItemDecorator(int dataPosition, int viewType) {
		return getDecoration(dataPosition, viewType);
	}
}
