/*
 * Builds and shows a popup menu of actions for a feed entry. The items added depend on the item's
 * rating, whether the entry carries a feed item, a post, or impression info, and whether the item
 * is a favorite. A single click listener maps each numeric item id to a SponsoredFeedActions call,
 * passing the feed item when there is one and the plain item otherwise. Before showing the menu,
 * anchor-parent scrolling may be turned off through reflection.
 */
package com.garlelio.sdk2.view.model.v2.feedItem;

import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;

import org.joor.Reflect;
import org.joor.ReflectException;

import com.owen.AgainPro.R;
import com.garlelio.sdk2.analytics.context.ActionContextProvider;
import com.garlelio.sdk2.api.generated.enums.Rating;
import com.garlelio.sdk2.api.generated.thing.ActionContext;
import com.garlelio.sdk2.api.helper.FeedEntry;
import com.garlelio.sdk2.view.SponsoredFeedActions;
import com.garlelio.util.android.AndroidVersion;
import com.garlelio.util.android.view.ThemedImageView;

public class FeedItemMenuView extends FrameLayout implements ActionContextProvider {

	@BindView(R.id.button)
	ThemedImageView mButton;

	public static void showFeedItemMenu(
			View view,
			FeedEntry entry,
			SponsoredFeedActions actions) {
		final PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
		Menu menu = popupMenu.getMenu();

		// position for adding items to the popup, this increments as we progressively add items
		int count = 0;

		// For example, status ZERO with a null favorite and no feed item yields ids 2, 3, 4, 5, 7,
		// 8 and 9 at orders 0 through 6.
		boolean isInActionable = entry.item.status == Rating.ZERO
				|| entry.item.status == Rating.ONE;

		if (isInActionable) {
			if (entry.item.status == Rating.ZERO) {
				menu.add(0, 2, count++, R.string.lb_tooltip_archive);
			} else {
				menu.add(0, 1, count++, R.string.lb_tooltip_readd);
			}
			menu.add(0, 3, count++, R.string.lb_tooltip_delete);
			menu.add(0, 4, count++, R.string.lb_tooltip_add_tags);
			// The favorite flag is a nullable Boolean; null is treated as not a favorite, and the
			// null check avoids unboxing a null value.
			if (entry.item.favorite != null && entry.item.favorite) {
				menu.add(0, 6, count++, R.string.lb_tooltip_unfavorite);
			} else {
				menu.add(0, 5, count++, R.string.lb_tooltip_favorite);
			}
		} else {
			if (entry.feedItem != null) {
				menu.add(0, 10, count++, R.string.ac_see_fewer);
				menu.add(0, 11, count++, R.string.feed_menu_report);
			}
		}

		// Recommend is offered unless the entry's feed item has a post.
		if (entry.feedItem == null || entry.feedItem.post == null) {
			menu.add(0, 7, count++, R.string.ac_recommend);
		}
		menu.add(0, 8, count++, R.string.mu_send_to_friend);
		menu.add(0, 9, count++, R.string.ac_share);

		// Sponsored options appear only for feed items that carry impression info.
		if (entry.feedItem != null && entry.feedItem.impressionInfo != null) {
			menu.add(0, 12, count++, R.string.feed_menu_about_sponsored);
			menu.add(0, 13, count++, R.string.feed_menu_hide_sponsored);
		}

		// Each handled id returns true to consume the click; any other id falls through to false.
		popupMenu.setOnMenuItemClickListener((item) -> {
			switch (item.getItemId()) {
				case 1: {
					if (entry.feedItem != null) {
						actions.save(entry.feedItem, view);
					} else {
						actions.readd(entry.item, view);
					}
					return true;
				}
				case 2: {
					actions.save(entry.item, view);
					return true;
				}
				case 3: {
					actions.archive(entry.item, view);
					return true;
				}
				case 4: {
					actions.editTags(entry.item, view);
					return true;
				}
				case 5: {
					actions.favorite(entry.item, view);
					return true;
				}
				case 6: {
					actions.unfavorite(entry.item, view);
					return true;
				}
				case 7: {
					if (entry.feedItem != null) {
						actions.recommendFeedItem(entry.feedItem, view);
					} else {
						actions.recommend(entry.item, view);
					}
					return true;
				}
				case 8: {
					if (entry.feedItem != null) {
						actions.sendFeedItemToFriend(entry.feedItem, view);
					} else {
						actions.sendToFriend(entry.item, view);
					}
					return true;
				}
				case 9: {
					if (entry.feedItem != null) {
						actions.share(entry.feedItem, view);
					} else {
						actions.share(entry.item, view);
					}
					return true;
				}
				case 10: {
					// Ids 10 to 13 are added only when the feed item is non-null, so these cases
					// can pass it without a check.
					actions.dismiss(entry.feedItem, view);
					return true;
				}
				case 11: {
					actions.report(entry.feedItem, view);
					return true;
				}
				case 12: {
					actions.showAboutSponsored(entry.feedItem, view);
					return true;
				}
				case 13: {
					actions.hideSponsored(entry.feedItem, view);
					return true;
				}
			}
			return false;
		});

		// Done before show so the setting is already in place when the popup opens.
		disableScrollingAnchorParent(popupMenu);
		popupMenu.show();
	}

	/**
	 * Turns off scrolling of the anchor's parent by reaching into the popup's internals through reflection.
	 */
	private static void disableScrollingAnchorParent(PopupMenu menu) {
		if (AndroidVersion.hasPopupScrollIssue()) {
			try {
				// If any field or method in this chain is absent, the ReflectException is
				// swallowed and the menu still shows with default scrolling.
				Reflect.on(menu)
						.field("mPopup")
						.call("getPopup")
						.field("mPopup")
						.field("mPopup")
						.call("setAllowScrollingAnchorParent", false);
			} catch (ReflectException ignore) {
			}
		}
	}

	protected FeedItemMenuView() {
		super(null);
	}

	@Override
	public ActionContext getActionContext() {
		// Returns a newly built context in which this class sets no fields.
		return new ActionContext.Builder().build();
	}

}
