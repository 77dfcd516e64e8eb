/*
 * Signs a user in with a Google account, then exchanges the profile for an app session through
 * TokenSignInRequest. There are two entry points. tryAutoSignIn connects without an activity, once
 * per instance, when the preference allows it. doSignIn runs the interactive path: it signs out
 * first if the reconnect flag is set, then connects with the activity after a delay. Both paths
 * end in finishSignIn, which uses the state field to refuse a second exchange while one is in
 * flight and returns state to IDLE when the request completes.
 */
package com.garlelio.app.auth.signin;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.garlelio.app.App;
import com.garlelio.app.auth.signin.google.AuthProvider;
import com.garlelio.app.auth.signin.google.AuthProviderFactory;
import com.garlelio.app.auth.signin.google.GoogleClient;
import com.garlelio.sdk.analytics.events.SignInAnalytics;
import com.garlelio.sdk.api.request.LoginTask;
import com.garlelio.sdk.api.request.ApiTask;
import com.garlelio.sdk.api.request.TokenSignInRequest;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.prefs.DataStore;
import com.garlelio.sdk.util.ActivityHost;

/**
 * Signs in with a Google account through Google Play services.
 */
public class PlayServicesSignIn extends SignInFlow {

    public static final Bundle NO_ARGS = null;
    private final ActivityHost activity;

    /**
     * Adds two hooks for this flow. onError receives connection failures from the interactive
     * path, and a false isStillActive makes a late automatic result be dropped.
     */
    public abstract static class SignInListener implements SignInFlow.FlowListener {
        public abstract void onError(GoogleClient.ErrorType errorType);
        public abstract boolean isStillActive();
    }

    /**
     * AUTO_SIGNING forces getSignInType to EXISTING_USER. POCKET_SIGNING blocks a second
     * finishSignIn until the request completes and state resets to IDLE.
     */
    private enum State {
        IDLE,
        AUTO_SIGNING,
        MANUAL_SIGNING,
        RESOLVING_ERROR,
        POCKET_SIGNING;
    }

    /** Whether an automatic sign in may still be tried.
     * Cleared once it has been tried or the user starts a sign in.
     * */
    private boolean autoSignIn = ApiPreferences.gsAutoEnable.get();
    private State state = State.IDLE;
    /**
     * True while the provider resolves a connection problem with the user. It is carried across
     * recreation by saveState and restoreState.
     */
    private boolean resolvingError;

    private final SignInListener listener;
    /**
     * The provider is chosen once, when this flow is built, from the login state and the stored
     * provider version.
     */
    private final AuthProvider provider = AuthProviderFactory.createProvider();

    public PlayServicesSignIn(Context context, SignInListener listener, String sourceName) {
        super(context, listener, sourceName);
        this.activity = ActivityHost.from(context);
        this.listener = listener;
    }

    public void tryAutoSignIn() {
        if (!autoSignIn) {
            return;
        }
        // With the reconnect flag set, no silent attempt is made; doSignIn handles that case by
        // signing out first.
        if (ApiPreferences.GOOGLE_RECONNECT.get()) {
            return;
        }
        state = State.AUTO_SIGNING;
        provider.connect(new AuthProvider.AuthCallback() {
            @Override
            public void onSuccess(AuthProvider.ProfileData profileData) {
                // The result is used only if no manual sign in has cleared autoSignIn in the
                // meantime and the listener still reports itself active. Either way, the automatic
                // try is spent.
                if (autoSignIn && listener.isStillActive()) {
                    finishSignIn(profileData);
                }
                autoSignIn = false;
            }

            @Override
            public void onError(GoogleClient.ErrorType errorType) {
                autoSignIn = false;
            }
        });
    }

    /**
     * Disconnects the Google API client.
     */
    public void disconnect() {
        provider.disconnect();
    }

    /**
     * Start the sign in flow, may prompt user. Progress, errors and the result go to the SignInListener given at construction.
     */
    @Override
    public void doSignIn(final LoginTask.SignInMode userType, FlowListener listener) {
        // Starting manually ends any pending automatic attempt, because its success handler checks
        // autoSignIn and drops the result.
        autoSignIn = false;
        state = State.MANUAL_SIGNING;
        this.listener.onFlowBegin(this);
        this.listener.onStarted();
        // With the reconnect flag set, the account is signed out without revoking, and the
        // connection is requested whether the sign out succeeds or fails. A failure is only
        // recorded in analytics, split by new or existing user.
        if (ApiPreferences.GOOGLE_RECONNECT.get()) {
            provider.signOut(new AuthProvider.AuthCallback() {
                @Override
                public void onSuccess(AuthProvider.ProfileData profileData) {
                    requestConnection();
                }

                @Override
                public void onError(GoogleClient.ErrorType errorType) {
                    if (PlayServicesSignIn.this.userType == LoginTask.SignInMode.NEW_USER) {
                        SignInAnalytics.GOOGLE_SIGN_UP_RECONNECT_FAILED.send();
                    } else {
                        SignInAnalytics.GOOGLE_LOGIN_RECONNECT_FAILED.send();
                    }
                    requestConnection();
                }
            }, false);
        } else {
            requestConnection();
        }

    }

    /**
     * Request a connection, which potentially opens UI to prompt the user to sign in.
     */
    private void requestConnection() {
        // connectWithActivity runs on the UI handler after a 1000 ms delay, so the callbacks below
        // arrive at least that long after doSignIn returns.
        App.getUiHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                provider.connectWithActivity(activity, new AuthProvider.RetryableAuthCallback() {
                    @Override
                    public void onSuccess(AuthProvider.ProfileData profileData) {
                        resolvingError = false;
                        finishSignIn(profileData);
                    }

                    @Override
                    public void onResolvingStarted() {
                        // resolvingError stays true from the start of a resolution until its
                        // success or error.
                        resolvingError = true;
                    }

                    @Override
                    public void onSignInPrompted() {
                        if (getSignInType() == LoginTask.SignInMode.EXISTING_USER) {
                            SignInAnalytics.PERMISSIONS_REQUEST_GOOGLE_LOGIN.send();
                        } else {
                            SignInAnalytics.PERMISSIONS_REQUEST_GOOGLE_SIGNUP.send();
                        }
                    }

                    @Override
                    public void onError(GoogleClient.ErrorType errorType) {
                        resolvingError = false;
                        // Errors go only to listener.onError. State stays MANUAL_SIGNING and
                        // onFlowEnd is not called.
                        listener.onError(errorType);
                    }
                });
            }
        }, 1000);
    }

    /**
     * Turns on the reconnect flag. The next doSignIn then signs out before connecting, and
     * tryAutoSignIn does nothing.
     */
    public void updateSettings() {
        DataStore.enable(ApiPreferences.GOOGLE_RECONNECT);
    }

    /**
     * Get the sign in type this request should be
     */
    private LoginTask.SignInMode getSignInType() {
        // Example: with userType NEW_USER during an automatic attempt, this returns EXISTING_USER.
        // In any other state it returns userType as set.
        if (state == State.AUTO_SIGNING) {
            return LoginTask.SignInMode.EXISTING_USER;
        }
        return userType;
    }

    private void finishSignIn(final AuthProvider.ProfileData profileData) {
        if (state == State.POCKET_SIGNING) {
            return;
        }
        // isAutoSignIn and the mode are read before state moves to POCKET_SIGNING, because
        // getSignInType depends on state still being AUTO_SIGNING.
        final boolean isAutoSignIn = state == State.AUTO_SIGNING;
        final LoginTask.SignInMode userType = getSignInType();
        state = State.POCKET_SIGNING;

        if (userType == LoginTask.SignInMode.EXISTING_USER) {
            SignInAnalytics.GOOGLE_LOGIN_STARTED.send();
        } else {
            SignInAnalytics.GOOGLE_SIGN_UP_STARTED.send();
        }

        // onFlowBegin and onStarted are sent here again. On the manual path the listener already
        // had them from doSignIn; on the automatic path this is their first call.
        listener.onFlowBegin(this);
        listener.onStarted();
        final TokenSignInRequest request = new TokenSignInRequest(userType, profileData, isAutoSignIn, provider.getVersion());
        request.setCallback(new ApiTask.TaskCallback() {
            @Override
            public void onComplete(ApiTask task, boolean success) {
                // State returns to IDLE before the listener runs, so a sign in started from
                // onFlowEnd is not blocked.
                state = State.IDLE;
                if (!success) {
                    // When the server rejected the Google token, the provider signs out and
                    // revokes access, with no callback, before the failure is reported.
                    if (request.isTokenRejected()) {
                        provider.signOut(null, true);
                    }
                }
                listener.onFlowEnd(PlayServicesSignIn.this, request, success);
            }
        });
        request.setSource(getSourceName());
        request.execute();
    }

    /**
     * Only resolvingError is saved. After recreation, state and autoSignIn start again from their
     * field defaults.
     */
    public void saveState(Bundle outState) {
        outState.putBoolean("isResolvingError", resolvingError);
    }

    public void restoreState(Bundle savedInstanceState) {
        resolvingError = savedInstanceState.getBoolean("isResolvingError");
    }

    /**
     * Checks the Google Play services status of the device.
     *
     * @return true if available; for problems that may be recoverable, returns <code>soft</code>.
     */
    public static boolean isPlayServicesAvailable(Context context, boolean soft) {
        // Status 0 gives true; the codes in the middle group give soft; 1, 9, 10, 11, 16 and any
        // unlisted value give false. Example: status 2 returns true only when soft is true.
        switch (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context)) {
            case 0:
                return true;
            case 1:
            case 9:
            case 10:
            case 11:
            case 16:
                return false;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 14:
            case 15:
            case 17:
            case 18:
                return soft;
            default:
                return false;
        }
    }

}
