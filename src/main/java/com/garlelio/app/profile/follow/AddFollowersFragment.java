/*
 * Hosts a pager of follow-suggestion pages, each page a FollowSuggestionsFragment view built by
 * SuggestionTypes, with an icon-only tab per page. onActivityCreated builds the adapter, links the
 * TabLayout and ViewPager with a listener on each side so either one follows the other, and tracks
 * an analytics event with the selected page's analyticsName whenever a page is selected. The
 * starting tab comes from the "start" argument that newInstance stores.
 */
package com.garlelio.app.profile.follow;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.owen.AgainPro.R;
import com.garlelio.sdk.analytics.events.Analytics;
import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.sdk.util.BaseFragment;
import com.garlelio.sdk.util.view.ToolbarUtil;
import com.garlelio.util.android.view.BasePagerAdapter;
import com.garlelio.util.android.view.ThemedImageView;

import java.util.ArrayList;

public class AddFollowersFragment extends BaseFragment {
	
	/**
	 * Opens on the first tab, index 0.
	 */
	public static AddFollowersFragment newDefaultInstance() {
		return newInstance(0);
	}
	
	/**
	 * The "start" key written here is read back in onActivityCreated.
	 */
	public static AddFollowersFragment newInstance(int startTab) {
		AddFollowersFragment f = new AddFollowersFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("start", startTab);
		f.setArguments(bundle);
		return f;
	}

	private String sourceId;
	
	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_add_followers, parent, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// sourceId is set before TabsAdapter is built because its constructor copies sourceId into
		// the one UiSource that all pages share.
		sourceId = null;
		ToolbarUtil.setupToolbar(this);
		
		ViewPager pager = (ViewPager) findViewInRoot(R.id.toolbared_content);
		final TabsAdapter adapter = new TabsAdapter();
		pager.setAdapter(adapter);
		
		TabLayout tabs = (TabLayout) findViewInRoot(R.id.tabs);
		// Tabs are added in adapter order, so tab i shows the icon of page i; the cast holds
		// because pages stores only FollowSuggestionsFragment instances.
		for (int i = 0; i < adapter.getCount(); i++) {
			ThemedImageView imageView = new ThemedImageView(getContext());
			imageView.setDrawableColor(R.color.icon_tab);
			imageView.setImageResourceTinted(((FollowSuggestionsFragment) adapter.pages.get(i)).getType().iconRes);
			tabs.addTab(tabs.newTab().setCustomView(imageView));
		}
		tabs.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(pager));
		pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));

		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				Analytics.track(
						((FollowSuggestionsFragment) adapter.pages.get(position)).getType().analyticsName, sourceId);
			}
		});
		
		// A pager already on page 0 fires no onPageSelected, so that first view is tracked
		// directly; for any other start, setCurrentItem changes the page and the listener above
		// tracks it.
		int start = getArguments().getInt("start");
		if (start == 0) {
			Analytics.track(
					((FollowSuggestionsFragment) adapter.pages.get(pager.getCurrentItem())).getType().analyticsName,
					sourceId);
		} else {
			pager.setCurrentItem(start);
		}
	}
	
	/**
	 * The order of adds sets the tab order and the meaning of "start": 0 pocket, 1 contacts, 2
	 * twitter, 3 facebook.
	 */
	private class TabsAdapter extends BasePagerAdapter {
		
		private final ArrayList<FollowSuggestionsFragment> pages = new ArrayList<>();
		
		private TabsAdapter() {
			ActivityHost activity = getPocketActivity();
			FollowSuggestionsFragment.UiSource source = new FollowSuggestionsFragment.UiSource(sourceId);
			pages.add(SuggestionTypes.pocketType(activity, source));

			pages.add(SuggestionTypes.contactsType(activity, source));

			pages.add(SuggestionTypes.twitterType(activity, source));

			pages.add(SuggestionTypes.facebookType(activity, source));
		}

		/**
		 * Each page is itself a view, so it is returned as the item view as is.
		 */
		@Override
		public View getItemView(int position, ViewGroup parent) {
			return pages.get(position);
		}
		
		@Override
		public int getCount() {
			return pages.size();
		}
		
	}
	
	@Override
	public String getFragmentTitle() {
		return "follow_people";
	}
	
}
