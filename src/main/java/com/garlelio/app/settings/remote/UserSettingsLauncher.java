package com.garlelio.app.settings.remote;

import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.util.android.DensityUtils;
import com.garlelio.util.android.fragment.FragmentLauncher;

/**
 * Opens the user settings as a fragment on tablets, otherwise as an activity.
 */
public class UserSettingsLauncher {

	public static void openSettings(ActivityHost host, String category) {
		// Both paths pass the category on, to the fragment as an argument and to the activity as
		// an extra.
		if (DensityUtils.isTablet(host)) {
			UserSettingsFragment f = UserSettingsFragment.newInstance(category);
			FragmentLauncher.launch(f, host);
		} else {
			UserSettingsActivity.start(host, category);
		}
	}
}
