/*
 * Runs a four-page walkthrough of suggestion pages in a swipe-locked pager, moved only by the Back
 * and Next/Finish buttons and the back key. maxReachedPosition records the farthest page advanced
 * from, and it decides both when to prompt before skipping and which page Next opens. Passing the
 * last page sets finished and fades in the completion view, whose button dismisses the fragment.
 * Tearing the fragment down refreshes the social feed.
 */
package com.garlelio.app.profile.follow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.owen.AgainPro.R;
import com.garlelio.sdk.analytics.events.TooltipEvents;
import com.garlelio.sdk.api.social.SocialFeedManager;
import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.sdk.util.BaseFragment;
import com.garlelio.sdk.util.view.RilButton;
import com.garlelio.sdk.util.view.ToolbarUtil;
import com.garlelio.util.android.ViewMargins;
import com.garlelio.util.android.animation.EaseInterpolators;
import com.garlelio.util.android.view.LockableViewPager;
import com.garlelio.util.android.view.ViewPagerAdapter;

import java.util.ArrayList;

public class FindFollowersWalkthroughFragment extends BaseFragment {

	private LockableViewPager pager;
	private RilButton leftButton;
	private RilButton rightButton;
	private WalkthroughAdapter adapter;
	private int maxReachedPosition;
	private FindFollowersWalkthroughCompleteView completeView;
	private boolean finished;
	private String source; // analytics source for this walkthrough

	public static FindFollowersWalkthroughFragment newInstance() {
		FindFollowersWalkthroughFragment f = new FindFollowersWalkthroughFragment();
		f.setArguments(new Bundle());
		return f;
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_add_followers_walkthrough, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Set before the adapter is built below, because the WalkthroughAdapter constructor reads
		// source.
		source = "upgrade";

		completeView = (FindFollowersWalkthroughCompleteView) findViewInRoot(R.id.complete);
		completeView.setOnCtaButtonClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				dismissFragment();
			}
		});
		completeView.setVisibility(View.GONE);

		leftButton = (RilButton) findViewInRoot(R.id.button_left);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				showPreviousPage();
			}
		});
		rightButton = (RilButton) findViewInRoot(R.id.button_right);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				onNextClicked();
			}
		});

		pager = (LockableViewPager) findViewInRoot(R.id.toolbared_content);
		// With swiping locked, only the buttons and the back key change pages.
		pager.lockSwipe();
		adapter = new WalkthroughAdapter();
		pager.setAdapter(adapter);
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				FollowSuggestionsFragment.SuggestionType type = getPage(position);
				TooltipEvents.openFollowCard(type.analyticsName, source);

				// Back is hidden on page 0, and the last page (index 3 of 4) shows Finish instead
				// of Next.
				ViewMargins.setVisible(position > 0, leftButton);
				if(position >= adapter.getCount() - 1) {
					rightButton.setText(R.string.ac_finish);
				} else {
					rightButton.setText(R.string.ac_next);
				}
				ToolbarUtil.setTitle(FindFollowersWalkthroughFragment.this, type.position);
			}
		});
		// Dispatches a selection of page 0 so that the listener above also runs for the first
		// page.
		pager.dispatchPageSelected(0);
	}

	private FollowSuggestionsFragment.SuggestionType getPage(int position) {
		return adapter.pages.get(position).getType();
	}

	private boolean showPreviousPage() {
		if(pager.getCurrentItem() > 0) {
			pager.setCurrentItem(pager.getCurrentItem() - 1);
			return true;
		} else {
			return false;
		}
	}

	private void onNextClicked() {
		final int position = pager.getCurrentItem();
		final FollowSuggestionsFragment.SuggestionType suggestionType = getPage(position);
		// Prompts only on a page not yet advanced from whose type is unavailable. On first
		// reaching page 1 with maxReachedPosition 0, 1 > 0 holds, while page 0 never prompts. The
		// positive button just closes the dialog, and the negative one skips ahead.
		if(position > maxReachedPosition && !suggestionType.isAvailable()) {
			new AlertDialog.Builder(getContext())
					.setTitle(R.string.find_followers_walkthrough_skip_t)
					.setMessage(R.string.find_followers_walkthrough_skip_m)
					.setPositiveButton(R.string.find_followers_walkthrough_skip_b, null)
					.setNegativeButton(R.string.ac_skip_toolbar, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							advance();
						}
					})
					.show();
		} else {
			advance();
		}
	}

	private void advance() {
		// Next opens the page after the farthest one reached, not the page after the current one.
		// Reaching page 2, going back to 0 and pressing Next keeps the max at 2 and opens page 3.
		// At index 3, the last of 4, Next finishes instead.
		maxReachedPosition = Math.max(maxReachedPosition, pager.getCurrentItem());
		if(maxReachedPosition >= adapter.getCount() - 1) {
			showComplete();
		} else {
			pager.setCurrentItem(maxReachedPosition + 1);
		}
	}

	@Override
	public boolean consumeBackPress() {
		if(finished) {
			return super.consumeBackPress();
		} else {
			if(showPreviousPage()) {
				return true;
			} else {
				return super.consumeBackPress();
			}
		}
	}

	private void showComplete() {
		finished = true;
		// Alpha is zeroed before the view becomes visible, so it fades in over 333 ms instead of
		// appearing fully opaque at once.
		completeView.setAlpha(0f);
		completeView.animate()
				.setInterpolator(EaseInterpolators.EASE_OUT)
				.setDuration(333)
				.alpha(1f);
		completeView.setVisibility(View.VISIBLE);
		completeView.showDelayed(3000);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		SocialFeedManager.refreshFeed();
	}

	@Override
	public String getFragmentTitle() {
		return "follow_people";
	}

	/**
	 * Pages are built once, in a fixed order, and getView returns each page itself, so no page is
	 * recreated per position.
	 */
	private class WalkthroughAdapter extends ViewPagerAdapter {

		private final ArrayList<FollowSuggestionsFragment> pages = new ArrayList<>();

		private WalkthroughAdapter() {
			ActivityHost a = getPocketActivity();
			FollowSuggestionsFragment.UiSource uiSource = new FollowSuggestionsFragment.UiSource(source);
			pages.add(SuggestionTypes.pocketType((Context) a, uiSource));
			pages.add(SuggestionTypes.contactsType(a, uiSource));
			pages.add(SuggestionTypes.twitterType(a, uiSource));
			pages.add(SuggestionTypes.facebookType(a, uiSource));
		}

		@Override
		public View getView(int position, ViewGroup container) {
			return pages.get(position);
		}

		@Override
		public int getCount() {
			return pages.size();
		}
	}

}
