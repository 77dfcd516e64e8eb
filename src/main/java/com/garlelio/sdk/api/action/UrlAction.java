/*
 * Registers or deregisters a push token: the flag picks the action name, and the params carry the
 * token with the device guid from GuidManager.
 */
package com.garlelio.sdk.api.action;

import com.garlelio.sdk.api.GuidManager;
import com.garlelio.sdk.db.task.ActionLog;

/**
 * Registers or deregisters a push token for this device.
 */
public class UrlAction extends TrackedAction {

	public static final String REGISTER_GCM = "register_gcm";
	public static final String DEREGISTER_GCM = "deregister_gcm";

	public UrlAction(String pushToken, boolean registration, UiContext uiContext) {
		super(registration ? REGISTER_GCM : DEREGISTER_GCM, true, uiContext);
		json.put("token", pushToken);
		json.put("guid", GuidManager.getGuid().getGuid());
	}

	@Override
	protected int resultCode() {
		return 1;
	}

	@Override
	public void recordTo(ActionLog log) {
		// Nothing to track
	}

}
