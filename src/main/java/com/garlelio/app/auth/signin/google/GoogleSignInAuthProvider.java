package com.garlelio.app.auth.signin.google;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.l;
import com.garlelio.app.App;
import com.garlelio.app.auth.signin.google.AuthProvider.AuthCallback;
import com.garlelio.app.auth.signin.google.AuthProvider.ProfileData;
import com.garlelio.app.auth.signin.google.GoogleClient.ErrorType;
import com.garlelio.sdk.util.ActivityHost;

import org.apache.a.c.i;

public class GoogleSignInAuthProvider extends AccountAuthBase {

	private ActivityHost.ActivityResultListener activityResultListener;

	public GoogleSignInAuthProvider() {
		super(new com.google.android.gms.common.api.f_2.a_2(App.getContext())
				.a(com.google.android.gms.auth.api.a_2.e, buildSignInOptions()), false);
	}

	private static GoogleSignInOptions buildSignInOptions() {
		return new GoogleSignInOptions.a_2(GoogleSignInOptions.d)
				.a("YOUR_GOOGLE_SERVER_CLIENT_ID")
				.b()
				.d();
	}

	@Override
	protected void onProfileReady(String accountName, com.google.android.gms.plus.a.a.a_2 person, AuthCallback callback) {
	}

	@Override
	protected void onApiReady(final AuthCallback callback, final boolean signIn,
			final com.google.android.gms.common.api.f_2 client) {
		// When pendingResult.a() is true the result is handled right away. Otherwise it is handled
		// once it arrives, and a result for a callback that is no longer current is dropped.
		com.google.android.gms.common.api.g<com.google.android.gms.auth.api.signin.b_2> pendingResult =
				com.google.android.gms.auth.api.a_2.h.b(client);
		if (pendingResult.a()) {
			handleSignInResult(callback, pendingResult.b(), signIn, client);
		} else {
			pendingResult.a(new l<com.google.android.gms.auth.api.signin.b_2>() {
				@Override
				public void a(com.google.android.gms.auth.api.signin.b_2 result) {
					if (!isCurrentCallback(callback)) return;
					handleSignInResult(callback, result, signIn, client);
				}
			});
		}
	}

	private void handleSignInResult(final AuthCallback callback, com.google.android.gms.auth.api.signin.b_2 result,
			final boolean signIn, final com.google.android.gms.common.api.f_2 client) {
		if (result.c()) {
			GoogleSignInAccount account = result.a();
			callback.onSuccess(new GoogleCredentials(account));

		} else {

			// A failed result while signIn is true and an activity is attached opens an
			// interactive sign-in screen instead of reporting an error.
			if (signIn && getActivity() != null) {
				// Start activity for silent auth failed
				if (activityResultListener != null) {
					// Only one listener stays registered, so an earlier attempt cannot also react
					// to this activity result.
					getActivity().removeActivityResultListener(activityResultListener);
				}
				activityResultListener = new ActivityHost.ActivityResultListener() {
					@Override
					public void onActivityResult(ActivityHost activity, int requestCode, int resultCode, Intent data) {
						if (!isCurrentCallback(callback)) return;
						// Must match the request code passed to startActivityForResult below.
						if (requestCode == 234) {
							// Re-enters with signIn false, so a second failure becomes an error
							// instead of opening the screen again.
							handleSignInResult(callback, com.google.android.gms.auth.api.a_2.h.a(data), false, client);
						}
					}
				};
				getActivity().addActivityResultListener(activityResultListener);
				Intent intent = com.google.android.gms.auth.api.a_2.h.a(getGoogleApiClient());
				getActivity().startActivityForResult(intent, 234);
			} else {
				callback.onError(toErrorType(result.b()));
			}
		}
	}

	private GoogleClient.ErrorType toErrorType(Status status) {
		// A status whose d() is true, or codes 12501 and 16, count as a cancel. Every other code
		// is RETRYABLE.
		if (status.d()) return ErrorType.RECOVERY_CANCEL;
		int statusCode = status.e();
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
	public void connectAndSignIn(final AuthCallback callback, final boolean signIn) {
		connect(new GoogleClient.GoogleClientListener() {
			@Override
			public void onStarted() {
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onConnected(final com.google.android.gms.common.api.f_2 client) {
				com.google.android.gms.auth.api.a_2.h.c(client).a(new l<Status>() {
					@Override
					public void a(Status status) {
						// A failed sign out is reported as an error.
						if (status.c()) {
							// When signIn is true, the d(client) step runs next, and success
							// follows whatever status it returns.
							if (signIn) {
								com.google.android.gms.auth.api.a_2.h.d(client).a(new l<Status>() {
									@Override
									public void a(Status status) {
										// g() runs on every path before the callback fires.
										client.g();
										callback.onSuccess((AuthProvider.ProfileData) null);
									}
								});
							} else {
								client.g();
								callback.onSuccess((AuthProvider.ProfileData) null);
							}
						} else {
							client.g();
							// A failed first step reaches the callback with a null ErrorType.
							callback.onError((GoogleClient.ErrorType) null);
						}
					}
				});
			}

			@Override
			public void onError(GoogleClient.ErrorType error) {
				callback.onError(error);
			}
		});
	}

	@Override
	public String getAccountName() {
		return "v2";
	}

	protected class GoogleCredentials implements ProfileData {
		private final GoogleSignInAccount account;

		public GoogleCredentials(GoogleSignInAccount account) {
			this.account = account;
		}

		@Override
		public String getEmail() {
			return account.b();
		}

		@Override
		public String getUserId() {
			return account.c();
		}

		@Override
		public String getFirstName() {
			return account.g();
		}

		@Override
		public String getLastName() {
			return account.f();
		}

		@Override
		public String getPhotoUrl() {
			Uri uri = account.h();
			// A null uri, or one whose scheme fails the i.j check with "http", gives null.
			return uri != null && i.j(uri.getScheme(), "http")? uri.toString(): null;
		}

		@Override
		public String getToken() {
			return "3";
		}

		@Override
		public String getGender() {
			// No gender is available from this account, so this is always null.
			return null;
		}
	}
}
