/*
 * Login-required host for FollowListFragment, passing in the profile and the int type taken from
 * the intent; createIntent writes and onCreate reads the same two extra keys, so they must stay in
 * step.
 */
package com.garlelio.app.profile.follow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garlelio.sdk.api.SocialProfile;
import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.util.android.BundleArgs;

public class FollowersActivity extends ActivityHost {
	
	public static void start(Context context, SocialProfile profile, int type) {
		context.startActivity(createIntent(context, profile, type));
	}
	
	public static Intent createIntent(Context context, SocialProfile profile, int type) {
		return new Intent(context, FollowersActivity.class)
			.putExtra("com.garlelio.extra.who", profile)
			.putExtra("com.garlelio.extra.type", type);
	}

	@Override
	protected LoginRequirement getLoginRequirement() {
		return LoginRequirement.REQUIRES_LOGIN;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on first creation; the type falls back to 0 when the extra is absent.
		if (savedInstanceState == null) 
			setContentFragment(FollowListFragment.newInstance(BundleArgs.getParcelable(getIntent(), "com.garlelio.extra.who", SocialProfile.class), getIntent().getIntExtra("com.garlelio.extra.type", 0)));
	}

	@Override
	public String getScreenName() {
		return "follow_people";
	}
	
}
