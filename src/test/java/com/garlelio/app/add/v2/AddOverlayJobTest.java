package com.garlelio.app.add.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import com.garlelio.app.JobSupport;
import com.garlelio.app.share.StandAloneShareActivity;
import com.garlelio.app.tags.StandaloneItemsTaggingActivity;
import com.owen.AgainPro.R;

/** The bubble shown in the share screen after a save, when no overlay window can be drawn. */
@RunWith(RobolectricTestRunner.class)
public class AddOverlayJobTest {

	/** Saves the link from the share menu and waits, on the looper's clock, for the bubble's buttons to grow in. */
	/** Saves the page at the path of the server stand-in's address; gives the screen once the bubble shows. */
	private static AddActivity2 saveAndShowBubble(String email, String path) throws Exception {
		// Each test signs up its own email and saves its own path, so the saved items of different
		// tests never share a url.
		String url = JobSupport.startServer().getBaseUrl() + path;
		JobSupport.signUp(email);
		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url);
		AddActivity2 add = Robolectric.buildActivity(AddActivity2.class, share).setup().get();
		View tag = add.findViewById(R.id.tag);
		assertTrue("bubble shown", JobSupport.await(() -> {
			// The main looper's clock moves only when idled, so each poll advances it 50 ms to let
			// the grow animation run.
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			// A scale of exactly 1 is the animation's end value; a bubble still growing fails the
			// check and the poll repeats.
			return tag.getScaleX() == 1f;
		}));
		return add;
	}

	@Test
	public void tagInTheBubbleOpensTheTagSheetForTheSavedItem() throws Exception {
		AddActivity2 add = saveAndShowBubble("bubble@example.com", "/bubble");
		// The url read back from the share intent is the same string the item was saved with.
		String url = add.getIntent().getStringExtra(Intent.EXTRA_TEXT);

		add.findViewById(R.id.tag).performClick();

		Intent started = Shadows.shadowOf(add).getNextStartedActivity();
		assertEquals(StandaloneItemsTaggingActivity.class.getName(), started.getComponent().getClassName());
		Bundle args = started.getBundleExtra("args");
		// The tag sheet gets a list holding the saved url and nothing else.
		assertEquals(Collections.singletonList(url), args.getStringArrayList("urls"));
	}

	@Test
	public void shareInTheBubbleOpensTheShareEditorForTheSavedItem() throws Exception {
		AddActivity2 add = saveAndShowBubble("sharer@example.com", "/bubble-share");
		String url = add.getIntent().getStringExtra(Intent.EXTRA_TEXT);

		add.findViewById(R.id.share).performClick();

		Intent started = Shadows.shadowOf(add).getNextStartedActivity();
		assertEquals(StandAloneShareActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(url, started.getBundleExtra("item").getString("url"));
	}

	@Test
	public void bubbleHidesByItselfAfterSixAndAHalfSeconds() throws Exception {
		AddActivity2 add = saveAndShowBubble("untouched@example.com", "/left-alone");

		// 5 s after the bubble showed is still short of 6.5 s.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertTrue("still shown before 6.5 s", !add.isFinishing());

		// 5 s plus 3 s is 8 s, past the 6.5 s mark.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertTrue("hidden and closed", add.isFinishing());
	}
}
