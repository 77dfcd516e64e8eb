package com.garlelio.sdk.api;

import com.garlelio.app.App;
import com.garlelio.app.JobSupport;
import com.garlelio.app.SignedInUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FeaturesJobTest {

	/** The server switches a feature on; the next sync start fetches the toggles (/v3/checkFeatures) and the app has it on. */
	@Test
	public void syncStartFetchesTheServersFeatureToggles() throws Exception {
		JobSupport.forgetSyncsOfEarlierTests();
		SignedInUser ann = new SignedInUser("ann@example.com");
		ann.server.setFeature("show_reading_time", true);
		Features features = App.getApp().getFeatures();
		// Off before the sync, so turning it on can only come from the fetch.
		assertFalse(features.isEnabled("show_reading_time"));

		Api.sync();

		// The test ends once the sync is done too, so none of it is left running.
		assertTrue(JobSupport.await(() -> features.isEnabled("show_reading_time") && !Api.canFetch(false) && !Api.isSending()));
	}
}
