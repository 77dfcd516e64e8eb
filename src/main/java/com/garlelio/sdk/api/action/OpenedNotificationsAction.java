/*
 * Records opening the notifications view under opened_notifications_view, with no extra fields,
 * update type 0 and no editor change.
 */
package com.garlelio.sdk.api.action;

import com.garlelio.sdk.data.edit.DataEditor;

public class OpenedNotificationsAction extends TrackedAction {

	public OpenedNotificationsAction(UiContext view) {
		super("opened_notifications_view", true, view);
	}

	@Override
	protected int getUpdateType() {
		return 0;
	}

	@Override
	public void applyTo(DataEditor editor) {

	}
}
