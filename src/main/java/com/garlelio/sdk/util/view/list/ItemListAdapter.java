package com.garlelio.sdk.util.view.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garlelio.util.android.ViewMargins;

import java.util.ArrayList;

/**
 * Represents a simple list of views. ViewTypes are not supported.
 */
public class ItemListAdapter extends RecyclerView.Adapter {

	/**
	 * Static and counting down from -1, so every ViewItem across all instances gets its own
	 * negative id.
	 */
	private static int nextId = -1;

	private final ArrayList<ViewItem> items = new ArrayList<>();
	/**
	 * Positions, counts and ids are all read from visibleItems. It is rebuilt from items in their
	 * order whenever anything changes.
	 */
	private final ArrayList<ViewItem> visibleItems = new ArrayList<>();

	/**
	 * @param view The View to add.
	 * @param bottom True to place the item at the bottom of the list, false to place it before any existing views.
	 * @return The item. Should be retained if you later want to remove it.
	 */
	public ViewItem addItem(View view, boolean bottom) {
		ViewItem item = new ViewItem(view);
		// On an empty list, adding at the front and at the end give the same result.
		if (bottom || items.isEmpty()) items.add(item);
		else items.add(0, item);
		updateVisible();
		return item;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ContainerViewHolder(parent.getContext());
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		((ContainerViewHolder) holder).setContent(visibleItems.get(position).view);
	}

	@Override
	public int getItemCount() {
		return visibleItems.size();
	}

	@Override
	public long getItemId(int position) {
		return visibleItems.get(position).id;
	}

	/**
	 * Every change to items or to visibility must end here, so the count and positions match what
	 * RecyclerView is notified about.
	 */
	protected void updateVisible() {
		visibleItems.clear();
		for (ViewItem item : items) {
			if (item.isVisible()) {
				visibleItems.add(item);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		// All items appear as the same type. For now, this is an internal only view list. No view types.
		return -1;
	}


	private class ContainerViewHolder extends RecyclerView.ViewHolder {

		private final ViewGroup container;

		protected ContainerViewHolder(Context context) {
			// Each holder is an empty FrameLayout. The item's own view is moved into it at bind
			// time.
			super(new FrameLayout(context));
			container = (ViewGroup) itemView;

			container.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		public void setContent(View view) {
			ViewMargins.removeFromParent(view);
			// A holder shows one view at a time, so the previous content is dropped first.
			container.removeAllViews();
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			container.addView(view);
		}
	}


	public class ViewItem {

		private boolean visible = true;

		private final View view;
		private final int id;

		protected ViewItem(View view) {
			this.view = view;
			this.id = nextId--;
		}

		public boolean isVisible() {
			return visible;
		}

		public void setVisible(boolean visible) {
			// Setting the same value again causes no refresh.
			if (this.visible == visible) return;
			this.visible = visible;

			// Only refresh when this item is managed by this adapter.
			if (!items.contains(this)) return;
			updateVisible();
		}

		/**
		 * Returns false when the item was already removed. In that case nothing is notified.
		 */
		public boolean remove() {
			if (items.remove(this)) {
				updateVisible();
				return true;
			}
			return false;
		}

	}

}
