/*
 * Carries out a notification action the user clicked, remembers it as handled, and reports it for
 * tracking. Handled state is only an in-memory set keyed by notification id and action name, so it
 * lasts only as long as this handler. The action is chosen by its name: the two follow names send
 * a follow request for the given user id, and share_added loads the item by URL and sends a
 * share-added action for the matching share.
 */
package com.garlelio.sdk.api.notification;

import android.content.Context;

import com.garlelio.sdk.api.action.FollowUserAction;
import com.garlelio.sdk.api.action.ShareAddedAction;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.db.task.ItemFetcher;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.item.SharedItem2;

import java.util.HashSet;
import java.util.Set;

public class NotificationActionHandler {

	// Keys of notification actions that have been performed
	private final Set<String> handledKeys = new HashSet<>();

	protected NotificationActionHandler() {}

	/**
	 * Perform the action for a certain notification action item that has been clicked
	 */
	public void handleAction(Context context, PktNotification pktNotification, int index, NotificationList notificationList, PktNotification.DisplayLoc displayLoc) {
		// The index must point at an existing action of this notification.
		PktNotification.Action action = pktNotification.getActions().get(index);
		// The key is recorded first, so isHandled already reports true while the list update and
		// the action below run.
		handledKeys.add(actionKey(pktNotification, action));
		// Every entry with this notification's id is swapped for a copy with this action disabled.
		// NotificationList keeps this local edit from clearing the unsynced flag.
		notificationList.replaceNotification(pktNotification, pktNotification.toBuilder().disableAction(index).build());
		performAction(context, pktNotification, action);
		pktNotification.getHelper().trackAction(displayLoc, action);
	}

	/**
	 * Check if the action has been handled in this session
	 */
	public boolean isHandled(PktNotification notification, PktNotification.Action action) {
		return handledKeys.contains(actionKey(notification, action));
	}

	private String actionKey(PktNotification notification, PktNotification.Action action) {
		// For example, id "n1" and action "follow" give the key "n1.follow".
		return notification.getUserNotificationId() + "." + action.getActionName();
	}

	private void performAction(Context context, PktNotification notification, PktNotification.Action action) {
		// Unknown action names do nothing here, but handleAction has still marked them handled and
		// will still track them.
		switch (action.getActionName()) {
			case "follow":
			case "follow_user":
				String uid = action.getDataString("uid");
				new FollowUserAction(true, uid, null).send();
				break;
			case "share_added":
				String url = action.getDataString("given_url");
				int shareId = action.getDataInt("share_id");
				ItemFetcher.loadByUrl(url, new ItemFetcher.ItemCallback() {
					@Override
					public void onItemLoaded(Item2 item) {
						// If the item or the share cannot be found, the callback returns without
						// sending anything.
						if (item == null) {
							return;
						}
						SharedItem2 di = item.getSharedItem(shareId);
						if (di == null) {
							return;
						}
						new ShareAddedAction(di, item, (UiContext) null).send();
					}
				});
				break;
		}
	}

}
