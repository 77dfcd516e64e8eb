/*
 * Robolectric tests of AddActivity2 receiving text shared from another app. When signed in, the
 * link is saved and a saved toast shows. When signed out, a logged-out toast shows and the screen
 * closes.
 */
package com.garlelio.app.add.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.garlelio.app.JobSupport;
import com.garlelio.sdk.db.DbThread;
import com.garlelio.sdk.item.ItemLoader;
import com.owen.AgainPro.R;

@RunWith(RobolectricTestRunner.class)
public class AddActivity2Test {

	@Test
	public void linkSharedFromAnotherAppIsSavedToTheList() throws Exception {
		// The link sits inside a sentence, so the test expects the activity to find it in the
		// shared text.
		String url = JobSupport.startServer().getBaseUrl() + "/a-story";
		JobSupport.signUp("save@example.com");
		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Read this " + url);

		Robolectric.buildActivity(AddActivity2.class, share).setup();

		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ts_add_saved_to_ril), ShadowToast.getTextOfLatestToast());
		// The save may end after setup returns, so the test polls the local database until the
		// item appears.
		assertTrue(JobSupport.await(() -> ItemLoader.load(url, DbThread.getDatabase()) != null));
	}

	@Test
	public void linkSharedWhileSignedOutSaysSoAndCloses() throws Exception {
		// Unlike the test above, nobody signs up first.
		String url = JobSupport.startServer().getBaseUrl() + "/a-story";
		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Read this " + url);

		AddActivity2 add = Robolectric.buildActivity(AddActivity2.class, share).setup().get();

		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ts_add_logged_out), ShadowToast.getTextOfLatestToast());
		assertTrue("closed", add.isFinishing());
	}
}
