package com.garlelio.app.reader.annotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.garlelio.app.JobSupport;
import com.garlelio.app.SignedInUser;
import com.garlelio.app.reader.InternalReaderActivity;
import com.garlelio.app.reader.ReaderFragment;
import com.garlelio.sdk.api.action.AddAction;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.db.DbThread;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.item.ItemLoader;
import com.garlelio.sdk.user.UserSession;
import com.owen.AgainPro.R;

/** Highlights made in the reader: kept with the item and queued for the server, listed in the reader; a free account's limit. */
@RunWith(RobolectricTestRunner.class)
public class HighlightJobTest {

	private String url;

	private Item2 saved() {
		return ItemLoader.load(url, DbThread.getDatabase());
	}

	/** The actions of this name about the article waiting in the send queue. */
	private int queued(String action) {
		try (Cursor c = DbThread.getDatabase().rawQuery("SELECT COUNT(*) FROM sync_queue WHERE action LIKE ? AND action LIKE ?",
				new String[] {"%\"" + action + "\"%", "%" + url + "%"})) {
			c.moveToFirst();
			return c.getInt(0);
		}
	}

	/** Saves the article and opens it in the reader; gives the reader's fragment. */
	private ReaderFragment read(String url) {
		this.url = url;
		new AddAction(false, new Item2(JsonNodeFactory.instance.objectNode().put("given_url", url).put("resolved_title", "Bread")
				.put("excerpt", "Flour, water and salt. Knead it. Let it rise. Bake it hot.")), UiContext.empty()).send();
		assertTrue("saved", JobSupport.await(() -> saved() != null));
		FragmentActivity reader = Robolectric.buildActivity(InternalReaderActivity.class,
				InternalReaderActivity.newIntent(RuntimeEnvironment.getApplication(), saved(), UiContext.empty())).setup().get();
		for (Fragment f : reader.getSupportFragmentManager().getFragments()) {
			if (f instanceof ReaderFragment) return (ReaderFragment) f;
		}
		throw new AssertionError("no reader");
	}

	/** Waits for the condition while frames pass: lists are laid out in a coming frame. */
	private static boolean soon(BooleanSupplier condition) {
		return JobSupport.await(() -> {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			return condition.getAsBoolean();
		});
	}

	@Test
	public void highlightIsKeptQueuedAndListed() {
		JobSupport.signInLocally("highlight@example.com");
		ReaderFragment reader = read("https://example.com/bread");

		// The selection's highlight button hands the selected text to the reader.
		reader.highlight("Knead it.");
		assertTrue("kept with the item", JobSupport.await(() -> saved().getAnnotations().size() == 1));
		assertEquals("Knead it.", saved().getAnnotations().get(0).quote);
		assertEquals(1, queued("add_annotation"));

		// The reader's annotations menu lists it.
		reader.showAnnotations();
		assertTrue("listed in the reader", soon(() -> SignedInUser.shows(reader.getActivity(), "Knead it.")));
	}

	@Test
	public void freeAccountHighlightsUpToItsLimit() {
		JobSupport.signInLocally("free@example.com");
		ReaderFragment reader = read("https://example.com/rolls");
		int limit = UserSession.getAccountStatus().getAnnotationLimit();
		// One highlight after another, as a user selects and highlights each.
		for (int i = 1; i <= limit; i++) {
			reader.highlight("Knead it.");
			int kept = i;
			assertTrue(JobSupport.await(() -> saved().getAnnotations().size() == kept));
		}

		// One more offers the upgrade instead.
		reader.highlight("Let it rise.");
		Dialog upsell = ShadowDialog.getLatestDialog();
		assertTrue("upsell shown", upsell != null && upsell.isShowing()
				&& SignedInUser.shows(upsell.getWindow().getDecorView(), reader.getString(R.string.lb_annotations_upsell_t)));
		assertTrue("only the allowed ones queued", JobSupport.await(() -> queued("add_annotation") == limit));
		assertEquals(limit, saved().getAnnotations().size());
	}
}
