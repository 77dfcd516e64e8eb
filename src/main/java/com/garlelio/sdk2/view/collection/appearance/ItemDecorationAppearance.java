package com.garlelio.sdk2.view.collection.appearance;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.garlelio.sdk.util.view.list.DataListAdapter;
import com.garlelio.sdk.util.view.list.DataListView;
import com.garlelio.sdk.util.view.list.LoadingFooter;

/**
 * Uses an {@link android.support.v7.widget.RecyclerView.ItemDecoration} to draw
 */
public abstract class ItemDecorationAppearance implements DataListAdapter.ViewModeler, AppearanceList.AppearanceListener {
	private DataListView list;
	private final RecyclerView.ItemDecoration decorator = new DecorationDrawer();
	private boolean attached;
	private RecyclerView.LayoutManager layoutManager;
	/**
	 * True once the current layoutManager has been applied to a list. A different manager resets
	 * it, so the manager is applied again.
	 */
	private boolean layoutManagerSet;

	@Override
	public void onListAttached(DataListView list) {
		this.list = list;
		this.list.getRecyclerView().addItemDecoration(decorator);
		updateLayoutManager();
		// Treated as an adapter change from null, so the current adapter gets this as its modeler.
		onAdapterChanged(list, null, list.getDataAdapter());

		if (ViewCompat.isAttachedToWindow(list)) {
			onAttached();
		}
	}

	@Override
	public void onAttached() {
		attached = true;
	}

	@Override
	public void onDetached() {
		attached = false;
	}

	@Override
	public void onListDetached(DataListView list) {
		// Cleared first, so hasList() is false and getDecorator returns null for any decoration
		// pass during the teardown below.
		this.list = null;
		list.getRecyclerView().removeItemDecoration(decorator);
		list.getRecyclerView().setLayoutManager(null);
		// Mirrors onListAttached: the modeler is removed from the adapter that is still set.
		onAdapterChanged(list, list.getDataAdapter(), null);
		onDetached();
	}

	@Override
	public void onAdapterChanged(DataListView source, DataListAdapter oldAdapter, DataListAdapter newAdapter) {
		if (oldAdapter != null) {
			oldAdapter.setModeler((DataListAdapter.ViewModeler) null);
		}

		if (newAdapter != null) {
			newAdapter.setModeler(this);
		}
	}

	@Override
	public void onDataChanged(DataListView source) {
		refresh(0, false);
	}

	@Override
	public void onSizeChanged2(int w, int h, int oldw, int oldh) {
		// A size change passes updateStructure, so the adapter is notified before the redraw. A
		// data change in onDataChanged only redraws.
		refresh(0, true);
	}

	/**
	 * Returns whether this appearance is attached to a list
	 */
	public boolean hasList() {
		return list != null;
	}

	public void setLayoutManager2(RecyclerView.LayoutManager layoutManager) {
		// Compared by reference, so passing the same manager again does not apply it a second
		// time.
		if (layoutManager != this.layoutManager) {
			layoutManagerSet = false;
		}

		this.layoutManager = layoutManager;
		updateLayoutManager();
	}

	/**
	 * Gets the layout manager set by {@link #setLayoutManager2(RecyclerView.LayoutManager)}
	 */
	protected RecyclerView.LayoutManager getLayoutManager2() {
		return layoutManager;
	}

	/**
	 * Gets the data adapter
	 */
	protected DataListAdapter getDataAdapter2() {
		return hasList() ? list.getDataAdapter() : null;
	}

	protected DataListView getList() {
		return list;
	}

	private void updateLayoutManager() {
		// Without a list the manager is only stored; onListAttached applies it later.
		if (!layoutManagerSet && list != null) {
			list.setLayoutManagerWithoutLosingPosition(layoutManager);
			layoutManagerSet = true;
		}
	}

	/**
	 * Redraws the decorations, first notifying the adapter of a change when {@code updateStructure} is set.
	 */
	protected void refresh(int dataPosition, boolean updateStructure) {
		if (updateStructure) {
			if (getDataAdapter2() != null) {
				getDataAdapter2().notifyDataSetChanged();
			}
		}

		if (getList() != null) {
			getList().getRecyclerView().invalidateItemDecorations();
		}
	}

	/**
	 * Returns the view type the modeler gives the data item at this position
	 */
	protected int getViewType(int dataPosition) {
		// Requires an attached list, because list is dereferenced without a check.
		return getItemViewType(list.getDataAdapter().getItem(dataPosition), dataPosition);
	}

	public abstract boolean isDecorationEnabled();

	public abstract ItemDecorator getItemDecorator(int dataPosition, int viewType);

	/**
	 * An {@link RecyclerView.ItemDecoration} that uses a {@link ItemDecorator}
	 * to decide whether to draw for the data item at an adapter position.
	 *
	 * This takes into account the footer.
	 */
	private class DecorationDrawer extends RecyclerView.ItemDecoration {
		@Override
		public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
			super.onDraw(c, parent, state);

			int count = parent.getChildCount();
			for (int i = 0; i < count; i++ ) {
				View child = parent.getChildAt(i);
				// Loading footer rows get no drawing and no offsets. This holds whether the footer
				// is the row itself or the first child of a ViewGroup row.
				if (isHeader(child)) {
					continue;
				}

				int adapterPosition = parent.getChildAdapterPosition(child);
				// Views without an adapter position are skipped.
				if (adapterPosition != parent.NO_POSITION) {
					ItemDecorator decorator = getDecorator(adapterPosition);
					if (decorator != null) {
						decorator.draw(c, parent, state, child, adapterPosition);
					}
				}
			}
		}


		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			super.getItemOffsets(outRect, view, parent, state);
			if (isHeader(view)) {
				return;
			}
			int adapterPosition = parent.getChildAdapterPosition(view);
			if (adapterPosition != parent.NO_POSITION) {
				ItemDecorator decorator = getDecorator(adapterPosition);
				if (decorator != null) {
					decorator.getItemOffsets(outRect, view, parent, state, adapterPosition);
				}
			}
		}

		private boolean isHeader(View view) {
			if (view instanceof LoadingFooter) {
				return true;
			} else if (view instanceof ViewGroup) {
				// Only the first child is checked. An empty ViewGroup gives null, which is not a
				// LoadingFooter, so it counts as a normal row.
				return ((ViewGroup) view).getChildAt(0) instanceof LoadingFooter;
			} else {
				return false;
			}
		}

		/**
		 * Gets the ItemDecorator at the adapter position
		 */
		private ItemDecorator getDecorator(int adapterPosition) {
			if (!hasList()) {
				return null;
			}
			// The merge adapter also holds rows outside the data. A negative data position means
			// the row is not a data item, and it gets no decorator.
			int dataPosition = list.getMergeAdapter().getContentPosition(adapterPosition);
			if (dataPosition >= 0) {
				int viewType = getViewType(dataPosition);
				return getItemDecorator(dataPosition, viewType);
			}

			return null;
		}
	}

	public interface ItemDecorator {
		/**
		 * Similar to {@link RecyclerView.ItemDecoration#onDraw(Canvas, RecyclerView, RecyclerView.State)}
		 */
		void draw(Canvas c, RecyclerView recyclerView, RecyclerView.State s, View child, int position);

		/**
		 * Similar to {@link RecyclerView.ItemDecoration#getItemOffsets(Rect, View, RecyclerView, RecyclerView.State)}
		 */
		void getItemOffsets(Rect outRect, View child, RecyclerView recyclerView, RecyclerView.State s, int position);
	}
}
