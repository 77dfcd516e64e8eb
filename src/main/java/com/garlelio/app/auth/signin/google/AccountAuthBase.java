/*
 * Common base for Google account providers built on a GoogleClient. connect and
 * connectWithActivity each record their callback as the current one and start the client. Once the
 * client connects, finishConnect either loads the profile and passes it to onProfileReady, or
 * hands the API client to onApiReady; subclasses implement both. Each forwarded event is checked
 * against the recorded callbacks first, so only the most recent request hears results and older
 * ones are dropped without notice. ProfileInfo wraps a profile and token in the ProfileData shape
 * that callers consume.
 */
package com.garlelio.app.auth.signin.google;

import android.Manifest;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.garlelio.sdk.util.ActivityHost;

public abstract class AccountAuthBase implements AuthProvider {

    private final boolean fetchProfile;
    private final GoogleClient clientHolder;

    private AuthCallback resultCallback;
    private ActivityHost activity;
    private RetryableAuthCallback connectCallback;

    /**
     * When the profile is to be fetched, GET_ACCOUNTS is appended unless already present, so the
     * client requests it along with the rest.
     */
    public AccountAuthBase(GoogleApiClient.Builder googleApiClientBuilder, boolean fetchProfile, String... permissions) {
        this.fetchProfile = fetchProfile;
        if (fetchProfile && !org.apache.commons.lang3.ArrayUtils.contains(permissions, Manifest.permission.GET_ACCOUNTS)) {
            permissions = org.apache.commons.lang3.ArrayUtils.add(permissions, Manifest.permission.GET_ACCOUNTS);
        }
        clientHolder = new GoogleClient(googleApiClientBuilder, permissions);
    }

    /**
     * Clearing both fields before each new request makes callbacks from an earlier request fail
     * isCurrentCallback.
     */
    private void clearCallbacks() {
        connectCallback = null;
        resultCallback = null;
    }

    @Override
    public void connectWithActivity(ActivityHost activity, final RetryableAuthCallback callback) {
        clearCallbacks();
        // Both the callback and the activity are kept, and getActivity returns this activity to
        // subclasses.
        this.connectCallback = callback;
        this.activity = activity;
        clientHolder.connectWithActivity(activity, new GoogleClient.GoogleClientListener() {
            @Override
            public void onConnected(GoogleApiClient googleApiClient) {
                // Each handler returns at once if a newer request has replaced this callback since
                // it was registered.
                if (!isCurrentCallback(callback)) {
                    return;
                }
                finishConnect(callback, true);
            }

            @Override
            public void onError(GoogleClient.ErrorType errorType) {
                if (!isCurrentCallback(callback)) {
                    return;
                }
                callback.onError(errorType);
            }

            @Override
            public void onStarted() {
                if (!isCurrentCallback(callback)) {
                    return;
                }
                callback.onResolvingStarted();
            }

            @Override
            public void onPermissionsRequested() {
                if (!isCurrentCallback(callback)) {
                    return;
                }
                // The permission prompt is reported as a sign in prompt.
                callback.onSignInPrompted();
            }
        });
    }

    @Override
    public void connect(final AuthCallback callback) {
        clearCallbacks();
        this.resultCallback = callback;
        clientHolder.connect(new GoogleClient.GoogleClientListener() {
            // connect passes no activity, so the client never resolves failures or prompts for
            // permissions on this path. These two hooks stay empty, and only connect or error
            // results are forwarded.
            @Override
            public void onStarted() {

            }

            @Override
            public void onPermissionsRequested() {

            }

            @Override
            public void onConnected(GoogleApiClient googleApiClient) {
                if (!isCurrentCallback(callback)) {
                    return;
                }
                // Passes false as hasActivity, so onApiReady knows no activity was given.
                finishConnect(callback, false);
            }

            @Override
            public void onError(GoogleClient.ErrorType errorType) {
                if (!isCurrentCallback(callback)) {
                    return;
                }
                callback.onError(errorType);
            }
        });
    }

    /**
     * Lets a subclass drive the client with its own listener. Clearing the callbacks means any
     * outstanding connect result is dropped by isCurrentCallback.
     */
    protected void attachListener(GoogleClient.GoogleClientListener listener) {
        clearCallbacks();
        clientHolder.connect(listener);
    }

    private void finishConnect(final AuthCallback callback, boolean hasActivity) {
        GoogleApiClient googleApiClient = clientHolder.getApiClient();
        if (fetchProfile) {
            // The account name is read right after connecting, before the asynchronous profile
            // load, and is passed along with the loaded person.
            final String accountName = Plus.AccountApi.getAccountName(googleApiClient);
            PlusProfileLoader.load(googleApiClient, new PlusProfileLoader.Callback() {
                @Override
                public void onLoaded(Person person) {
                    if (!isCurrentCallback(callback)) {
                        return;
                    }
                    // A null person is reported as RETRYABLE.
                    if (person != null) {
                        onProfileReady(accountName, person, callback);
                    } else {
                        callback.onError(GoogleClient.ErrorType.RETRYABLE);
                    }
                }
            });
        } else {
            onApiReady(callback, hasActivity, googleApiClient);
        }
    }

    protected abstract void onApiReady(AuthCallback callback, boolean hasActivity, GoogleApiClient googleApiClient);

    protected abstract void onProfileReady(String accountName, Person person, AuthCallback callback);

    @Override
    public void disconnect() {
        clientHolder.disconnect();
    }

    protected GoogleApiClient getGoogleApiClient() {
        return clientHolder.getApiClient();
    }

    protected boolean isCurrentCallback(AuthCallback callback) {
        // This compares identity: a callback matches only if it is the very object stored by the
        // latest connect or connectWithActivity.
        return callback == resultCallback || callback == connectCallback;
    }

    protected ActivityHost getActivity() {
        return activity;
    }

    /**
     * Carries a loaded profile together with the user id, email and token supplied by the
     * subclass. Names, gender and photo are read from the person when asked.
     */
    protected class ProfileInfo implements ProfileData {
        private final Person plusResult;
        private final String userId;
        private final String email;
        private final String token;

        public ProfileInfo(Person plusResult, String userId, String email, String token) {
            this.plusResult = plusResult;
            this.userId = userId;
            this.email = email;
            this.token = token;
        }

        public String getEmail() {
            return email;
        }

        public String getToken() {
            return token;
        }

        public String getUserId() {
            return userId;
        }

        @Override
        public String getFirstName() {
            return plusResult.getName().getGivenName();
        }

        @Override
        public String getLastName() {
            return plusResult.getName().getFamilyName();
        }

        @Override
        public String getGender() {
            // Any gender value other than 0 or 1 maps to "other".
            switch (plusResult.getGender()) {
                case 0:
                    return "male";
                case 1:
                    return "female";
                default:
                    return "other";
            }
        }

        @Override
        public String getPhotoUrl() {
            Person.Image image = plusResult.getImage();
            // Returns null when the person has no image or the image has no URL.
            if (image != null && image.hasUrl()) {
                return image.getUrl();
            }
            return null;
        }
    }
}
