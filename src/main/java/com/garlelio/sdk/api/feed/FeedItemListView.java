package com.garlelio.sdk.api.feed;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.owen.AgainPro.R;
import com.garlelio.app.AppMode;
import com.garlelio.sdk.api.FeedItem;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.api.action.UiTrigger;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.tracking.impression.ImpressionTracker;
import com.garlelio.sdk.tracking.impression.ListImpressionTracker;
import com.garlelio.sdk.util.view.list.DataListAdapter;
import com.garlelio.sdk.util.view.list.DataListView;

/**
 * Base class for a list of feed items.
 */
public abstract class FeedItemListView extends DataListView<FeedItem> {

	private FeedItemStyles styles;
	private ImpressionTracker tracker;

	public FeedItemListView(Context context) {
		super(context);
	}

	public FeedItemListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}





///////
// Initialization
///////

	@Override
	protected DataListAdapter<FeedItem> createDataAdapter() {
		return createFeedAdapter(getStyles());
	}

	/**
	 * Created lazily on first use, so every adapter this view creates shares one styles instance.
	 */
	protected FeedItemStyles getStyles() {
		if (styles == null) styles = new FeedItemStyles();
		return styles;
	}

	@Override
	protected void configureRecyclerView(RecyclerView recyclerView) {

		setBackgroundResource(R.drawable.sel_list_bg);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
		// Adds the feed list decoration
		recyclerView.addItemDecoration(new FeedListDecoration());

	}


	/**
	 * Create the adapter that it used to display the feed items in the list
	 */
	protected abstract FeedItemAdapter createFeedAdapter(FeedItemStyles styles);

	@Override
	public void setDataAdapter(DataListAdapter<FeedItem> dataAdapter) {
		// init runs after super so that getDataAdapter already returns the new adapter when the
		// tracker is rebuilt.
		super.setDataAdapter(dataAdapter);
		init();
	}

	/**
	 * Stops any earlier tracker first, so only one tracker ever watches this list. With no
	 * adapter, the tracker stays null.
	 */
	protected void init() {
		if (tracker != null) {
			tracker.stop();
			tracker = null;
		}
		if (AppMode.isInternal()) ApiPreferences.dcfigImpressShow.get();
		if (getDataAdapter() != null) {
			// Impression contexts are built with no trigger.
			tracker = new ListImpressionTracker<>(this, (item, position) -> buildUiContext(null, item, position));
		}
	}



	/**
	 * Stops tracking the impressions of this list, once it is no longer shown.
	 */
	public void release() {
		if (tracker != null) {
			tracker.stop();
			tracker = null;
		}
	}

	/**
	 * Build a UiContext for this feed item
	 */
	protected abstract UiContext buildUiContext(UiTrigger uiTrigger, FeedItem item, int position);


}
