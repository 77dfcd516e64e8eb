package com.garlelio.app.auth.signin.google;

import android.os.Bundle;

import com.google.android.gms.common.api.Scope;
import com.garlelio.app.App;
import com.garlelio.app.auth.signin.google.AuthProvider.AuthCallback;
import com.garlelio.app.auth.signin.google.GoogleClient.ErrorType;
import com.garlelio.util.android.task.BackgroundTask2;

import org.apache.a.c.i;

/**
 * Using Plus account. Obtaining token tied to backend.
 */
public class GooglePlusAuthProvider extends AccountAuthBase {

	/**
	 * Passed as the options bundle on every token request, so no extra options are ever sent.
	 */
	public static final Bundle extras = null;

	public GooglePlusAuthProvider() {
		super(new com.google.android.gms.common.api.f_2.a_2(App.getContext()).a(new Scope("email")).a(new Scope("profile"))
				.a(com.google.android.gms.plus.c_2.b), true);
	}

	@Override
	protected void onProfileReady(final String accountName, final com.google.android.gms.plus.a.a.a_2 person,
			final AuthCallback callback) {
		// The token request runs in doInBackground, off the calling thread; the callback is
		// invoked from onPostExecute.
		new BackgroundTask2() {
			private String token;

			@Override
			protected void doInBackground() throws Exception {
				token = com.google.android.gms.auth.b_2.a(App.getContext(), accountName,
						"audience:server:client_id:YOUR_GOOGLE_SERVER_CLIENT_ID", extras);
			}

			@Override
			protected void onPostExecute(boolean success, Throwable error) {
				// Success needs both a finished task and a token that passes the i.c test. Any
				// other outcome is reported as RETRYABLE.
				if (success && !i.c((CharSequence) token)) {
					ProfileInfo profileInfo = new ProfileInfo(person, accountName, token, null);
					callback.onSuccess(profileInfo);
				} else {
					callback.onError(ErrorType.RETRYABLE);
				}
			}
		}.execute();
	}

	@Override
	protected void onApiReady(AuthCallback callback, boolean signIn, com.google.android.gms.common.api.f_2 client) {
	}

	@Override
	public void connectAndSignIn(final AuthCallback callback, final boolean signIn) {
		connect(new GoogleClient.SimpleGoogleCallback() {
			@Override
			public void onConnected(com.google.android.gms.common.api.f_2 client) {
				com.google.android.gms.plus.c_2.f.b(client);
				if (signIn) {
					com.google.android.gms.plus.c_2.f.a(client);
				}
				client.g();
				// The callback may be null. In that case the connection work still runs, with
				// nobody notified.
				if (callback != null) {
					callback.onSuccess((AuthProvider.ProfileData) null);
				}
			}

			// Handling for other errors.
			@Override
			public void onError(ErrorType error) {
				// Only PERMISSIONS_DENIED gets a second chance, by reusing the client when j()
				// reports true. Every other error, or no usable client, is passed on to the
				// callback, if one was given.
				if (error == ErrorType.PERMISSIONS_DENIED) {
					// Falls back to the current client when it is still connected.
					com.google.android.gms.common.api.f_2 client = getGoogleApiClient() != null && getGoogleApiClient().j() ? getGoogleApiClient() : null;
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
	public String getAccountName() {
		return "v1";
	}
}
