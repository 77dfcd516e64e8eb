/*
 * Records opening a user's profile, storing that user id as cxt_user_id.
 */
package com.garlelio.sdk.api.action;

public class OpenedProfileAction extends BaseAction {

	public OpenedProfileAction(String userId, UiContext view) {
		super("opened_profile", view);
		json.put("cxt_user_id", userId);
	}
}
