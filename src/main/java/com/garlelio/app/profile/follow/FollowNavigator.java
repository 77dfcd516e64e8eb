/*
 * Opens the follow-related screens, each as a fragment through FragmentLauncher on tablets and as
 * its own activity otherwise. The two find-followers entry points also refresh the session
 * afterwards, while the list openers do not. Each ActivityHost is cast to Context, so it must be
 * one.
 */
package com.garlelio.app.profile.follow;

import android.content.Context;
import android.content.Intent;

import com.garlelio.app.gsf.session.SessionManager;
import com.garlelio.sdk.api.SocialProfile;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.util.android.DensityUtils;
import com.garlelio.util.android.fragment.FragmentLauncher;

public class FollowNavigator {

	public static void openFindFollowers(ActivityHost a) {
		if(DensityUtils.isTablet((Context) a)) {
			FragmentLauncher.launch(AddFollowersFragment.newDefaultInstance(), a);
		} else {
			FindFollowersActivity.start(a);
		}
		SessionManager.getInstance().refresh();
	}

	public static Intent createFindFollowersIntent(Context c, int type, UiContext uiContext) {
		return FindFollowersActivity.createIntent(c, type);
	}

	public static void openFindFollowersWalkthrough(ActivityHost a) {
		if(DensityUtils.isTablet((Context) a)) {
			FragmentLauncher.launch(FindFollowersWalkthroughFragment.newInstance(), a);
		} else {
			FindFollowersWalkthroughActivity.start(a);
		}
		SessionManager.getInstance().refresh();
	}

	public static void openFollowers(ActivityHost a, SocialProfile who) {
		openFollowersList(a, who, FollowListFragment.TYPE_FOLLOWERS);
	}

	public static void openFollowing(ActivityHost a, SocialProfile who) {
		openFollowersList(a, who, FollowListFragment.TYPE_FOLLOWING);
	}

	/**
	 * Shared by openFollowers and openFollowing. The type must be TYPE_FOLLOWERS or
	 * TYPE_FOLLOWING, because FollowListFragment throws on any other value.
	 */
	private static void openFollowersList(ActivityHost a, SocialProfile who, int type) {
		if(DensityUtils.isTablet((Context) a)) {
			FragmentLauncher.launch(FollowListFragment.newInstance(who, type), a);
		} else {
			FollowersActivity.start(a, who, type);
		}
	}
}
