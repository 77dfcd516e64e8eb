package com.garlelio.app.auth.signin.google;

import android.os.Bundle;

import com.google.android.gms.common.api.Scope;
import com.garlelio.app.App;
import com.garlelio.app.auth.signin.google.AuthProvider.AuthCallback;
import com.garlelio.app.auth.signin.google.GoogleClient.ErrorType;
import com.garlelio.util.android.task.BackgroundTask;

import org.apache.commons.lang3.StringUtils;

/**
 * Using Plus account. Obtaining token tied to backend.
 */
public class GooglePlusAuthProvider extends AccountAuthBase {

	/**
	 * Passed as the options bundle on every token request, so no extra options are ever sent.
	 */
	public static final Bundle extras = null;

	public GooglePlusAuthProvider() {
		super(new com.google.android.gms.common.api.GoogleApiClient.Builder(App.getApp().getContext()).addScope(new Scope("email")).addScope(new Scope("profile"))
				.addApi(com.google.android.gms.plus.Plus.API), true);
	}

	@Override
	protected void onProfileReady(final String accountName, final com.google.android.gms.plus.model.people.Person person,
			final AuthCallback callback) {
		// The token request runs in doInBackground, off the calling thread; the callback is
		// invoked from onFinished.
		new BackgroundTask() {
			private String token;

			@Override
			protected void doInBackground() throws Exception {
				token = com.google.android.gms.auth.GoogleAuthUtil.getToken(App.getApp().getContext(), accountName,
						"audience:server:client_id:YOUR_GOOGLE_SERVER_CLIENT_ID", extras);
			}

			@Override
			protected void onFinished(boolean success, Throwable error) {
				// Success needs both a finished task and a token that passes the StringUtils.isBlank test. Any
				// other outcome is reported as RETRYABLE.
				if (success && !StringUtils.isBlank(token)) {
					ProfileInfo profileInfo = new ProfileInfo(person, accountName, token, null);
					callback.onSuccess(profileInfo);
				} else {
					callback.onError(ErrorType.RETRYABLE);
				}
			}
		}.execute();
	}

	@Override
	protected void onApiReady(AuthCallback callback, boolean signIn, com.google.android.gms.common.api.GoogleApiClient client) {
	}

	@Override
	public void signOut(final AuthCallback callback, final boolean revoke) {
		attachListener(new GoogleClient.SimpleGoogleCallback() {
			@Override
			public void onConnected(com.google.android.gms.common.api.GoogleApiClient client) {
				com.google.android.gms.plus.Plus.AccountApi.clearDefaultAccount(client);
				if (revoke) {
					com.google.android.gms.plus.Plus.AccountApi.revokeAccessAndDisconnect(client);
				}
				client.disconnect();
				// The callback may be null. In that case the connection work still runs, with
				// nobody notified.
				if (callback != null) {
					callback.onSuccess(null);
				}
			}

			// Handling for other errors.
			@Override
			public void onError(ErrorType error) {
				// Only PERMISSIONS_DENIED gets a second chance, by reusing the client when isConnected()
				// reports true. Every other error, or no usable client, is passed on to the
				// callback, if one was given.
				if (error == ErrorType.PERMISSIONS_DENIED) {
					// Falls back to the current client when it is still connected.
					com.google.android.gms.common.api.GoogleApiClient client = getGoogleApiClient() != null && getGoogleApiClient().isConnected() ? getGoogleApiClient() : null;
					if (client != null) {
						onConnected(client);
						return;
					}
				}
				if (callback != null) {
					callback.onError(error);
				}
			}
		});
	}

	@Override
	public String getVersion() {
		return "v1";
	}
}
