package com.garlelio.app.auth;

import android.content.Intent;
import android.os.Bundle;

import com.garlelio.app.BottomNavActivity;
import com.garlelio.sdk.user.UserSession;
import com.garlelio.sdk.util.ActivityHost;

/**
 * The sign-in screen the login gate opens for a logged-out user: log in or sign up with email and
 * password, with Google, or with Firefox. Signed in, the user goes on to the launcher.
 */
public class LoginActivity extends ActivityHost {

	@Override
	public String getScreenName() {
		return "login";
	}

	@Override
	protected LoginRequirement getLoginRequirement() {
		// Reachable while signed in as well; onCreate then sends the user straight on.
		return LoginRequirement.ANY;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (UserSession.isLoggedIn()) {
			openHome();
			return;
		}
		// On recreation the system restores the fragment, so adding it again would stack a second
		// one.
		if (savedInstanceState == null) {
			setContentFragment(LoginFragment.newInstance(true));
		}
	}

	/** Leaves the sign-in screen for the launcher. */
	void openHome() {
		// Clearing the task removes the sign-in screen from the back stack.
		startActivity(new Intent(this, BottomNavActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
		finish();
	}
}
