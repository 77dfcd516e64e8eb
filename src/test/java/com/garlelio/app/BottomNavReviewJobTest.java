/*
 * Checks that the bottom-nav review screen, opened for a locally signed-in user, shows a row for
 * the fr_CA locale.
 */
package com.garlelio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/** The internal review screen: the bottom nav once per listed locale. */
@RunWith(RobolectricTestRunner.class)
public class BottomNavReviewJobTest {

	@Test
	public void theScreenKeepsItsOwnLocale() {
		JobSupport.signInLocally("review@example.com");
		BottomNavReviewActivity screen = Robolectric.buildActivity(BottomNavReviewActivity.class).setup().get();
		assertTrue("a row per locale", SignedInUser.shows(screen, "fr_CA"));
		// Showing the per-locale rows must leave the activity's first configured locale equal to
		// the process default.
		assertEquals(Locale.getDefault(), screen.getResources().getConfiguration().getLocales().get(0));
	}
}
