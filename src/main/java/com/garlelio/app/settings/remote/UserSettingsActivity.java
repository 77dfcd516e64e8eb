/*
 * Hosts the settings screen for one category and requires login. start and createIntent put the
 * category in the "category_id" extra, and onCreate reads it back and shows a UserSettingsFragment
 * as an activity dialog.
 */
package com.garlelio.app.settings.remote;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.util.android.fragment.FragmentLauncher;

public class UserSettingsActivity extends ActivityHost {

	public static void start(Context c, String category) {
		c.startActivity(createIntent(c, category));
	}

	public static Intent createIntent(Context context, String category) {
		return new Intent(context, UserSettingsActivity.class)
			.putExtra("category_id", category);
	}

	@Override
	protected LoginRequirement getLoginRequirement() {
		return LoginRequirement.REQUIRES_LOGIN;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The fragment is added only on first creation, not when the activity is recreated from
		// saved state.
		if (savedInstanceState == null) {
			UserSettingsFragment frag =
				UserSettingsFragment.newInstance(
					getIntent().getStringExtra("category_id"));
			showFragment(frag, null, FragmentLauncher.PresentationMode.ACTIVITY_DIALOG);
		}
	}

	@Override
	public String getScreenName() {
		return "settings";
	}

}
