/*
 * Drives the reader screen for one article that has been saved locally. Each test signs in
 * locally, saves the URL with an AddAction, waits for the item to appear in the database, and
 * builds InternalReaderActivity on it. The first test uses the overflow popup to favourite and
 * then the archive button, checking the stored item after each step. The second installs the
 * PageScripts shadow so that it can answer the page script behind Copy by hand, and then reads the
 * clipboard.
 */
package com.garlelio.app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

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
	 * Reads the item back from the database on every call, so each await sees its current
	 * favourite and status; it stays null until the save has landed.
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
		// The overflow button opens a popup window, and its row is found by the menu item's exact
		// text.
		View popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		row(popup, reader.getString(R.string.mu_favorite)).performClick();
		assertTrue("favourited", JobSupport.await(() -> saved().isFavorite()));

		View archive = reader.findViewById(R.id.app_bar_archive);
		assertEquals("archive offered", View.VISIBLE, archive.getVisibility());
		archive.performClick();
		// The reader must also finish after archiving, so the user is taken off the archived
		// article.
		assertTrue("archived", JobSupport.await(() -> saved().getStatus() == 1));
		assertTrue("reader closed", reader.isFinishing());
	}

	/** The page's answer to the app's script that asks for one: Robolectric's web view keeps only the last script asked. */
	@Implements(WebView.class)
	public static class PageScripts extends ShadowWebView {
		/**
		 * Static because Robolectric creates the shadow for the web view itself; the test can
		 * reach the callback only through the class. Only callbacks that are not null replace it,
		 * so a script run without a callback does not clear the pending answer.
		 */
		static ValueCallback<String> answer;

		@Implementation
		protected void evaluateJavascript(String script, ValueCallback<String> callback) {
			if (callback != null) answer = callback;
			// Calling the shadow's own method keeps ShadowWebView's record of the script as well.
			super.evaluateJavascript(script, callback);
		}
	}

	/** Text selected in the article is copied as it stands: the web view gives it as a JSON string, escapes and all. */
	@Test
	@Config(shadows = PageScripts.class)
	public void copyFromASelection() {
		JobSupport.signInLocally("copy@example.com");
		new AddAction(false, new Item2(URL), UiContext.empty()).send();
		assertTrue("saved", JobSupport.await(() -> saved() != null));
		Activity reader = Robolectric.buildActivity(InternalReaderActivity.class,
				InternalReaderActivity.newIntent(RuntimeEnvironment.getApplication(), saved(), UiContext.empty())).setup().get();

		// A long press on the article: the web view starts its selection mode.
		JobSupport.find(reader.getWindow().getDecorView(), WebView.class).startActionMode(new ActionMode.Callback() {
			@Override public boolean onCreateActionMode(ActionMode mode, Menu menu) { return false; }
			@Override public boolean onPrepareActionMode(ActionMode mode, Menu menu) { return false; }
			@Override public boolean onActionItemClicked(ActionMode mode, MenuItem item) { return false; }
			@Override public void onDestroyActionMode(ActionMode mode) { }
		}, ActionMode.TYPE_FLOATING);
		// Copy asks the page for the selection through evaluateJavascript, and the callback is
		// kept in PageScripts.answer.
		reader.findViewById(R.id.app_bar_copy).performClick();
		PageScripts.answer.onReceiveValue("\"C:\\\\recipes\\tRye \\u003Cdark>\"");
		assertEquals("C:\\recipes\tRye <dark>", reader.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
	}

	/**
	 * A depth-first search that returns the first TextView whose text exactly equals the given
	 * string. contentEquals compares characters only, so styled text still matches. It returns
	 * null if nothing matches.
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
