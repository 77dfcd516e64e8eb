package com.garlelio.sdk.api.social;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk.api.Api;
import com.garlelio.sdk.api.action.ActionRouter;
import com.garlelio.sdk.api.social.feed.FollowingFeedAction;
import com.garlelio.sdk.api.social.feed.loader.FeedListController;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.user.UserLifecycle;
import com.garlelio.sdk.user.UserSession;
import com.garlelio.sdk.util.paging.PagedList;

/**
 * A manager of the main social feed for the user. Loads the User appropriate feed, allows it to
 * be controlled, stays fresh by watching for user actions, etc.
 */
public class SocialFeedManager {

	private static FeedListController feed;
	private static ActionSyncListener actionListener;

	private static FeedListController createFeed() {
		return new FeedListController(new FollowingFeedAction());
	}

	public static void init() {

		// create the shared feed manager
		feed = createFeed();
		// Starts flagged so the first refreshIfStale() after init always loads.
		setNeedsRefresh(true);

		// there are several actions that might affect following status or a user feed item, so lets
		// make sure the feed stays fresh by flagging it to reload after
		// following or follow status changes
		actionListener = new ActionSyncListener();
		// Any of these completed actions only flags the feed; the reload happens on the next
		// refreshIfStale().
		Api.getActionQueue().addListener(
				actionListener,
				"follow_all_users",
				"follow_user",
				"unfollow_user",
				"share_post",
				"post_delete"
		);
		// Records the load time once the new feed first reaches LOADED.
		feed.addListener(new StateListener());
	}

	public static FeedListController getFeed() {
		return feed;
	}

	/**
	 * If the feed is flagged for a refresh or hasn't been loaded recently, refreshes
	 */
	public static void refreshIfStale() {
		if (needsRefresh()) refreshFeed();
	}

	private static boolean needsRefresh() {

		// if a model change occurs, like from an action that affects social, then force-reload others next time
		if (ApiPreferences.feedStale.get()) return true;

		// if it's been a while, also do it now
		return !(ApiPreferences.lastFeedRefresh.get() + 1800000L >= System.currentTimeMillis());

	}

	/**
	 * Refreshes the feed if the user is logged in
	 */
	public static void refreshFeed() {
		// Does nothing when logged out or the API is unavailable, so the needs-refresh flag stays
		// set until a later call succeeds.
		if (UserSession.isLoggedIn() && Api.isAvailable(false)) feed.refresh();
	}

	public static UserLifecycle createUserListener() {
		return new UserLifecycle() {
			@Override
			public void start() {
				// Reuses the existing controller and attaches a fresh StateListener, since each
				// listener tracks its own loaded flag.
				feed.reset();
				feed.addListener(new StateListener());
			}

			@Override
			public void finish() {
				// Until cleanup() calls init() again, getFeed() returns null and refreshFeed()
				// would throw.
				feed = null;
			}

			@Override
			public void cleanup() {
				init();
			}
		};
	}

	/**
	 * Stores whether social is enabled.
	 * @param isEnabled		if true, turns social on, if false turns social off
	 */
	public static void setSocialEnabled(boolean isEnabled) {
		ApiPreferences.SOCIAL_ENABLED.set(isEnabled);
	}

	public static void setNeedsRefresh(boolean needsRefresh) {
		ApiPreferences.feedStale.set(needsRefresh);
	}

	/** Records that the user has viewed the feed. */
	public static void onFeedViewed() {
		ApiPreferences.viewedFeed.set(true);
	}

	private static class ActionSyncListener extends ActionRouter.ActionListenerAdapter {
		@Override
		public void onAction(String name, ObjectNode actionOperation) {
			setNeedsRefresh(true);
		}
	}

	/**
	 * Records when the feed finishes loading, so it is not refreshed again until it is stale
	 */
	private static class StateListener implements PagedList.Listener {
		private boolean loaded = false;

		@Override
		public void onChanged() {}

		@Override
		public void onStateChanged(PagedList.State state) {
			switch (state) {
				case INITIAL:
				case INITIAL_ERROR:
				case INITIAL_LOADING:
					loaded = false;
					break;
				// A refresh in progress re-arms the flag so its completion is recorded again.
				case LOADED_REFRESHING:
					loaded = false;
					break;
				case LOADED:
					// Only the transition into LOADED counts; repeated LOADED states while already
					// loaded do not move the refresh time.
					if (!loaded) {
						loaded = true;
						markRefreshed();
					}
					break;
			}
		}

		private void markRefreshed() {
			ApiPreferences.lastFeedRefresh.set(System.currentTimeMillis());
			setNeedsRefresh(false);
		}
	}

}
