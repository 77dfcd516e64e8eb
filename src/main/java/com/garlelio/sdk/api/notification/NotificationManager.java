/*
 * Owns the notification list, action handler and presenter, and keeps the unread-badge and
 * unsynced flags in preferences. Each list change makes SyncListener pass the device-placed
 * notifications to the presenter and record which ids were delivered and the newest add time. The
 * list's change callback clears the unsynced flag. setBadgeEnabled(true) marks an update as
 * pending and shows the badge, and syncIfNewAvailable then refreshes the list through the UI
 * handler and blocks its caller until loading settles or 15 seconds pass. Badge listeners are
 * called through App.runOnUiThread.
 */
package com.garlelio.sdk.api.notification;

import android.content.Context;

import com.garlelio.app.App;
import com.garlelio.app.AppMode;
import com.garlelio.sdk.debug.EventLog;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.user.UserLifecycle;
import com.garlelio.sdk.util.paging.PagedList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class NotificationManager {

	/**
	 * NotificationList calls this after each load but not after local replacements, so only real
	 * loads clear the unsynced flag.
	 */
	private final NotificationList notificationList = new NotificationList(
			() -> setBadgeEnabled(false)
	);
	private final Set<BadgeListener> listeners = new HashSet<>();
	private final NotificationActionHandler actionHandler = new NotificationActionHandler();
	private final NotificationPresenter presenter = new NotificationPresenter(App.getApp().getContext(), this);

	public NotificationManager() {
		notificationList.addListener(new SyncListener());
	}

	public void addListener(BadgeListener listener) {
		listeners.add(listener);
	}

	public void removeListener(BadgeListener listener) {
		listeners.remove(listener);
	}

	public NotificationList getNotificationList() {
		return notificationList;
	}

	public void handleAction(Context context, PktNotification pktNotification, int index, PktNotification.DisplayLoc displayLoc) {
		actionHandler.handleAction(context, pktNotification, index, notificationList, displayLoc);
	}

	public boolean isHandled(PktNotification notification, PktNotification.Action action) {
		return actionHandler.isHandled(notification, action);
	}

	/**
	 * Volatile, so a value set on one thread is seen by setBadgeVisible running on another.
	 */
	private volatile boolean screenActive;

	/** Set while the notifications screen is open: new notifications then raise no badge, as they are seen. */
	public void setScreenActive(boolean active) {
		screenActive = active;
		if (active) setBadgeVisible(false);
	}

	public boolean isScreenActive() {
		return screenActive;
	}

	public void setBadgeVisible(boolean visible) {
		if (AppMode.isInternal()) {
			EventLog.log("set badge visible " + visible);
		}
		// Only showing is blocked while the screen is open; hiding always gets through.
		if (visible && screenActive) return;

		// Returns early when the stored flag already matches, so listeners hear only real changes.
		if (ApiPreferences.hasUnreadNotifications.get() == visible) {
			return;
		}

		ApiPreferences.hasUnreadNotifications.set(visible);
		App.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (AppMode.isInternal()) {
					EventLog.log("set badge visible posted");
				}
				for (BadgeListener listener : listeners) {
					listener.onBadgeVisibleChanged(visible);
				}
			}
		});
	}

	public void setBadgeEnabled(boolean enabled) {
		ApiPreferences.hasUnsyncedNotifications.set(enabled);
		if (enabled) {
			setBadgeVisible(true);
		}
	}

	/**
	 * Sync the notification list if there is a known unsynced update
	 */
	public void syncIfNewAvailable() throws Exception {
		// Nothing is loaded unless setBadgeEnabled(true) flagged a pending update.
		if (ApiPreferences.hasUnsyncedNotifications.get() == false) {
			return;
		}

		if (AppMode.isInternal()) {
			EventLog.log("syncIfNewAvailable");
		}

		// Counted down once, from the UI handler, when the list reaches any loaded or error state.
		CountDownLatch latch = new CountDownLatch(1);
		PagedList.Listener listener = new PagedList.Listener() {
			@Override
			public void onChanged() {
			}

			@Override
			public void onStateChanged(PagedList.State state) {
				switch (state) {
					case LOADED:
					case LOADED_REFRESH_ERROR:
					case INITIAL_ERROR:
						App.getUiHandler().post(new Runnable() {
							@Override
							public void run() {
								latch.countDown();
							}
						});
						break;
				}
			}
		};

		getNotificationList().addListener(listener);
		App.getUiHandler().post(() -> getNotificationList().refresh());
		// Returns after 15 seconds even if loading never finishes, and the timeout is not
		// reported. Called on the thread behind the UI handler, the posted refresh could not run
		// and the wait would use the full 15 seconds.
		latch.await(15, TimeUnit.SECONDS);
		// The temporary listener is removed through the UI handler, after the wait.
		App.getUiHandler().post(() -> getNotificationList().removeListener(listener));

		if (AppMode.isInternal()) {
			EventLog.log("syncIfNewAvailable complete");
		}
	}

	public boolean isBadgeVisible() {
		return ApiPreferences.hasUnreadNotifications.get();
	}

	public NotificationPresenter getPresenter() {
		return presenter;
	}

	private List<PktNotification> notificationsFor(PktNotification.DisplayLoc displayLoc) {
		List<PktNotification> displayedNotifs = new ArrayList<>();
		int s = notificationList.size();
		for (int i = 0; i < s; i++) {
			PktNotification notification = notificationList.get(i);
			// A null location matches every notification.
			if (displayLoc == null || notification.getDisplayLocs().contains(displayLoc)) {
				displayedNotifs.add(notification);
			}
		}
		return displayedNotifs;
	}

	private class SyncListener implements PagedList.Listener {

		@Override
		public void onChanged() {
			presenter.showNotifications(notificationsFor(PktNotification.DisplayLoc.DEVICE));
			updateSyncedState();
		}

		@Override
		public void onStateChanged(PagedList.State state) {

		}

		private void updateSyncedState() {
			List<PktNotification> remoteNotifications = notificationsFor(null);

			long since = ApiPreferences.pktnotSince.get();
			Set<String> delivered = ApiPreferences.pktnotDelivered.get();
			// Starts as a copy of the stored delivered ids; each id still in the list is taken
			// out, and what is left is pruned below.
			Set<String> removed = new HashSet<>(delivered);

			// Example: since 100, stored {a, b}, list b(90) and c(120): c is added and tracked
			// because 120 >= 100, a is pruned, stored becomes {b, c} and since becomes 120.
			long maxTime = since;
			for (PktNotification notif : remoteNotifications) {
				String key = notif.getUserNotificationId();
				if (delivered.contains(key) == false) {
					// Show delivered if it's not a first sync and the notification was added after the last sync
					delivered.add(key);
					// A since of 0 means no earlier sync, so the first sync records ids without
					// sending delivered events.
					if (since > 0 && notif.getTimeAdded() >= since) {
						notif.getHelper().trackDelivered();
					}
				}
				maxTime = Math.max(maxTime, notif.getTimeAdded());
				removed.remove(key);
			}

			for (String id : removed) {
				delivered.remove(id);
			}

			ApiPreferences.pktnotDelivered.set(delivered);

			ApiPreferences.pktnotSince.set(maxTime);
		}
	}

	public interface BadgeListener {
		void onBadgeVisibleChanged(boolean visible);
	}

	public UserLifecycle createUserListener() {
		return new UserLifecycle() {
			@Override
			public void start() {
			}

			@Override
			public void finish() {
				// Clears the list when the user's session finishes.
				notificationList.reset();
			}

			@Override
			public void cleanup() {

			}
		};
	}

}
