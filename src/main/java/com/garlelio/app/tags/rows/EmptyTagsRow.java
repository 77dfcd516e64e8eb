/*
 * Tracks two flags, whether the loaded tag list is empty and whether filter text is present. It
 * shows its inflated placeholder view only while the list is empty and no text is typed.
 */
package com.garlelio.app.tags.rows;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.owen.AgainPro.R;

import java.util.ArrayList;

/**
 * Row shown when the user has no tags and no filter text has been entered.
 */
public class EmptyTagsRow extends TagRow {

	private final View emptyView;
	/**
	 * Both flags start false, and visibility is recomputed only from setFilter and onTagsLoaded.
	 */
	private boolean listEmpty;
	private boolean hasText;

	public EmptyTagsRow(TagRowHost host, Listener listener, ListView tagListView) {
		super(host, listener, tagListView.getContext());

		emptyView = LayoutInflater.from(getContext()).inflate(R.layout.view_add_tags_empty, tagListView, false);
	}
	
	@Override
	public View getView() {
		return emptyView;
	}

	@Override
	public void bind(Callback callback) {
		callback.onBound();
	}

	@Override
	public void onTagSelected(String tag) {}

	@Override
	public ListAdapter getAdapter() {
		return null;
	}

	@Override
	public void setFilter(CharSequence currentText) {
		hasText = !TextUtils.isEmpty(currentText);
		updateVisibility();
	}

	@Override
	public void onTagAdded(String tag) {}

	private void updateVisibility() {
		// E.g. no tags and an empty filter shows the row; typing any character hides it.
		setVisible(listEmpty && !hasText);
	}

	@Override
	public void startObserving() {}
	
	@Override
	protected void onTagsLoaded(ArrayList<String> currentTags) {
		this.listEmpty = currentTags.isEmpty();
		updateVisibility();
	}

}
