/*
 * Follows or unfollows one or more users: the flag picks the action name and the user ids go out
 * as a JSON array; nothing is logged locally.
 */
package com.garlelio.sdk.api.action;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.garlelio.sdk.db.task.ActionLog;
import com.garlelio.util.json.JsonComparator;

import java.util.Arrays;
import java.util.List;

/**
 * Follow or un follow a user
 */
public class FollowUserAction extends TrackedAction {

	public static final String FOLLOW = "follow_user";
	public static final String UNFOLLOW = "unfollow_user";

	private final boolean follow;
	private final List<String> userList;

	public FollowUserAction(boolean follow, String userId, UiContext uiContext) {
		// A single id is wrapped as a one-element, fixed-size list.
		this(follow, Arrays.asList(userId), uiContext);
	}
	public FollowUserAction(boolean follow, List<String> userList, UiContext uiContext) {
		super(follow ? FOLLOW : UNFOLLOW, true, uiContext);
		this.follow = follow;
		this.userList = userList;

		// The array is put into the params before it is filled; since the node itself is stored,
		// the later adds still show up.
		ArrayNode list = JsonComparator.newArray();
		json.put("user_list", list);
		for (String user : userList) {
			list.add(user);
		}
	}

	public boolean isFollow() {
		return follow;
	}

	public List<String> getUserList() {
		return userList;
	}

	@Override
	protected int resultCode() {
		return 1;
	}

	@Override
	public void recordTo(ActionLog log) {
	}
}
