package com.garlelio.sdk.analytics.events;

import com.garlelio.sdk.api.action.ActionEvent;

/**
 * Events of the find-followers screens.
 */
public class Analytics {

	/** The page was shown, reached from source. */
	public static void track(String page, String source) {
		// Both methods send the same page and source, told apart only by "open" and "click".
		new ActionEvent(page, source, "open", "1").send();
	}

	/** The main action of the page was used. */
	public static void trackAction(String page, String source) {
		new ActionEvent(page, source, "click", "1").send();
	}
}
