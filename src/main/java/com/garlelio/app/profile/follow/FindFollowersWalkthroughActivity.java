/*
 * Login-required host that sets FindFollowersWalkthroughFragment as its content, with no starting
 * tab.
 */
package com.garlelio.app.profile.follow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garlelio.sdk.util.ActivityHost;

/**
 * Like {@link FindFollowersActivity} but formatted for the app walkthrough.
 */
public class FindFollowersWalkthroughActivity extends ActivityHost {
	
	public static void start(Context context) {
		context.startActivity(createIntent(context));
	}
	
	public static Intent createIntent(Context context) {
		return new Intent(context, FindFollowersWalkthroughActivity.class);
	}
	
	@Override
	protected LoginRequirement getLoginRequirement() {
		return LoginRequirement.REQUIRES_LOGIN;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Skipped when state is restored so the restored fragment is not replaced by a fresh one.
		if (savedInstanceState == null) 
			setContentFragment(FindFollowersWalkthroughFragment.newInstance());
	}

	@Override
	public String getScreenName() {
		return "follow_people";
	}
	
}
