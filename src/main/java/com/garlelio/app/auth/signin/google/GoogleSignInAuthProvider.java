/*
 * Signs in through the Google Sign-In API with a client built to request an ID token and the email
 * address. onApiReady tries a silent sign-in first. If that fails, signIn is set and an activity
 * is available, it opens the interactive sign-in screen with request code 234 and sends the
 * returned result back through handleSignInResult with signIn false. Results that arrive for a
 * callback that isCurrentCallback rejects are dropped. Once the client connects, signOut signs
 * out, optionally revokes access, and disconnects before it reports.
 */
package com.garlelio.app.auth.signin.google;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.ResultCallback;
import com.garlelio.app.App;
import com.garlelio.app.auth.signin.google.AuthProvider.AuthCallback;
import com.garlelio.app.auth.signin.google.AuthProvider.ProfileData;
import com.garlelio.app.auth.signin.google.GoogleClient.ErrorType;
import com.garlelio.sdk.util.ActivityHost;

import org.apache.commons.lang3.StringUtils;

public class GoogleSignInAuthProvider extends AccountAuthBase {

	/**
	 * Listener registered for the interactive sign-in result. It is kept so that a new attempt can
	 * remove the previous one before adding its own.
	 */
	private ActivityHost.ActivityResultListener activityResultListener;

	public GoogleSignInAuthProvider() {
		super(new com.google.android.gms.common.api.GoogleApiClient.Builder(App.getApp().getContext())
				.addApi(com.google.android.gms.auth.api.Auth.GOOGLE_SIGN_IN_API, buildSignInOptions()), false);
	}

	/**
	 * Asks for an ID token for the given server client id, plus the email address, on top of the
	 * default sign-in options.
	 */
	private static GoogleSignInOptions buildSignInOptions() {
		return new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestIdToken("YOUR_GOOGLE_SERVER_CLIENT_ID")
				.requestEmail()
				.build();
	}

	@Override
	protected void onProfileReady(String accountName, com.google.android.gms.plus.model.people.Person person, AuthCallback callback) {
	}

	@Override
	protected void onApiReady(final AuthCallback callback, final boolean signIn,
			final com.google.android.gms.common.api.GoogleApiClient client) {
		// When pendingResult.isDone() is true the result is handled right away. Otherwise it is handled
		// once it arrives, and a result for a callback that is no longer current is dropped.
		com.google.android.gms.common.api.OptionalPendingResult<com.google.android.gms.auth.api.signin.GoogleSignInResult> pendingResult =
				com.google.android.gms.auth.api.Auth.GoogleSignInApi.silentSignIn(client);
		if (pendingResult.isDone()) {
			handleSignInResult(callback, pendingResult.get(), signIn, client);
		} else {
			pendingResult.setResultCallback(new ResultCallback<com.google.android.gms.auth.api.signin.GoogleSignInResult>() {
				@Override
				public void onResult(com.google.android.gms.auth.api.signin.GoogleSignInResult result) {
					if (!isCurrentCallback(callback)) return;
					handleSignInResult(callback, result, signIn, client);
				}
			});
		}
	}

	private void handleSignInResult(final AuthCallback callback, com.google.android.gms.auth.api.signin.GoogleSignInResult result,
			final boolean signIn, final com.google.android.gms.common.api.GoogleApiClient client) {
		if (result.isSuccess()) {
			GoogleSignInAccount account = result.getSignInAccount();
			callback.onSuccess(new GoogleCredentials(account));

		} else {

			// The retry from the activity result passes signIn false, so a second failure goes to
			// onError instead of opening the sign-in screen again.
			if (signIn && getActivity() != null) {
				// Start activity for silent auth failed
				if (activityResultListener != null) {
					// Removing the listener from an earlier attempt keeps two listeners from both
					// handling the same result.
					getActivity().removeActivityResultListener(activityResultListener);
				}
				activityResultListener = new ActivityHost.ActivityResultListener() {
					@Override
					public void onActivityResult(ActivityHost activity, int requestCode, int resultCode, Intent data) {
						if (!isCurrentCallback(callback)) return;
						// Only results for the request started below with code 234 are handled;
						// other results delivered to this activity are ignored.
						if (requestCode == 234) {
							handleSignInResult(callback, com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInResultFromIntent(data), false, client);
						}
					}
				};
				getActivity().addActivityResultListener(activityResultListener);
				Intent intent = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInIntent(getGoogleApiClient());
				getActivity().startActivityForResult(intent, 234);
			} else {
				// Reached when signIn is false or no activity is available. For example, status
				// 12501 maps to RECOVERY_CANCEL, and any other code that is not cancelled maps to
				// RETRYABLE.
				callback.onError(toErrorType(result.getStatus()));
			}
		}
	}

	private GoogleClient.ErrorType toErrorType(Status status) {
		// A status whose isCanceled() is true, or codes 12501 and 16, count as a cancel. Every other code
		// is RETRYABLE.
		if (status.isCanceled()) return ErrorType.RECOVERY_CANCEL;
		int statusCode = status.getStatusCode();
		switch (statusCode) {
			case 12501:
			case 16: {
				return ErrorType.RECOVERY_CANCEL;
			}
			default: {
				return ErrorType.RETRYABLE;
			}
		}
	}

	/**
	 * Signs user out of google library. And optionally disconnects.
	 */
	@Override
	public void signOut(final AuthCallback callback, final boolean revoke) {
		// The sign-out steps run in onConnected; onStarted and onPermissionsRequested need no
		// action here.
		attachListener(new GoogleClient.GoogleClientListener() {
			@Override
			public void onStarted() {
			}

			@Override
			public void onPermissionsRequested() {
			}

			@Override
			public void onConnected(final com.google.android.gms.common.api.GoogleApiClient client) {
				com.google.android.gms.auth.api.Auth.GoogleSignInApi.signOut(client).setResultCallback(new ResultCallback<Status>() {
					@Override
					public void onResult(Status status) {
						// A failed sign out is reported as an error.
						if (status.isSuccess()) {
							// When revoke is true, the revokeAccess(client) step runs next, and success
							// follows whatever status it returns.
							if (revoke) {
								com.google.android.gms.auth.api.Auth.GoogleSignInApi.revokeAccess(client).setResultCallback(new ResultCallback<Status>() {
									@Override
									public void onResult(Status status) {
										// disconnect() runs on every path before the callback fires.
										client.disconnect();
										callback.onSuccess(null);
									}
								});
							} else {
								client.disconnect();
								callback.onSuccess(null);
							}
						} else {
							// A failed sign out reaches the callback as onError(null), so callers
							// must accept a null error type.
							client.disconnect();
							callback.onError(null);
						}
					}
				});
			}

			@Override
			public void onError(GoogleClient.ErrorType error) {
				// Connection errors go straight to the callback, and no sign-out step runs.
				callback.onError(error);
			}
		});
	}

	@Override
	public String getVersion() {
		// Marks this provider as the v2 flow, next to the Plus provider's v1.
		return "v2";
	}

	/**
	 * Adapts a GoogleSignInAccount to ProfileData, reading each field from the account on every
	 * call.
	 */
	protected class GoogleCredentials implements ProfileData {
		private final GoogleSignInAccount account;

		public GoogleCredentials(GoogleSignInAccount account) {
			this.account = account;
		}

		@Override
		public String getEmail() {
			return account.getEmail();
		}

		@Override
		public String getUserId() {
			return account.getId();
		}

		@Override
		public String getFirstName() {
			return account.getGivenName();
		}

		@Override
		public String getLastName() {
			return account.getFamilyName();
		}

		@Override
		public String getPhotoUrl() {
			Uri uri = account.getPhotoUrl();
			// A null uri, or one whose scheme fails the StringUtils.startsWith check with "http", gives null.
			return uri != null && StringUtils.startsWith(uri.getScheme(), "http")? uri.toString(): null;
		}

		@Override
		public String getToken() {
			return "3";
		}

		@Override
		public String getGender() {
			// Gender is never read from the account, so this always returns null.
			return null;
		}
	}
}
