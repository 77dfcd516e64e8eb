/*
 * Hosts the password prompt fragment for a user who is already signed in. onCreate adds the
 * fragment only when there is no saved state and hides the keyboard. It then checks that the
 * promptPass flag is on and a current user exists; if either check fails, it reports the misuse,
 * clears the flag, starts the default activity and finishes.
 */
package com.garlelio.app.auth.login;

import android.os.Bundle;
import android.view.Menu;

import com.garlelio.sdk.debug.Log2;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.prefs.DataStore;
import com.garlelio.sdk.user.UserSession;
import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.util.android.ViewMargins;

/**
 * Prompts a logged in user for a password.
 */
public class LoginPromptPasswordActivity extends ActivityHost {

	@Override
	public String getScreenName() {
		return getClass().getName();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			showFragment(
					LoginPasswordPromptFragment.newInstance(),
					null, LoginPasswordPromptFragment.getDisplayType(this));
		}
		ViewMargins.setKeyboardVisible(false, getWindow().getDecorView());

		if (!DataStore.get(ApiPreferences.promptPass) || UserSession.getCurrentUser() == null) {
			Log2.assertWithReport("unexpected use of prompt", true);
			// Clearing the flag before leaving stops the same failed check from running again on
			// the next launch while no user is signed in.
			DataStore.edit().put(ApiPreferences.promptPass, false).apply();
			startDefaultActivity();
			finish();
		}
	}

	@Override
	protected LoginRequirement getLoginRequirement() {
		return LoginRequirement.REQUIRES_LOGIN;
	}

	@Override
	protected void onLoginStateChanged(boolean userMayHaveChanged) {
		// nothing to do
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Hides every menu item in groups -1 and -2, leaving the prompt without menu actions;
		// returning true still lets the menu be shown.
		menu.setGroupVisible(-1, false);
		menu.setGroupVisible(-2, false);
		return true;
	}

	@Override
	protected int getNavMode() {
		return 3;
	}

}
