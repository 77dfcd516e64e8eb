/*
 * Login-required screen that shows AddFollowersFragment as an activity dialog, passing the "start"
 * extra (0 when absent) on as the initial tab.
 */
package com.garlelio.app.profile.follow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.util.android.fragment.FragmentLauncher.PresentationMode;

/**
 * Find users to follow
 */
public class FindFollowersActivity extends ActivityHost {
	
	public static void start(Context context) {
		context.startActivity(createIntent(context, 0));
	}
	
	public static Intent createIntent(Context context, int startTab) {
		return new Intent(context, FindFollowersActivity.class)
				.putExtra("start", startTab);
	}
	
	@Override
	protected LoginRequirement getLoginRequirement() {
		return LoginRequirement.REQUIRES_LOGIN;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs only on first creation; after recreation the fragment manager restores the shown
		// fragment, so showing it again would add a second copy.
		if (savedInstanceState == null)
			showFragment(AddFollowersFragment.newInstance(getIntent().getIntExtra("start", 0)), null, PresentationMode.ACTIVITY_DIALOG);
	}

	@Override
	public String getScreenName() {
		return "follow_people";
	}
	
}
