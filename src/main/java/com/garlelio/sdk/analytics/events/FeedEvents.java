package com.garlelio.sdk.analytics.events;

import com.garlelio.sdk.api.action.ActionEvent;

/**
 * Events of the feed screen and its intro.
 */
public class FeedEvents {

	public static void track(String subject, String action) {
		// Every feed event is sent with "feed" first and "1" last.
		new ActionEvent("feed", subject, action, "1").send();
	}

	public static void trackIntroViewed() {
		track("intro", "view");
	}

	public static void trackIntroDismissed() {
		track("intro", "dismiss");
	}
}
