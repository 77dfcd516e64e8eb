package com.garlelio.app.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import com.garlelio.app.AppCacheCheckActivity;
import com.garlelio.app.JobSupport;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.item.Item2;

@RunWith(RobolectricTestRunner.class)
public class ShareLauncherTest {

	@Test
	public void itemIsSharedThroughTheSystemChooser() {
		JobSupport.signInLocally("share@example.com");
		AppCacheCheckActivity screen = Robolectric.buildActivity(AppCacheCheckActivity.class).setup().get();
		String url = "https://example.com/worth-sharing";

		ShareLauncher.shareItem(screen, new Item2(url), "Look", UiContext.empty());

		Intent chooser = Shadows.shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(url));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Look"));
	}
}
