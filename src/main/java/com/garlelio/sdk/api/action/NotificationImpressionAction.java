/*
 * Records a batch of notification impressions by putting the caller's ArrayNode under impressions;
 * it reports update type 1 and leaves the editor unchanged.
 */
package com.garlelio.sdk.api.action;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.garlelio.sdk.data.edit.DataEditor;

public class NotificationImpressionAction extends BaseAction {

	public NotificationImpressionAction(ArrayNode impressions, UiContext view) {
		super("notification_impression", view);
		json.put("impressions", impressions);
	}

	@Override
	protected int getUpdateType() {
		return 1;
	}

	@Override
	public void applyTo(DataEditor editor) {
	}
}
