/*
 * Lists the playlist in a RecyclerView with two header rows: one above the item being listened to
 * and one above the items up next. A ViewHolderRegistry holds a create-and-bind pair for each row
 * type. toItemIndex turns each adapter position into either a playlist index or a header marker,
 * and that result decides both the row type and what gets bound. ListenView replaces the list and
 * current index on each snapshot and supplies the click listener and row actions.
 */
package com.garlelio.app.listen;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.owen.AgainPro.R;
import com.garlelio.app.list.view.cell.ItemRowView;
import com.garlelio.sdk2.api.generated.thing.Item;
import com.garlelio.sdk2.view.ViewActionsFactory;
import com.garlelio.util.android.view.ViewHolderRegistry;

import java.util.ArrayList;
import java.util.List;

public class PlaylistAdapter extends RecyclerView.Adapter {

	/**
	 * The adapter's own copy of the playlist; setPlaylist replaces its contents rather than the
	 * list object.
	 */
	public List<Item> items = new ArrayList<>();

	private final ViewHolderRegistry holders = new ViewHolderRegistry();
	private int itemRowType;
	private int headerType;
	private OnItemClickListener itemListener;
	private ViewActionsFactory rowHelper;
	private int selectedIndex;

	{
		itemRowType = holders.register(parent -> {
			ItemRowView row = new ItemRowView(parent.getContext());
			// Reports the playlist index of the row's item, found with indexOf, so when an item
			// appears twice the first equal entry's index is given.
			row.setOnClickListener(v -> {
				if (itemListener != null) {
					Item item = row.getItem();
					itemListener.onItemClick(row, items.indexOf(item), item);
				}
			});
			return row;
		}, (row, position) -> {
			// Row binding converts the adapter position back to a playlist index, skipping the
			// header rows.
			row.setItem(items.get(toItemIndex(position)));
			row.setListener(rowHelper);
		});

		headerType = holders.register(parent ->
				(TextView) LayoutInflater.from(parent.getContext())
						.inflate(R.layout.view_listen_list_header, parent, false), (row, position) -> {
			// The -1 marker gets the currently listening header, and the -2 marker gets the up
			// next header.
			row.setText(toItemIndex(position) == -1
					? R.string.tts_list_header_currently_listening
					: R.string.tts_list_header_up_next);
		});
	}

	public void setPlaylist(List<Item> items, int index) {
		this.items.clear();
		this.items.addAll(items);
		this.selectedIndex = index;
		notifyDataSetChanged();
	}

	/** Maps an adapter position to a playlist index; -1 and -2 mark the two header rows. */
	private int toItemIndex(int position) {
		// Example: with the current item at index 2 and five items, positions 0 and 1 show items 0
		// and 1, position 2 is the first header, 3 shows item 2, 4 is the up next header, and 5
		// and 6 show items 3 and 4.
		if (selectedIndex >= 0) {
			int current = selectedIndex;
			int upNext = selectedIndex + 2;
			if (position == current) return -1;
			if (position == upNext) return -2;
			if (position > upNext) return position - 2;
			if (position > current) return position - 1;
			return position;
		} else {
			// With no current item, both headers lead and every item follows as up next.
			return position < 2 ? -1 - position : position - 2;
		}
	}

	@Override
	public int getItemViewType(int position) {
		if (toItemIndex(position) < 0) {
			return headerType;
		} else {
			return itemRowType;
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return holders.createViewHolder(viewType, parent);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		holders.bindViewHolder(holder, position);
	}

	@Override
	public int getItemCount() {
		// An empty playlist shows no rows at all, not even headers; otherwise the two headers add
		// two rows.
		return items.isEmpty() ? 0 : items.size() + 2;
	}

	public void setRowDependencies(ViewActionsFactory rowHelper, OnItemClickListener listener) {
		this.rowHelper = rowHelper;
		this.itemListener = listener;
		// Rebinds the shown rows so they pick up the new row helper.
		notifyDataSetChanged();
	}

	public interface OnItemClickListener {
		void onItemClick(View row, int position, Item item);
	}

}
