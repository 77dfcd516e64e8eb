/*
 * Asks to follow every user of a social service, sending the service name in the params and
 * recording nothing locally.
 */
package com.garlelio.sdk.api.action;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk.db.task.ActionLog;

/**
 * Follow all users for a social service
 */
public class FollowAllUsersAction extends TrackedAction {

	private final String socialService;

	public FollowAllUsersAction(String socialService, UiContext uiContext) {
		super("follow_all_users", true, uiContext);

		this.socialService = socialService;

		json.put("social_service", socialService);
	}

	public String getSocialService() {
		return socialService;
	}

	/**
	 * Reads the service back from a received action's params, such as those handed to ActionRouter
	 * listeners.
	 */
	public static String socialServiceOf(ObjectNode action) {
		return action.get("social_service").asText();
	}

	@Override
	protected int resultCode() {
		return 1;
	}

	@Override
	public void recordTo(ActionLog log) {
	}
}
