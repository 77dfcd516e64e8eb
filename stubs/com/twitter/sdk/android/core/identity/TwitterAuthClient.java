package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * Stand-in for Twitter Kit's TwitterAuthClient (twitter-core, not served). Twitter sign-in is not
 * available here, so every authorize call fails at once through the callback.
 */
public class TwitterAuthClient {

	public void authorize(Activity activity, Callback<TwitterSession> callback) {
		if (callback != null) {
			callback.failure(new TwitterException("Twitter sign-in is not available"));
		}
	}

	/**
	 * Does nothing, unlike Twitter Kit's client.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
