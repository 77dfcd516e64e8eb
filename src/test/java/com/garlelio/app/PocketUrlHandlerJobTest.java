package com.garlelio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import com.garlelio.app.add.v2.AddActivity2;
import com.garlelio.sdk.api.ApiEndpoints;
import com.garlelio.sdk.db.DbThread;
import com.garlelio.sdk.item.ItemLoader;

@RunWith(RobolectricTestRunner.class)
public class PocketUrlHandlerJobTest {

	@Test
	public void addLinkOfTheAppsSiteSavesTheItem() throws Exception {
		String url = JobSupport.startServer().getBaseUrl() + "/from-a-link";
		JobSupport.signUp("link@example.com");
		// A link to the app's own site with the url encoded as its parameter, as a browser would
		// pass it on.
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(ApiEndpoints.ApiUrls.baseUrl + "/save?url=" + Uri.encode(url)));

		PocketUrlHandlerActivity handler = Robolectric.buildActivity(PocketUrlHandlerActivity.class, view).setup().get();
		// The handler finishes once it has handed the link on.
		assertTrue("link handed on", JobSupport.await(handler::isFinishing));
		Intent add = Shadows.shadowOf(handler).getNextStartedActivity();
		assertEquals(AddActivity2.class.getName(), add.getComponent().getClassName());
		Robolectric.buildActivity(AddActivity2.class, add).setup();

		assertTrue("saved", JobSupport.await(() -> ItemLoader.load(url, DbThread.getDatabase()) != null));
	}
}
