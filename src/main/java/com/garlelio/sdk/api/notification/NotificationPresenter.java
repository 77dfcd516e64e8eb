/*
 * Turns the device-placed notifications into one system notification and handles the intents that
 * notification fires. showNotifications drops dismissed, week-old, action-disabled and already
 * completed notifications, cancels any build in progress, then builds a single or grouped
 * notification in a background task; only the latest task's result is posted. Completed ids are
 * kept in a set stored in preferences and pruned to the current list. Clicking, dismissing or
 * pressing the action removes the posted notification and marks its notifications completed. Every
 * post and cancel here uses one fixed notification id, so each post replaces the previous one.
 */
package com.garlelio.sdk.api.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.owen.AgainPro.R;
import com.garlelio.app.App;
import com.garlelio.app.AppMode;
import com.garlelio.app.FeatureFlags;
import com.garlelio.app.PocketUrlHandlerActivity;
import com.garlelio.sdk.api.SocialProfile;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.api.action.UiTrigger;
import com.garlelio.sdk.debug.EventLog;
import com.garlelio.sdk.image.ImageLoader;
import com.garlelio.sdk.notification.NotificationFactory;
import com.garlelio.sdk.offline.cache.OfflineSource;
import com.garlelio.sdk.offline.cache.ProfileImageOptions;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.util.LinkIntents;
import com.garlelio.util.android.BundleArgs;
import com.garlelio.util.android.task.BackgroundTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class NotificationPresenter {

	private final Context context;
	private final NotificationManager manager;
	/**
	 * Loaded once from preferences, changed in place, and written back by saveCompleted.
	 */
	private final Set<String> completedKeys;

	/**
	 * The last full list given to showNotifications, kept so refresh can run it again.
	 */
	private List<PktNotification> notifications;
	private NotificationTask activeTask;
	private boolean viewedInApp;

	public NotificationPresenter(Context context, NotificationManager manager) {
		this.context = context;
		this.manager = manager;
		this.completedKeys = ApiPreferences.pktnotAct.get();
	}

	public void showNotifications(List<PktNotification> notifications) {
		if (AppMode.isInternal()) {
			EventLog.log("local set top is " + (notifications.isEmpty() ? "null" : notifications.get(0)));
		}
		this.notifications = notifications;
		List<PktNotification> local = filterUnviewed(notifications);
		if (AppMode.isInternal()) {
			EventLog.log("local unviewed top is " + (local.isEmpty() ? "null" : local.get(0)));
		}

		// A build still running is cancelled, and onTaskFinished ignores its result because it is
		// no longer the active task.
		if (activeTask != null) {
			activeTask.cancel();
			activeTask = null;
		}

		// While the notifications are viewed in the app, the whole list is marked completed and
		// nothing stays on the device.
		if (viewedInApp) {
			if (AppMode.isInternal()) {
				EventLog.log("is viewed in app");
			}
			// When this adds new ids, markCompleted calls refresh, which runs showNotifications
			// again on the same list; that run finds no new ids, so it does not recurse further.
			markCompleted(notifications);
			cancelShown();
		} else if (local.isEmpty()) {
			if (AppMode.isInternal()) {
				EventLog.log("clearing");
			}
			cancelShown();
		} else {
			if (local.size() == 1) {
				if (AppMode.isInternal()) {
					EventLog.log("show 1");
				}
				// Internal builds hand a single notification to a separate service instead of
				// building it here.
				if (FeatureFlags.isInternalBuild) {
					PktNotificationShowService.show(App.getApp().getContext(), local.get(0));
				} else {
					activeTask = new SingleNotificationTask(local.get(0));
					activeTask.execute();
				}
			} else {
				if (AppMode.isInternal()) {
					EventLog.log("show many");
				}
				activeTask = new ManyNotificationsTask(local);
				activeTask.execute();
			}
		}
	}

	public void setViewedInApp(boolean viewedInApp) {
		if (this.viewedInApp == viewedInApp) {
			return;
		}
		// Runs showNotifications again with the stored list only when the value actually changes.
		this.viewedInApp = viewedInApp;
		refresh();
	}

	private void refresh() {
		if (notifications != null) {
			showNotifications(notifications);
		}
	}

	private List<PktNotification> filterUnviewed(List<PktNotification> notifications) {
		// The first time a non-empty list arrives, treat all of it as already completed.
		if (!notifications.isEmpty() && !ApiPreferences.pktnotLoad.get()) {
			ApiPreferences.pktnotLoad.set(true);
			markCompleted(notifications);
		}

		// Drop completed keys whose notifications are no longer in the list.
		Iterator<String> iterator1 = completedKeys.iterator();
		while (iterator1.hasNext()) {
			String viewedKey = iterator1.next();
			boolean found = false;
			for (PktNotification notif : notifications) {
				if (notif.getUserNotificationId().equals(viewedKey)) {
					found = true;
					break;
				}
			}
			if (!found) {
				iterator1.remove();
			}
		}
		saveCompleted();
		// Filter the given notifications and only return those that haven't been viewed
		List<PktNotification> local = new ArrayList<>();
		// One week back: 1000 * 60 * 60 * 24 * 7 = 604,800,000 ms before now.
		long past = System.currentTimeMillis() - 1000L * 60 * 60 * 24 * 7;
		for (PktNotification notif: notifications) {
			if (notif.isDismissed()) {
				logSkip("viewed", notif, notifications);
				continue;
			}
			if (notif.getTimeAdded() < past) {
				logSkip("threshold", notif, notifications);
				continue;
			}
			if (notif.isSingleActionDisabled()) {
				logSkip("action", notif, notifications);
				continue;
			}
			if (completedKeys.contains(notif.getUserNotificationId())) {
				logSkip("completed", notif, notifications);
				continue;
			}
			local.add(notif);
		}
		return local;
	}

	private void logSkip(String reason, PktNotification notif, List<PktNotification> notifications) {
		if (AppMode.isInternal()) {
			// Only the skip of the list's first entry is logged.
			if (notif.equals(notifications.get(0))) {
				EventLog.log("top is viewed because " + reason);
			}
		}
	}

	private void cancelShown() {
		// Uses the same fixed id that onTaskFinished posts with.
		NotificationManagerCompat.from(context).cancel(98471038);
	}

	private void onTaskFinished(NotificationTask task, NotificationCompat.Builder builder) {
		// Results from replaced or cancelled tasks are dropped, and tracking runs only after a
		// real post.
		if (task == activeTask) {
			activeTask = null;
			if (builder != null) {
				NotificationManagerCompat.from(context).notify(98471038, builder.build());
				task.markShown();
			}
		}
	}

	private PendingIntent buildPendingIntent(String action, int requestCode, PktNotification notif, Bundle extras) {
		ArrayList<PktNotification> notifs = new ArrayList<>(1);
		notifs.add(notif);
		return buildPendingIntent(action, requestCode, notifs, extras);
	}

	private PendingIntent buildPendingIntent(String action, int requestCode, List<PktNotification> notifs, Bundle extras) {
		// Copied into an ArrayList, which putParcelableArrayListExtra requires.
		ArrayList<PktNotification> notificationsList = new ArrayList<>(notifs);
		Intent i = new Intent(context, PktNotificationService.class);
		i.setAction(action);
		i.putParcelableArrayListExtra("com.garlelio.extra.PKT_NOTIFICATIONS", notificationsList);
		if (extras != null) {
			i.putExtras(extras);
		}
		// PendingIntents that match by intent and request code are reused, and FLAG_UPDATE_CURRENT
		// swaps in the new extras; each intent kind has its own request code.
		return PendingIntent.getService(context, requestCode, i, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Handles an intent for a PktNotification. This includes handling the deliberate clicking of the
	 * notification, and dismissing the notification.
	 */
	public void handleIntent(Intent intent) {
		String action = intent.getAction();
		if (action == null) {
			return;
		}
		ArrayList<PktNotification> list = BundleArgs.getParcelableArrayList(intent, "com.garlelio.extra.PKT_NOTIFICATIONS", PktNotification.class);
		if (list == null) {
			return;
		}
		// Tells the tracker whether the event came from the grouped notification.
		boolean manyNotifications = list.size() > 1;

		// Each handled intent removes the posted notification and marks its notifications
		// completed before acting on them.
		cancelShown();
		markCompleted(list);

		switch (action) {
			case "com.garlelio.action.CLICK_PKT_NOTIFICATION":
				// A single notification opens its destination URL; a group opens the notifications
				// screen.
				if (list.size() == 1) {
					String url = list.get(0).getDestinationUrl();
					Intent home = LinkIntents.intentFor(context, url, defaultUiContext());
					if (home != null) {
						home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(home);
					} else {
						PocketUrlHandlerActivity.openInApp(context, url, true);
					}
				} else {
					LinkIntents.openNotifications(context);
				}
				for (PktNotification notif : list) {
					notif.getHelper().trackPushOpened(manyNotifications);
				}
				break;
			case "com.garlelio.action.DISMISS_PKT_NOTIFICATION":
				for (PktNotification notif : list) {
					notif.getHelper().trackDismissed(manyNotifications);
				}
				break;
			case "com.garlelio.action.CLICK_PKT_NOTIFICATION_ACTION":
				// The action index comes from the extras the builder set, which is 0 for the first
				// action.
				manager.handleAction(
						context,
						list.get(0),
						intent.getIntExtra("com.garlelio.extra.PKT_NOTIFICATION_ACTION", -1),
						PktNotification.DisplayLoc.DEVICE
				);
				break;
		}
	}

	/**
	 * A UiContext for notification clicks.
	 */
	private UiContext defaultUiContext() {
		UiContext c = UiContext.from(UiTrigger.NOTIFICATION);
		return c;
	}

	public void markCompleted(List<PktNotification> notifications) {
		boolean dirty = false;
		for (PktNotification notification : notifications) {
			// add is evaluated before the ||, so every id is added even after dirty is already
			// true.
			dirty = completedKeys.add(notification.getUserNotificationId()) || dirty;
			if (AppMode.isInternal()) {
				EventLog.log("mark completed " + notification);
			}
		}
		// Saves and refreshes only when at least one id was new, which ends the recursion through
		// refresh.
		if (dirty) {
			saveCompleted();
			refresh();
		}
	}

	private void saveCompleted() {
		ApiPreferences.pktnotAct.set(completedKeys);
	}

	/**
	 * Task to build the notification. Extends BackgroundTask so that we can provide things
	 * like images for notifications with a single notification.
	 */
	private abstract class NotificationTask extends BackgroundTask {
		@Override
		protected void doInBackground() throws Exception {
			// prepare runs in doInBackground; the notification itself is built in onFinished.
			prepare(context);
		}

		@Override
		protected void onFinished(boolean success, Throwable throwable) {
			if (success) {
				// A failed prepare reaches onTaskFinished with a null builder, so nothing is
				// posted.
				onTaskFinished(this, buildNotification(NotificationFactory.newBuilder()));
			} else {
				onTaskFinished(this, null);
			}
		}

		/**
		 * Runs from prepare, which runs in doInBackground. A null URL gives no icon. The bitmap
		 * is sized to the platform's large-icon dimensions.
		 */
		protected Bitmap loadBitmap(String url) {
			if (url == null) return null;
			// Both sides come from the platform's large-icon dimensions.
			int imageSize = context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height);
			int width = context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
			return ImageLoader.newSource(url, ProfileImageOptions.temp()).resize(width, imageSize).setCachePolicy(OfflineSource.ALWAYS).getBitmap();
		}

		protected abstract void prepare(Context context);
		protected abstract NotificationCompat.Builder buildNotification(NotificationCompat.Builder builder);
		public abstract void markShown();
	}

	private class SingleNotificationTask extends NotificationTask {
		private final PktNotification notification;
		private Bitmap icon;

		protected SingleNotificationTask(PktNotification notification) {
			this.notification = notification;
		}

		@Override
		protected void prepare(Context context) {
			// A notification without a profile gets no large icon.
			SocialProfile top = notification.getProfile();
			if (top != null) {
				this.icon = loadBitmap(top.getAvatarUrl());
			}
		}

		@Override
		protected NotificationCompat.Builder buildNotification(NotificationCompat.Builder builder) {
			if (icon != null) {
				builder.setLargeIcon(icon);
			}

			String appname = context.getResources().getString(R.string.nm_app);
			String body = notification.getText().getText();

			// Request codes are 1 for click, 3 for dismiss and 2 for the action, the same in both
			// task types.
			PendingIntent clickPending = buildPendingIntent("com.garlelio.action.CLICK_PKT_NOTIFICATION", 1, notification, null);
			PendingIntent deletePending = buildPendingIntent("com.garlelio.action.DISMISS_PKT_NOTIFICATION", 3, notification, null);
			builder
				.setTicker(body)
				.setContentTitle(appname)
				.setContentText(body)
				.setContentIntent(clickPending)
				.setDeleteIntent(deletePending);

			builder.setWhen(notification.getTimeAdded());

			PktNotification.Action firstAction = null;
			List<PktNotification.Action> actions = notification.getActions();
			if (actions != null && !actions.isEmpty()) {
				firstAction = actions.get(0);
			}

			// Only the first action becomes a button, and only while it is enabled.
			if (firstAction != null && firstAction.isEnabled() == true) {
				Bundle data = new Bundle();
				data.putInt("com.garlelio.extra.PKT_NOTIFICATION_ACTION", 0);
				PendingIntent actionPending = buildPendingIntent("com.garlelio.action.CLICK_PKT_NOTIFICATION_ACTION", 2, notification, data);
				builder.addAction(0, firstAction.getText(), actionPending);
			}

			return builder;
		}

		@Override
		public void markShown() {
			notification.getHelper().trackPublished(false);
		}
	}

	private class ManyNotificationsTask extends NotificationTask {
		private final List<PktNotification> notifications;

		public ManyNotificationsTask(List<PktNotification> notifications) {
			this.notifications = notifications;
		}

		@Override
		protected NotificationCompat.Builder buildNotification(NotificationCompat.Builder builder) {
			Resources res = context.getResources();
			String appname = context.getResources().getString(R.string.nm_app);
			String body = res.getString(R.string.notifications_you_have_many, notifications.size());
			NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
			// At most five lines are shown: for 8 notifications, 5 lines are added, the loop stops
			// on the sixth, and the summary counts 8 - 5 = 3 more.
			int max = 5;
			int added = 0;
			for (PktNotification notification: notifications) {
				if (added == max) {
					inboxStyle.setSummaryText(res.getString(R.string.notifications_plus_more, notifications.size() - added));
					break;
				} else {
					added++;
					inboxStyle.addLine(notification.getText().getText());
				}
			}

			PendingIntent clickPending = buildPendingIntent("com.garlelio.action.CLICK_PKT_NOTIFICATION", 1, notifications, null);
			PendingIntent deletePending = buildPendingIntent("com.garlelio.action.DISMISS_PKT_NOTIFICATION", 3, notifications, null);
			builder
					.setTicker(body)
					.setContentTitle(appname)
					.setContentText(body)
					.setContentIntent(clickPending)
					.setDeleteIntent(deletePending)
					.setNumber(notifications.size())
					.setStyle(inboxStyle);
			return builder;
		}

		@Override
		public void markShown() {
			for (PktNotification notif : notifications) {
				notif.getHelper().trackPublished(true);
			}
		}

		@Override
		protected void prepare(Context context) {

		}
	}

}
