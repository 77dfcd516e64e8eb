package com.garlelio.app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import com.garlelio.app.JobSupport;
import com.garlelio.sdk.api.action.AddAction;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.db.DbThread;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.item.ItemLoader;
import com.owen.AgainPro.R;

/** The reader's app bar on a saved article: favourite from the overflow menu, archive from its button. */
@RunWith(RobolectricTestRunner.class)
public class ReaderAppBarJobTest {

	private static final String URL = "https://example.com/reader-bar";

	/**
	 * Loaded from the database on every call, so each check sees the stored state. It is null
	 * until the save is stored.
	 */
	private static Item2 saved() {
		return ItemLoader.load(URL, DbThread.getDatabase());
	}

	@Test
	public void favouriteThenArchiveFromTheAppBar() {
		JobSupport.signInLocally("bar@example.com");
		new AddAction(false, new Item2(URL), UiContext.empty()).send();
		assertTrue("saved", JobSupport.await(() -> saved() != null));
		Activity reader = Robolectric.buildActivity(InternalReaderActivity.class,
				InternalReaderActivity.newIntent(RuntimeEnvironment.getApplication(), saved(), UiContext.empty())).setup().get();

		reader.findViewById(R.id.app_bar_overflow).performClick();
		// The overflow menu opens in a popup window outside the activity's view tree, so its
		// content is taken from the application's latest popup.
		View popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		row(popup, reader.getString(R.string.mu_favorite)).performClick();
		assertTrue("favourited", JobSupport.await(() -> saved().isFavorite()));

		View archive = reader.findViewById(R.id.app_bar_archive);
		assertEquals("archive offered", View.VISIBLE, archive.getVisibility());
		archive.performClick();
		assertTrue("archived", JobSupport.await(() -> saved().getStatus() == 1));
		// Archiving from the app bar also closes the reader.
		assertTrue("reader closed", reader.isFinishing());
	}

	/**
	 * The first TextView whose text equals the given text exactly, found depth-first. It gives
	 * null when there is none.
	 */
	private static View row(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = row(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}
}
