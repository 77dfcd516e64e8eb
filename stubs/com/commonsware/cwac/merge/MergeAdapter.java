package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for CWAC MergeAdapter (com.commonsware.cwac:merge, not served by any registry): a
 * ListAdapter that shows its pieces one after another, each piece a ListAdapter or a single view.
 * A piece set inactive is skipped. Views added with addView(View) are not clickable rows.
 */
public class MergeAdapter extends BaseAdapter {

	private final List<Piece> pieces = new ArrayList<>();
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};

	public void addAdapter(ListAdapter adapter) {
		pieces.add(new Piece(adapter, null));
		adapter.registerDataSetObserver(observer);
		notifyDataSetChanged();
	}

	public void addView(View view) {
		addView(view, false);
	}

	public void addView(View view, boolean enabled) {
		pieces.add(new Piece(new ViewAdapter(view, enabled), view));
		notifyDataSetChanged();
	}

	public void setActive(ListAdapter adapter, boolean active) {
		for (Piece piece : pieces) {
			if (piece.adapter == adapter) {
				piece.active = active;
			}
		}
		notifyDataSetChanged();
	}

	public void setActive(View view, boolean active) {
		for (Piece piece : pieces) {
			if (piece.view == view) {
				piece.active = active;
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int count = 0;
		for (Piece piece : pieces) {
			if (piece.active) {
				count += piece.adapter.getCount();
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		int[] at = locate(position);
		return pieces.get(at[0]).adapter.getItem(at[1]);
	}

	@Override
	public long getItemId(int position) {
		int[] at = locate(position);
		return pieces.get(at[0]).adapter.getItemId(at[1]);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] at = locate(position);
		return pieces.get(at[0]).adapter.getView(at[1], convertView, parent);
	}

	/**
	 * Every piece, active or not, keeps its own range of view types, so the count stays the same
	 * while pieces are switched on and off.
	 */
	@Override
	public int getViewTypeCount() {
		int count = 0;
		for (Piece piece : pieces) {
			count += piece.adapter.getViewTypeCount();
		}
		return Math.max(count, 1);
	}

	@Override
	public int getItemViewType(int position) {
		int typeOffset = 0;
		int start = 0;
		for (Piece piece : pieces) {
			if (piece.active) {
				int size = piece.adapter.getCount();
				if (position < start + size) {
					int type = piece.adapter.getItemViewType(position - start);
					return type < 0 ? type : typeOffset + type;
				}
				start += size;
			}
			typeOffset += piece.adapter.getViewTypeCount();
		}
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		int[] at = locate(position);
		return pieces.get(at[0]).adapter.isEnabled(at[1]);
	}

	/**
	 * The index of the piece that shows the given position, and the position within that piece.
	 */
	private int[] locate(int position) {
		int start = 0;
		for (int i = 0; i < pieces.size(); i++) {
			Piece piece = pieces.get(i);
			if (piece.active) {
				int size = piece.adapter.getCount();
				if (position < start + size) {
					return new int[] {i, position - start};
				}
				start += size;
			}
		}
		// A position past the end throws here. CWAC MergeAdapter instead gives null from getItem,
		// -1 from getItemId, null from getView and false from isEnabled.
		throw new IndexOutOfBoundsException("position " + position + " of " + getCount());
	}

	private static class Piece {
		final ListAdapter adapter;
		final View view;
		boolean active = true;

		Piece(ListAdapter adapter, View view) {
			this.adapter = adapter;
			this.view = view;
		}
	}

	private static class ViewAdapter extends BaseAdapter {
		private final View view;
		private final boolean enabled;

		ViewAdapter(View view, boolean enabled) {
			this.view = view;
			this.enabled = enabled;
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return view;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return view;
		}

		@Override
		public int getItemViewType(int position) {
			return IGNORE_ITEM_VIEW_TYPE;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return enabled;
		}

		@Override
		public boolean isEnabled(int position) {
			return enabled;
		}
	}
}
