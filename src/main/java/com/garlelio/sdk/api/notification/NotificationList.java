package com.garlelio.sdk.api.notification;

import com.garlelio.sdk.util.paging.DefaultPagedList;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged list of notifications that notifies its listener after each load, except for local
 * replacements.
 */
public class NotificationList extends DefaultPagedList<PktNotification> {

	public interface ChangeListener {
		void onChanged();
	}

	private final ChangeListener listener;
	private boolean suppressChanges;

	protected NotificationList(ChangeListener listener) {
		super(new NotificationListLoader());
		this.listener = listener;
	}

	/**
	 * Replaces all notifications with the same ID as {@code old} with {@code replacement}.
	 */
	public void replaceNotification(PktNotification old, PktNotification replacement) {
		List<PktNotification> newItems = new ArrayList<>(getItems());
		int s = newItems.size();
		for (int i = 0; i < s; i++) {
			PktNotification item = newItems.get(i);
			if (item.getUserNotificationId().equals(old.getUserNotificationId())) {
				newItems.set(i, replacement);
			}
		}

		// Local edits must not reach the listener, which would clear the unsynced-notifications
		// flag. The at-end flag is passed through unchanged.
		suppressChanges = true;
		setLoaded(newItems, isAtEnd());
		suppressChanges = false;
	}

	@Override
	protected void setLoaded(List<PktNotification> items, boolean atEnd) {
		super.setLoaded(items, atEnd);
		if (suppressChanges == false && listener != null) {
			listener.onChanged();
		}
	}

}
