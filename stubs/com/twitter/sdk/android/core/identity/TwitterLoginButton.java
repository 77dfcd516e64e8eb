package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * Stand-in for Twitter Kit's TwitterLoginButton (twitter-core, not served): a click signs in
 * through TwitterAuthClient, which fails here since Twitter sign-in is not available.
 */
public class TwitterLoginButton extends Button {

	private final TwitterAuthClient authClient = new TwitterAuthClient();
	private Callback<TwitterSession> callback;

	public TwitterLoginButton(Context context) {
		super(context);
	}

	public void setCallback(Callback<TwitterSession> callback) {
		this.callback = callback;
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		if (callback == null) {
			throw new IllegalStateException("Callback must not be null, did you call setCallback?");
		}
		authClient.authorize((Activity) getContext(), callback);
		return handled;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		authClient.onActivityResult(requestCode, resultCode, data);
	}
}
