/*
 * Opens the settings screen, passing an optional section index as an intent extra that becomes the
 * SettingsFragment argument. start uses section 0, which is also the default when the extra is
 * absent.
 */
package com.garlelio.app.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garlelio.sdk.util.ActivityHost;

/**
 * The main activity for the settings ui.
 */
public class SettingsActivity extends ActivityHost {

	private static final String EXTRA_SCROLL_TO_SECTION = "extra_scrollToSection";

	public static void startWithSection(Context context, int scrollToSection) {
		context.startActivity(createIntent(context, scrollToSection));
	}

	public static void start(Context context) {
		context.startActivity(createIntent(context, 0));
	}

	public static Intent createIntent(Context context, int scrollToSection) {
		return new Intent(context, SettingsActivity.class)
				.putExtra(EXTRA_SCROLL_TO_SECTION, scrollToSection);
	}

	@Override
	protected LoginRequirement getLoginRequirement() {
		return LoginRequirement.REQUIRES_LOGIN;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Only a fresh creation adds the fragment and applies the stored brightness, so a
		// recreated activity does not add a second fragment.
		if (savedInstanceState == null) {
			setContentFragment(SettingsFragment.newInstance(
					getIntent().getIntExtra(EXTRA_SCROLL_TO_SECTION, 0)), null);
			BrightnessManager.applyBrightness(this);
		}
	}

	@Override
	public String getScreenName() {
		return "settings";
	}
	
}
