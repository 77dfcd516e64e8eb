package com.garlelio.app.auth.signin.google;

import com.garlelio.sdk.util.ActivityHost;

public interface AuthProvider {

    void disconnect();

    void connect(AuthCallback callback);

    /**
     * revoke tells the provider to also revoke the app's access; callback may be null, as the
     * rejected token path passes.
     */
    void signOut(AuthCallback callback, boolean revoke);

    void connectWithActivity(ActivityHost activity, RetryableAuthCallback callback);

    String getVersion();

    /**
     * Exactly one of onError or onSuccess is expected per connect.
     */
    public interface AuthCallback {
        void onError(GoogleClient.ErrorType errorType);

        void onSuccess(ProfileData profileData);
    }

    public interface ProfileData {
        String getEmail();

        String getToken();

        String getUserId();

        String getFirstName();

        String getLastName();

        String getGender();

        String getPhotoUrl();
    }

    /**
     * Adds progress hooks for the interactive connect: an error resolution began, or the user was
     * prompted.
     */
    public interface RetryableAuthCallback extends AuthCallback {
        void onResolvingStarted();

        void onSignInPrompted();
    }
}
