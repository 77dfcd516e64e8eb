package com.garlelio.sdk2.view.collection.appearance;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.garlelio.sdk.util.view.list.DataListAdapter;
import com.garlelio.sdk.util.view.list.DataListView;
import com.garlelio.util.android.view.RecyclerViewUtil;

/**
 * A data list that passes window, size, adapter and data-change events on to at most one
 * AppearanceListener at a time; with none set, the events go nowhere.
 */
public abstract class AppearanceList<T> extends DataListView<T> {
	private AppearanceListener appearance;
	private final DataObserver dataObserver = new DataObserver();

	/**
	 * Can be used to help tailor the display of the list to the content, for example special treatment for the first and last item.
	 */
	public interface AppearanceListener {
		/**
		 * Called when this appearance is attached to the list. Any old appearance has been detached at this point.
		 */
		void onListAttached(DataListView list);

		/**
		 * Called after the given view has been attached to the window
		 */
		void onAttached();

		/**
		 * Called after the given view has been detached from the window
		 */
		void onDetached();

		/**
		 * Called when this appearance has been removed from the view, before the new appearance gets attached (if any has been set).
		 */
		void onListDetached(DataListView list);

		/**
		 * Called when the adapter changes. Either adapter may be null.
		 */
		void onAdapterChanged(DataListView list, DataListAdapter oldAdapter, DataListAdapter adapter);

		/**
		 * Called when the data inside the current adapter changes
		 */
		void onDataChanged(DataListView source);

		/**
		 * Called when the view's size has changed.
		 */
		void onSizeChanged2(int w, int h, int oldw, int oldh);
	}

	public AppearanceList(Context context) {
		super(context);
	}

	public AppearanceList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AppearanceList(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs);
	}

	/**
	 * @param appearance an appearance to set up this list, or null to remove it
	 */
	public void setAppearance(AppearanceListener appearance) {
		// port over the visibility position
		int visibilityPosition = RecyclerViewUtil.getFirstVisiblePosition(getRecyclerView().getLayoutManager());

		// detach old appearance, this is now set to null so that any detach callbacks being fired by the following code do not call on the old appearance
		AppearanceListener oldAppearance = this.appearance;
		// Cleared before onListDetached and before the teardown below, so callbacks fired during
		// the teardown reach neither the old nor the new appearance.
		this.appearance = null;
		if (oldAppearance != null) {
			oldAppearance.onListDetached(this);
		}

		// detach all the views
		RecyclerView rv = getRecyclerView();
		// detach the layout manager so the children are laid out again
		rv.setLayoutManager(null);
		// reset the adapter so all the views are re-created and re-bound
		RecyclerView.Adapter adapter = rv.getAdapter();
		// Setting the adapter to null and back makes RecyclerView drop and rebind every view, so
		// nothing laid out for the old appearance survives.
		rv.setAdapter(null);
		rv.setAdapter(adapter);

		// set the new appearance
		this.appearance = appearance;
		// With a null appearance the list is left without a layout manager, because it was cleared
		// above.
		if (appearance != null) {
			appearance.onListAttached(this);
			rv.scrollToPosition(visibilityPosition);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (appearance != null) {
			appearance.onAttached();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (appearance != null) {
			appearance.onDetached();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (appearance != null) {
			appearance.onSizeChanged2(w, h, oldw, oldh);
		}
	}

	@Override
	public void setDataAdapter(DataListAdapter<T> adapter) {
		// The observer moves from the old adapter to the new one, so only the current adapter's
		// changes reach onDataChanged.
		DataListAdapter<T> old = getDataAdapter();
		if (old != null) {
			old.unregisterAdapterDataObserver(dataObserver);
		}

		super.setDataAdapter(adapter);
		if (adapter != null) {
			adapter.registerAdapterDataObserver(dataObserver);
		}

		if (appearance != null) {
			// The appearance gets both adapters, so it can undo its setup on the old one.
			appearance.onAdapterChanged(this, old, adapter);
		}
	}

	/**
	 * Only the whole-data onChanged is forwarded; range notifications are not overridden and never
	 * reach the appearance.
	 */
	private class DataObserver extends RecyclerView.AdapterDataObserver {
		@Override
		public void onChanged() {
			super.onChanged();
			if (appearance != null) {
				appearance.onDataChanged(AppearanceList.this);
			}
		}
	}
}
