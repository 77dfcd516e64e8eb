/*
 * Holds the full tag list and a filtered subset backing a list adapter whose rows are tappable
 * tags. onTagsLoaded fills both lists, runs the filter with no text and completes the pending bind
 * callback. setFilter switches the section labels and re-filters, and selecting or adding a tag
 * re-runs the filter so already-chosen tags drop out. Filtering goes through an Android Filter,
 * which computes matches off the UI thread and publishes them into visibleTags before notifying
 * the adapter.
 */
package com.garlelio.app.tags.rows;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.owen.AgainPro.R;

import java.util.ArrayList;

/**
 * Row that filters the user's tags by the typed text and shows the matches through its list adapter.
 *
 */
public class AutocompleteRow extends TagRow implements View.OnClickListener {

	private final TagAdapter adapter;
	private final Filter tagFilter;
	private final ArrayList<String> allTags = new ArrayList<String>();
	private final ArrayList<String> visibleTags = new ArrayList<String>();
	/**
	 * True while filter text is non-empty; it also keeps the row visible when no tags are loaded.
	 */
	protected boolean autocompleteActive;
	private CharSequence filterText;
	private final TextView[] labels;
	/**
	 * Set by bind and consumed by the first onTagsLoaded.
	 */
	private Callback loadCallback;
	
	public AutocompleteRow(TagRowHost host, Listener listener, Context context, TextView[] labels) {
		super(host, listener, context);

		this.tagFilter = new TagFilter();
		this.adapter = new TagAdapter();
		this.labels = labels;
	}

	@Override
	public View getView() {
		// Rows come from the adapter, so there is no single view.
		return null;
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void bind(Callback callback) {
		this.loadCallback = callback;
	}

	@Override
	protected void onTagsLoaded(ArrayList<String> currentTags) {
		allTags.clear();
		allTags.addAll(currentTags);
		visibleTags.clear();
		visibleTags.addAll(currentTags);
		tagFilter.filter(null);
		// Completing bind waits for the tag list here rather than happening in bind itself.
		loadCallback.onBound();
		loadCallback = null;
		updateVisibility();
	}

	@Override
	public void setFilter(CharSequence currentText) {
		if (TextUtils.isEmpty(currentText)) {
			setLabelMode(false);
		} else {
			setLabelMode(true);
		}
		this.filterText = currentText;
		// Filtering is asynchronous, so visibleTags updates after this call returns;
		// updateVisibility depends only on autocompleteActive and allTags, not on the result.
		tagFilter.filter(currentText);
		updateVisibility();
	}

	private void updateVisibility() {
		setVisible(autocompleteActive || !allTags.isEmpty());
	}

	@Override
	public void onTagSelected(String tag) {
		refreshFilter();
	}

	@Override
	public void onTagAdded(String tag) {
		refreshFilter();
	}

	@Override
	public void onClick(View v) {
		String tag = ((TextView)v).getText().toString();
		getListener().onTagChosen(this, tag);
		// Re-runs the filter, which removes tags the listener reports as current.
		onTagSelected(tag);
	}
	
	private void refreshFilter() {
		tagFilter.filter(filterText); // Re-run the filter so the shown tags are up to date
	}

	private void setLabelMode(boolean textFilterSet) {
		// Labels are rewritten only when the mode flips between all tags and matches.
		if (autocompleteActive == textFilterSet) return;
		autocompleteActive = textFilterSet;
		for (TextView label : labels) {
			label.setText(textFilterSet ? R.string.lb_tags_autocomplete : R.string.lb_all_tags);
		}
	}

	@Override
	public void startObserving() {}
	
	//
	// Tag Autocomplete List Data Filter
	//
	
	private class TagFilter extends Filter {
		
		@Override
		protected FilterResults performFiltering(CharSequence filterString) {
			ArrayList<String> filter = new ArrayList<String>();
			ArrayList<String> proposedTagNames = new ArrayList<String>();
			ArrayList<String> proposedTagNamesExtra = new ArrayList<String>();
			// Works on a copy of allTags, since this runs on a worker thread while allTags may
			// change.
			ArrayList<String> items = new ArrayList<String>(allTags);
			
			if (!TextUtils.isEmpty(filterString)) {
				// Prefix matches come first; from two characters on, tags containing the text
				// elsewhere are appended. E.g. with tags work, homework and art, "w" gives [work]
				// and "wo" gives [work, homework].
				boolean doAllCaseInsensitiveSearch = filterString.length() >= 2;
				for (String tag: items) {
					if (org.apache.commons.lang3.StringUtils.startsWith(tag, filterString)) {
						proposedTagNames.add(tag);
					} else if( doAllCaseInsensitiveSearch) {
						if (org.apache.commons.lang3.StringUtils.contains(tag, filterString)) {
							proposedTagNamesExtra.add(tag);
						}
					}
				}
				filter.addAll(proposedTagNames);
				filter.addAll(proposedTagNamesExtra);
			} else {
				// No filter text, so show all tags
				filter.addAll(allTags);
			}

			// Don't show tags if the tag has already been added.
			filter.removeAll(getListener().getCurrentTags());

			FilterResults results = new FilterResults();
			results.values = filter;
			results.count = filter.size();
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Runs on the UI thread, so visibleTags is only mutated where the adapter reads it.
			ArrayList<String> filtered = (ArrayList<String>) results.values;
			visibleTags.clear();
			visibleTags.addAll(filtered);
			
			adapter.notifyDataSetChanged();
		}

	}

	//
	// Tag Autocomplete List Data Adapter
	//
	
	private class TagAdapter extends BaseAdapter {

		public String getTagAt(int pos) {
			return visibleTags.get(pos);
		}

		@Override
		public int getCount() {
			return visibleTags.size();
		}

		@Override
		public Object getItem(int position) {
			return getTagAt(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView itemLayout;
			if (convertView != null) {
				itemLayout = (TextView) convertView;
			} else {
				itemLayout = (TextView) LayoutInflater.from(getContext())
						.inflate(R.layout.view_add_tags_list_row, parent, false);
				// The click listener is attached once per inflated row; recycled rows keep it and
				// only get new text.
				itemLayout.setOnClickListener(AutocompleteRow.this);
			}
			itemLayout.setText(getTagAt(position));
			return itemLayout;
		}

	}
}
