/*
 * Paged list of feed items that keeps its loaded page current. Each setLoaded drops sponsored
 * items for ad-free accounts and restarts a refresher, whose resolved results flow back into
 * setLoaded. Queued report, hide, like, repost, share and delete actions either remove entries or
 * replace them with updated versions. A session listener filters out ads again when the account
 * becomes ad-free. load registers the action listener, and reset removes the listeners and stops
 * the refresher.
 */
package com.garlelio.sdk.api.social.feed.loader;

import com.garlelio.app.App;
import com.garlelio.sdk.api.Api;
import com.garlelio.sdk.api.FeedItem;
import com.garlelio.sdk.api.action.ActionRouter;
import com.garlelio.sdk.api.action.HideFeedItemAction;
import com.garlelio.sdk.api.action.ReportFeedItemAction;
import com.garlelio.sdk.api.social.SocialActions;
import com.garlelio.sdk.user.UserSession;
import com.garlelio.sdk.user.user.UserFeature;
import com.garlelio.sdk.util.paging.DefaultPagedList;
import com.garlelio.sdk.util.paging.PageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FeedListController extends DefaultPagedList<FeedItem> {

	private final FeedItemsRefresher refresher = new FeedItemsRefresher();
	private final ItemsListener itemsListener = new ItemsListener();
	private final ActionListener actionListener = new ActionListener();
	private final AdFreeListener adFreeListener = new AdFreeListener();

	public FeedListController(PageLoader<FeedItem> loader) {
		super(loader);
	}

	@Override
	protected void setLoaded(List<FeedItem> loadedItems, boolean atEnd) {
		// removeAdItems edits the passed list in place, so callers pass a list they own.
		loadedItems = removeAdItems(loadedItems);
		super.setLoaded(loadedItems, atEnd);
		// Refresher results come back through ItemsListener into this method, which starts the
		// refresher again with the resolved list.
		refresher.start(loadedItems, itemsListener);

		UserSession.addSessionListener(adFreeListener);
	}

	@Override
	public void load() {
		super.load();
		Api.getActionQueue().addListener(actionListener, org.apache.commons.lang3.ArrayUtils.addAll(
				new String[] { "report_feed_item" },
				SocialActions.likeActionNames()
		));
	}

	@Override
	public void reset() {
		super.reset();
		refresher.stop();
		Api.getActionQueue().removeListener(actionListener);

		UserSession.removeSessionListener(adFreeListener);
	}

	private List<FeedItem> removeAdItems(List<FeedItem> items) {
		// Sponsored entries are those with a non-null getSpoc; for other accounts the list is
		// returned unchanged.
		if (UserSession.getAccountStatus().hasFeature(UserFeature.AD_FREE)) {
			Iterator<FeedItem> ii = items.iterator();
			while (ii.hasNext()) {
				if (ii.next().getSpoc() != null) {
					ii.remove();
				}
			}
		}
		return items;
	}

	private class ItemsListener implements FeedItemsRefresher.ResultCallback {
		@Override
		public void onResult(List<FeedItem> items) {
			setLoaded(items, isAtEnd());
		}
	}

	private class ActionListener extends ActionRouter.ActionListenerAdapter {
		@Override
		public void onStarted(com.garlelio.sdk.api.action.TrackedAction action) {
			if (action instanceof ReportFeedItemAction) {
				ReportFeedItemAction a = (ReportFeedItemAction) action;

				// remove the entry altogether
				removeItem(a.getFeedItem());

			} else if (action instanceof HideFeedItemAction) {
				HideFeedItemAction a = (HideFeedItemAction) action;

				// remove the entry altogether
				removeItem(a.getFeedItem());

			} else {
				List<FeedItem> items = getItems();
				List<FeedItem> newItems = SocialActions.applyActionToFeed(action, items);
				if (newItems != null) {
					// The copy is edited so that the list returned by getItems stays unchanged
					// until setLoaded.
					items = new ArrayList<>(items);
					int size = items.size();

					// totally replace the affected entries in the feed with their new versions
					for (FeedItem item : newItems) {
						// Entries are matched by feed item id, and only the first match is
						// replaced. A post and a repost of it are separate entries, so both can be
						// updated.
						for (int i = 0; i < size; i++) {
							if (items.get(i).getFeedItemId().equals(item.getFeedItemId())) {
								items.set(i, item);
								break;
							}
						}
					}
					setLoaded(items, isAtEnd());
				}
			}
		}

		private void removeItem(FeedItem feedItem) {
			ArrayList<FeedItem> newItems = new ArrayList<>(getItems());
			Iterator<FeedItem> it = newItems.iterator();
			while (it.hasNext()) {
				FeedItem i = it.next();
				// Every entry with the same feed item id is removed, not just the first.
				if (i.getFeedItemId().equals(feedItem.getFeedItemId())) {
					it.remove();
				}
			}

			setLoaded(newItems, isAtEnd());
		}
	}

	private class AdFreeListener implements UserSession.SessionListener {
		@Override
		public void onSessionChanged() {
			//If ads are removed ensure loaded item list is up-to-date to only show permitted items
			if (UserSession.getAccountStatus().hasFeature(UserFeature.AD_FREE)) {
				// Runs later on the app executor and passes a copy, so the ad filter does not edit
				// the current list in place.
				App.getApp().getExecutor().post(() -> setLoaded(new ArrayList<>(getItems()), isAtEnd()));
			}
		}
	}

}
