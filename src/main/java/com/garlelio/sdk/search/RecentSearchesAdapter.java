package com.garlelio.sdk.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of recent searches; a tap reports the row's position.
 */
public class RecentSearchesAdapter extends BaseAdapter {

	public interface OnSearchClickListener {
		void onSearchClicked(int position);
	}

	private final Context context;
	private final OnSearchClickListener listener;
	private ArrayList<SearchQuery> searches = new ArrayList<>();

	public RecentSearchesAdapter(Context context, OnSearchClickListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void setSearches(ArrayList<SearchQuery> searches) {
		// A null list becomes an empty one, so getCount and getView never see null. The list given
		// is kept as it is, not copied.
		this.searches = searches != null ? searches : new ArrayList<SearchQuery>();
		notifyDataSetChanged();
	}

	public SearchQuery getSearch(int position) {
		return searches.get(position);
	}

	@Override
	public int getCount() {
		return searches.size();
	}

	@Override
	public Object getItem(int position) {
		return getSearch(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so a row's id changes whenever the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only when it is a TextView; otherwise the platform's one-line
		// row is inflated.
		TextView row = (TextView) (convertView instanceof TextView ? convertView
				: LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
		SearchQuery q = getSearch(position);
		String filter = q.getFilter().getValue();
		// For example, text "cats" with filter value "video" shows "cats (video)". NONE has a null
		// value, so only the text shows.
		row.setText(filter != null ? q.getText() + " (" + filter + ")" : q.getText());
		// The listener is set again on every bind, so a recycled row reports its new position.
		row.setOnClickListener(v -> listener.onSearchClicked(position));
		return row;
	}
}
