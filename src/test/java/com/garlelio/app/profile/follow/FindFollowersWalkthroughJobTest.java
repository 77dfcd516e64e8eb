package com.garlelio.app.profile.follow;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.garlelio.app.SignedInUser;
import com.owen.AgainPro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FindFollowersWalkthroughJobTest {

	/** The onboarding walkthrough: Next through every page (skipping the unavailable ones) ends on the complete page. */
	@Test
	public void nextThroughThePagesCompletes() throws Exception {
		new SignedInUser("ann@example.com");
		FindFollowersWalkthroughActivity screen = SignedInUser.start(FindFollowersWalkthroughActivity.class,
				FindFollowersWalkthroughActivity.createIntent(RuntimeEnvironment.getApplication()));
		// each page's title shows in the toolbar above the pager
		assertEquals(screen.getString(R.string.find_followers_walkthrough_title_pocket), ((TextView) screen.findViewById(R.id.title)).getText().toString());
		View complete = screen.findViewById(R.id.complete);
		// At most 10 taps on Next. A walkthrough that never completes fails at the assertion below
		// instead of looping forever.
		for (int i = 0; i < 10 && complete.getVisibility() != View.VISIBLE; i++) {
			// The dialog from before the tap is kept, so an older one still showing is not taken
			// for a new skip prompt.
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			screen.findViewById(R.id.button_right).performClick();
			ShadowLooper.idleMainLooper();
			AlertDialog skip = ShadowAlertDialog.getLatestAlertDialog();
			if (skip != null && skip != before && skip.isShowing()) {
				// The negative button of the skip prompt moves past the unavailable page.
				skip.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
				ShadowLooper.idleMainLooper();
			}
		}
		assertEquals(View.VISIBLE, complete.getVisibility());
	}
}
