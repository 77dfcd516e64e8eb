/*
 * Turns the events of a single notification into analytics actions. Each public track method
 * passes the notification's id, plus a URL or action data where needed, to a TrackerSink. The
 * built-in sink sends each event as a CustomViewAction with its own event name and a UI context
 * that carries the id and, where given, a grouped flag. Impression entries are instead returned as
 * JSON objects for batching elsewhere.
 */
package com.garlelio.sdk.api.notification;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk.api.action.CustomViewAction;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.util.json.JsonComparator;

public class NotificationTracker {

	private final PktNotification notification;
	/**
	 * Always the built-in sink; nothing here replaces it.
	 */
	private final TrackerSink sink = new TrackerImpl();

	public NotificationTracker(PktNotification notification) {
		this.notification = notification;
	}

	public void trackDelivered() {
		sink.sendDelivered(notification.getUserNotificationId());
	}

	public ObjectNode impressionNode(long time, int position) {
		return sink.buildImpressionNode(notification.getUserNotificationId(), time, position);
	}

	public void trackPushOpened(boolean summary) {
		sink.sendPushOpened(notification.getUserNotificationId(), notification.getDestinationUrl(), summary);
	}

	public void trackMainOpened() {
		sink.sendOpened(notification.getUserNotificationId(), notification.getDestinationUrl(), true);
	}

	public void trackBodyOpened(String url) {
		sink.sendOpened(notification.getUserNotificationId(), url, false);
	}

	public void trackAction(PktNotification.DisplayLoc displayLoc, PktNotification.Action action) {
		// Any display location other than in-app or device sends nothing.
		if (displayLoc == PktNotification.DisplayLoc.INAPP) {
			sink.sendAction(notification.getUserNotificationId(), action.getActionName(), action.getData());
		} else if (displayLoc == PktNotification.DisplayLoc.DEVICE) {
			sink.sendPushAction(notification.getUserNotificationId(), action.getActionName(), action.getData());
		}
	}

	public void trackDismissed(boolean summary) {
		sink.sendDismissed(notification.getUserNotificationId(), summary);
	}

	public void trackPublished(boolean summary) {
		sink.sendPublished(notification.getUserNotificationId(), summary);
	}

	public interface TrackerSink {
		void sendDelivered(String notificationId);
		void sendPublished(String notificationId, boolean summary);
		void sendPushAction(String notificationId, String actionName, JsonNode actionData);
		void sendPushOpened(String notificationId, String destinationUrl, boolean summary);
		void sendDismissed(String notificationId, boolean summary);
		void sendAction(String notificationId, String actionName, JsonNode actionData);
		void sendOpened(String notificationId, String destinationUrl, boolean isHeader);
		ObjectNode buildImpressionNode(String notificationId, long time, int position);
	}

	private class TrackerImpl implements TrackerSink {

		private UiContext uiContextFor(String notificationId) {
			// Always marks the event as not grouped.
			return buildContext(notificationId, false);
		}

		private UiContext buildContext(String notificationId, boolean summary) {
			UiContext uiContext = UiContext.empty();
			ObjectNode ui = uiContext.getData();
			ui.put("cxt_notification_id", notificationId);
			// Stores 1 for a grouped (summary) event and 0 otherwise.
			ui.put("cxt_is_grouped", summary ? 1 : 0);
			return uiContext;
		}

		@Override
		public void sendDelivered(String notificationId) {
			new CustomViewAction(
					"notification_push_delivered",
					uiContextFor(notificationId)
			).send();
		}

		@Override
		public void sendPublished(String notificationId, boolean summary) {
			new CustomViewAction(
					"notification_push_published",
					buildContext(notificationId, summary)
			).send();
		}

		@Override
		public void sendPushAction(String notificationId, String actionName, JsonNode actionData) {
			UiContext uiContext = uiContextFor(notificationId);
			uiContext.getData().put("cxt_action_name", actionName);
			// The action data is sent as its JSON text in a single field.
			uiContext.getData().put("cxt_action_data", actionData.toString());
			new CustomViewAction("notification_push_action", uiContext).send();
		}

		@Override
		public void sendPushOpened(String notificationId, String destinationUrl, boolean summary) {
			UiContext uiContext = buildContext(notificationId, summary);
			uiContext.getData().put("cxt_url", destinationUrl);
			new CustomViewAction("notification_push_opened", uiContext).send();
		}

		@Override
		public void sendDismissed(String notificationId, boolean summary) {
			new CustomViewAction(
					"notification_push_dismissed",
					buildContext(notificationId, summary)
			).send();
		}

		@Override
		public ObjectNode buildImpressionNode(String notificationId, long time, int position) {
			ObjectNode entry = JsonComparator.newObjectNode();
			entry.put("cxt_notification_id", notificationId);
			// Position 0 is written as cxt_index 1.
			entry.put("cxt_index", position + 1);
			entry.put("time", time);
			entry.put("cxt_view", "notification");
			return entry;
		}

		@Override
		public void sendAction(String notificationId, String actionName, JsonNode actionData) {
			UiContext uiContext = uiContextFor(notificationId);
			uiContext.getData().put("cxt_action_name", actionName);
			uiContext.getData().put("cxt_action_data", actionData.toString());
			new CustomViewAction("notification_action", uiContext).send();
		}

		@Override
		public void sendOpened(String notificationId, String destinationUrl, boolean isHeader) {
			UiContext uiContext = uiContextFor(notificationId);
			uiContext.getData().put("cxt_url", destinationUrl);
			// trackMainOpened passes true and gives "main"; trackBodyOpened passes false and gives
			// "body".
			uiContext.getData().put("cxt_ui", isHeader ? "main" : "body");
			new CustomViewAction("notification_opened", uiContext).send();
		}
	}
}
