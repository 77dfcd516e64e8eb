/*
 * Shows the search screen before there are results: a progress circle until recent searches load,
 * then either the recent-search list or an empty message. The list merges a tip row, a header row
 * and the recent searches adapter. The tip and message text depend on whether the account has the
 * search feature. An inner listener receives recent-search loads, session changes and row clicks,
 * and passes clicks to the selection listener. setListenersActive(true) must be called to get
 * data, and setListenersActive(false) to unregister.
 */
package com.garlelio.app.list.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.owen.AgainPro.R;
import com.garlelio.app.App;
import com.garlelio.sdk.search.RecentSearches;
import com.garlelio.sdk.search.RecentSearchesAdapter;
import com.garlelio.sdk.search.SearchQuery;
import com.garlelio.sdk.user.UserSession;
import com.garlelio.sdk.user.user.UserFeature;
import com.garlelio.util.android.drawable.ColorDivider;
import com.garlelio.util.android.view.RainbowProgressCircleView;
import com.garlelio.util.android.view.ResizeDetectRelativeLayout;

import java.util.ArrayList;

/**
 * Handles the empty state of search AND the screen that shows recent searches before someone starts
 * typing.
 */
public class EmptySearchView extends ResizeDetectRelativeLayout {
	
	private OnSearchSelectedListener selectionListener;
	
	/**
	 * Starts true so the progress circle shows until the first onRecentSearchesLoaded; nothing
	 * sets it back to true.
	 */
	private boolean loading = true;

	private TextView tipView;
	
	private ListView recentList;
	private TextView messageText;
	private RainbowProgressCircleView progressView;
	private SearchListener listener;

	private ViewGroup emptyGroup;
	private com.commonsware.cwac.merge.MergeAdapter adapter;
	private RecentSearchesAdapter searchResults;
	private View paddingView;

	public EmptySearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(false);
	}
	/**
	 * isBlank picks the centered layout with a background; the XML constructor always uses the
	 * padded one.
	 */
	public EmptySearchView(Context context, boolean isBlank) {
		super(context);
		initViews(isBlank);
	}
	
	/**
	 * Creates the listener and adapters before inflating so the list setup below can use them,
	 * then wires the views and runs a first updateViews, which shows the progress circle.
	 */
	public void initViews(boolean isBlank) {
		
		listener = new SearchListener();
		adapter = new com.commonsware.cwac.merge.MergeAdapter();
		searchResults = new RecentSearchesAdapter(getContext(), listener);
		
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.view_empty_search, this, true);
		
		paddingView = findViewById(R.id.paddingView);
		emptyGroup = (ViewGroup) findViewById(R.id.empty_group);
		messageText = (TextView) findViewById(R.id.text_message);
		recentList = (ListView) findViewById(R.id.recent_searches);
		progressView = (RainbowProgressCircleView) findViewById(R.id.progress);
		
		// The blank variant centers the empty group and the progress circle in this layout and
		// gives the group a background; otherwise the padding view is shown.
		if ( isBlank ) {
			emptyGroup.setBackgroundResource(R.drawable.sel_recent_searches_bg);
			RelativeLayout.LayoutParams layoutParams = (LayoutParams) emptyGroup.getLayoutParams();
			layoutParams.addRule(CENTER_IN_PARENT);
			emptyGroup.setLayoutParams(layoutParams);
			layoutParams = (LayoutParams) progressView.getLayoutParams();
			layoutParams.addRule(CENTER_IN_PARENT);
			progressView.setLayoutParams(layoutParams);
		} else {
			paddingView.setVisibility(android.view.View.VISIBLE);
		}

		recentList.setCacheColorHint(0);
		recentList.setVerticalFadingEdgeEnabled(false);
		recentList.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		Drawable divider = new ColorDivider(getContext(), R.color.divider_recent_searches);
		// The divider takes the list's current drawable state so it draws in the same state as the
		// list.
		divider.setState(recentList.getDrawableState());
		recentList.setDivider(divider);
		recentList.setDividerHeight(1);

		// Rows appear in the order added: tip, header, then the recent searches.
		tipView = (TextView) inflater.inflate(R.layout.view_empty_search_tip, recentList, false);
		adapter.addView(tipView);
		final View header = inflater.inflate(R.layout.recentsearches_header_view, recentList, false);
		adapter.addView(header);
		adapter.addAdapter(searchResults);
		recentList.setAdapter(adapter);
		
		updateViews();
		
	}
	
	/**
	 * Activating also requests the current recent searches, and their arrival ends loading.
	 * Deactivating removes both registrations, so calls should be paired to avoid leaving this
	 * view registered.
	 */
	public void setListenersActive(boolean active) {
		if ( active ) {
			RecentSearches.addListener(listener);
			RecentSearches.requestRecent(listener);
			UserSession.addSessionListener(listener);
		} else {
			RecentSearches.removeListener(listener);
			UserSession.removeSessionListener(listener);
		}
	}
	
	public void setSelectionListener(OnSearchSelectedListener listener) {
		selectionListener = listener;
	}
	
	/**
	 * Recomputes which of the progress circle, list and empty group is visible; exactly one is
	 * visible afterwards.
	 */
	private void updateViews() {
		if (UserSession.getAccountStatus().hasFeature(UserFeature.SEARCH)) {
            messageText.setText(R.string.lb_try_searching);
            tipView.setText(R.string.lb_try_searching);
		} else {
			messageText.setText(R.string.lb_search_by);
			tipView.setText(R.string.lb_search_by);
		}
		
		if ( loading ) {
			progressView.setVisibility(android.view.View.VISIBLE);
			recentList.setVisibility(android.view.View.GONE);
			emptyGroup.setVisibility(android.view.View.GONE);
		} else {
			progressView.setVisibility(android.view.View.GONE);
			// The list needs at least one recent search and the search feature; otherwise the
			// empty group with its message is shown.
			if ( searchResults.getCount() > 0 && UserSession.getAccountStatus().hasFeature(UserFeature.SEARCH)) {
				adapter.setActive(tipView, searchResults.getCount() < 3); // the tip is only shown while there are fewer than 3 recent searches
				recentList.setVisibility(android.view.View.VISIBLE);
				emptyGroup.setVisibility(android.view.View.GONE);
			} else {
				recentList.setVisibility(android.view.View.GONE);
				emptyGroup.setVisibility(android.view.View.VISIBLE);
			}
		}
	}
	
	private class SearchListener implements RecentSearches.Listener, RecentSearchesAdapter.OnSearchClickListener, UserSession.SessionListener {
		
		@Override
		public void onRecentSearchesLoaded(ArrayList<SearchQuery> result) {
			searchResults.setSearches(result);
			loading = false;
			updateViews();
		}

		@Override
		public void onSessionChanged() {
			// The refresh is posted to the app executor rather than run inside the session
			// callback.
			App.from(getContext()).getExecutor().post(EmptySearchView.this::updateViews);
		}
		
		@Override
		public void onSearchClicked(int position) {
			// position indexes into the recent searches adapter; when no selection listener is
			// set, the click is ignored.
			SearchQuery query = searchResults.getSearch(position);
			if ( selectionListener != null ) {
				selectionListener.onItemSelected(query);
			}
		}
	}
	
	
	/**
	 * A listener to be notified when the user selects an item from this view.
	 */
	public interface OnSearchSelectedListener {
		 public void onItemSelected(SearchQuery item);
	}

}
