/*
 * Shows the annotation list as an AppearanceList of AnnotationRow. When its RecyclerView is
 * configured, it installs an AnnotationAdapter to draw rows. An AnnotationListEmptyState supplies
 * its user messaging. MyListFragment supplies its rows from outside through setDataAdapter.
 */
package com.garlelio.app.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.garlelio.app.reader.annotation.AnnotationListEmptyState;
import com.garlelio.sdk.util.view.list.DataListAdapter;
import com.garlelio.sdk.util.view.list.DataListView;
import com.garlelio.sdk2.view.collection.appearance.AppearanceList;
import com.garlelio.sdk2.view.collection.queries.mylist.adapter.AnnotationAdapter;

public final class AllAnnotationsView extends AppearanceList<AnnotationRow> {

	public AllAnnotationsView(Context context) {
		super(context);
	}

	public AllAnnotationsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void configureRecyclerView(RecyclerView view) {
		setAppearance(new AnnotationAdapter(getContext()));
	}

	@Override
	protected DataListView.UserMessaging createUserMessaging() {
		return new AnnotationListEmptyState(getContext(), true);
	}

	@Override
	protected DataListAdapter<AnnotationRow> createDataAdapter() {
		return null;
	}
}
