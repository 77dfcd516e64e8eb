/*
 * Records opening the feed, passing false as TrackedAction's flag where OpenedNotificationsAction
 * passes true; update type 0, no editor change.
 */
package com.garlelio.sdk.api.action;

import com.garlelio.sdk.data.edit.DataEditor;

public class OpenedFeedAction extends TrackedAction {

	public OpenedFeedAction(UiContext view) {
		super("opened_feed", false, view);
	}

	@Override
	protected int getUpdateType() {
		return 0;
	}

	@Override
	public void applyTo(DataEditor editor) {

	}

}
