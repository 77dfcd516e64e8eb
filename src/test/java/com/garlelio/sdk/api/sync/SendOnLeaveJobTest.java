package com.garlelio.sdk.api.sync;

import com.garlelio.app.SignedInUser;
import com.garlelio.app.settings.SettingsActivity;
import com.garlelio.sdk.api.action.AddAction;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.user.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SendOnLeaveJobTest {

	/** A save made in the app is queued; when the user leaves the app the queue is sent (/v3/send) and the server has the item. */
	@Test
	public void leavingTheAppSendsQueuedActions() throws Exception {
		SignedInUser ann = new SignedInUser("ann@example.com");
		ActivityController<SettingsActivity> open = Robolectric.buildActivity(SettingsActivity.class,
				SettingsActivity.createIntent(RuntimeEnvironment.getApplication(), 0)).setup();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		new AddAction(false, new Item2("http://127.0.0.1:9/saved-on-the-train"), null).send();
		open.pause().stop();

		String[] list = {""};
		SignedInUser.waitFor(() -> {
			try {
				list[0] = ann.post("/v3/get", "access_token=" + UserSession.getToken());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return list[0].contains("saved-on-the-train");
		});
		assertTrue(list[0], list[0].contains("saved-on-the-train"));
	}
}
