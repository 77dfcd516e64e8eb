/*
 * Collects impressions of notifications shown in a list view and sends them in batches as
 * notification impression events. The base listener watches the list and keeps pending entries in
 * a queue stored in preferences under the two given keys. The callbacks here key each notification
 * by its user notification id, build each entry through the notification's helper, and send a
 * whole batch as one action.
 */
package com.garlelio.sdk.api.notification;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk.analytics.batch.EventFlusher;
import com.garlelio.sdk.analytics.batch.ImpressionListener;
import com.garlelio.sdk.analytics.batch.PersistentQueue;
import com.garlelio.sdk.api.action.NotificationImpressionAction;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.util.view.list.DataListView;

public class NotificationImpressions extends ImpressionListener<PktNotification> {

	public NotificationImpressions(DataListView<PktNotification> list) {
		super(
				list,
				new ImpressionCallbacks(),
				new PersistentQueue.PrefsQueueStore(ApiPreferences.pktnotImprId, ApiPreferences.pktnotImprSession)
		);
	}

	private static class ImpressionCallbacks implements EventFlusher.EventSerializer<PktNotification> {
		@Override
		public String keyOf(PktNotification event) {
			// The user notification id is the key the base listener holds each pending entry
			// under.
			return event.getUserNotificationId();
		}

		@Override
		public ObjectNode buildEntry(PktNotification event, long time, int position) {
			// The position arrives as given by the base listener; the tracker writes it out one
			// higher.
			return event.getHelper().impressionNode(time, position);
		}

		@Override
		public void writeBatch(ArrayNode events) {
			// A whole batch goes out as a single action with an empty UI context.
			new NotificationImpressionAction(events, UiContext.empty()).send();
		}
	}

}
