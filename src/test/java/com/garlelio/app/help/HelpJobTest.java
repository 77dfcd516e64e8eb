package com.garlelio.app.help;

import android.content.Intent;
import android.widget.ListView;

import com.garlelio.app.SignedInUser;
import com.owen.AgainPro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpJobTest {

	/** From the help list the user opens the how-to-save guide, and it shows its text. */
	@Test
	public void helpListOpensTheHowToSaveGuide() throws Exception {
		// The user is signed in before the help screen starts.
		new SignedInUser("ann@example.com");
		HelpListActivity list = SignedInUser.start(HelpListActivity.class, HelpListActivity.createIntent(RuntimeEnvironment.getApplication()));
		ListView topics = findList(list.getWindow().getDecorView());
		// Position 1 and id 1 are taken to be the how-to-save topic; no row view is passed.
		topics.performItemClick(null, 1, 1);

		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(HTSActivity.class.getName(), next.getComponent().getClassName());
		HTSActivity guide = SignedInUser.start(HTSActivity.class, next);
		assertTrue(SignedInUser.shows(guide, RuntimeEnvironment.getApplication().getString(R.string.help_how_to_save_m)));
	}

	/**
	 * Depth first, the first ListView in child order wins; null if the screen has none.
	 */
	private static ListView findList(android.view.View view) {
		if (view instanceof ListView) return (ListView) view;
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				ListView l = findList(((android.view.ViewGroup) view).getChildAt(i));
				if (l != null) return l;
			}
		}
		return null;
	}
}
