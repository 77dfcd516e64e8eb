package com.garlelio.app.reader;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import com.garlelio.app.JobSupport;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.item.Item2;

@RunWith(RobolectricTestRunner.class)
public class InternalReaderActivityTest {

	/**
	 * An item built only from JSON, not stored first, opens in the reader, and its excerpt reaches
	 * the web view.
	 */
	@Test
	public void savedArticleIsShownInTheReader() {
		JobSupport.signInLocally("reader@example.com");
		ObjectNode json = JsonNodeFactory.instance.objectNode()
				.put("given_url", "https://example.com/slow-bread")
				.put("resolved_title", "Slow bread")
				.put("excerpt", "Flour, water and patience.");

		Activity reader = Robolectric.buildActivity(InternalReaderActivity.class,
				InternalReaderActivity.newIntent(RuntimeEnvironment.getApplication(), new Item2(json), UiContext.empty())).setup().get();

		assertTrue(JobSupport.await(() -> {
			WebView web = find(reader.getWindow().getDecorView());
			// The reader's HTML goes in through loadDataWithBaseURL. The shadow keeps only the
			// last load, which is null until the first one.
			return web != null && Shadows.shadowOf(web).getLastLoadDataWithBaseURL() != null
					&& Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Flour, water and patience.");
		}));
	}

	/**
	 * Depth-first. It gives null while no WebView is in the tree yet, which the wait above treats
	 * as not yet.
	 */
	private static WebView find(View view) {
		if (view instanceof WebView) return (WebView) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = find(((ViewGroup) view).getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}
}
