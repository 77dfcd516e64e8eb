/*
 * Keeps a persisted list of strings, stored under ApiPreferences.socialAccounts, together with the
 * login actions that fill such a list. AuthAction.execute succeeds at once when a target needs no
 * auth or its name is already in the list that App.getSocialAccounts returns. Otherwise it runs
 * the target's authenticate step, sends the resulting token data in a SocialTokenRequest, and on
 * success adds the target name to that list. The AuthActions factories supply the unsupported,
 * Facebook and Twitter variants.
 */
package com.garlelio.sdk.api;

import android.content.Context;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.app.App;
import com.garlelio.sdk.api.action.SharePostAction;
import com.garlelio.sdk.api.request.ApiTask;
import com.garlelio.sdk.api.request.SocialTokenRequest;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.util.json.JsonComparator;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A persistent list of strings.
 */
public class StringListSetting extends ListCache<String> {

    /**
     * Each JSON element is kept as its text through getText, which subclasses can override.
     */
    @Override
    protected String parseItem(JsonNode node) {
        return getText(node);
    }

    public StringListSetting() {
        super(ApiPreferences.socialAccounts);
    }

    /**
     * Gives false while no items are loaded; otherwise it is an exact, case-sensitive match.
     */
    public boolean containsValue(String value) {
        ArrayList<String> items = getItems();
        return items != null ? items.contains(value) : false;
    }

    protected String getText(JsonNode node) {
        return node.asText();
    }

    /**
     * Builds a fresh array from the cached node plus the new value and commits it whole under the
     * lock. The value is appended even if it is already present, so duplicates can occur.
     */
    public void addValue(String String) {

        synchronized (lock) {

            ArrayNode node = JsonComparator.newArray();
            if (cachedNode != null) {
                node.addAll(cachedNode);
            }
            node.add(String);

            edit().replace(node).commit();
        }
    }

    /**
     * Keeps every element whose text differs, so every copy of the value is removed; removing an
     * absent value still commits an unchanged copy.
     */
    public void removeValue(String String) {

        synchronized (lock) {
            ArrayNode node = JsonComparator.newArray();
            if (cachedNode != null) {
                for (JsonNode n : cachedNode) {
                    if (!n.asText().equals(String)) {
                        node.add(n);
                    }
                }
            }
            edit().replace(node).commit();
        }
    }

    public static class AuthActions {

        /**
         * With requiresAuth false, execute reports success without calling authenticate, which
         * throws if it is ever reached.
         */
        public static AuthAction unsupportedAction() {
            return new AuthAction(SharePostAction.ShareTargets.publicProfile, false) {
                @Override
                protected void authenticate(AuthCallback callback) {
                    throw new RuntimeException();
                }
            };
        }

        public static AuthAction facebookLogin(Context context) {
            return new AuthAction(SharePostAction.ShareTargets.facebook, true) {
                @Override
                protected void authenticate(AuthAction.AuthCallback callback) {
                    // Each authenticate call initialises the SDK and makes a new CallbackManager,
                    // and the host forwards every activity result to it so the login result
                    // reaches the registered callback.
                    FacebookSdk.sdkInitialize(App.getApp().getContext());
                    CallbackManager callbackManager = CallbackManager.Factory.create();

                    ActivityHost host = ActivityHost.from(context);

                    host.addActivityResultListener(new ActivityHost.ActivityResultListener() {
                        @Override
                        public void onActivityResult(ActivityHost activityHost, int requestCode, int resultCode, Intent data) {
                            super.onActivityResult(activityHost, requestCode, resultCode, data);
                            callbackManager.onActivityResult(requestCode, resultCode, data);
                        }
                    });

                    // Logging out first makes the read-permission login start fresh.
                    LoginManager.getInstance().logOut();
                    LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                        private boolean permissionsRequested = false;
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            if (!permissionsRequested) {
                                // after the first login, log in again for publish permissions
                                permissionsRequested = true; // but only do this once
                                App.getUiHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        LoginManager.getInstance().logInWithPublishPermissions(host, Arrays.asList(
                                                "publish_actions"));
                                    }
                                });
                            } else {
                                // The data holds only access_token, from the publish-permission
                                // login, and the user name passed on is null.
                                ObjectNode data = JsonComparator.newObject();
                                data.put("access_token", loginResult.getAccessToken().getToken());
                                callback.onAuthResult(true, data, null);
                            }
                        }

                        @Override
                        public void onCancel() {
                            // user cancelled
                            callback.onAuthResult(false, null, null);
                        }

                        @Override
                        public void onError(FacebookException error) {
                            // Errors and cancels both report failure without data.
                            callback.onAuthResult(false, null, null);
                        }
                    });

                    // The read-permission login starts the flow, and its success triggers the
                    // publish step above.
                    LoginManager.getInstance().logInWithReadPermissions(host, Arrays.asList(
                            "email", "public_profile", "user_friends"));
                }
            };
        }

        public static AuthAction twitterLogin(Context context) {
            return new AuthAction(SharePostAction.ShareTargets.twitter, true) {
                @Override
                protected void authenticate(AuthAction.AuthCallback callback) {
                    App.getTwitterAuth().authorize(ActivityHost.from(context), new Callback<TwitterSession>() {
                        @Override
                        public void success(Result<TwitterSession> result) {
                            // The Twitter token and secret are sent as oauth_token and
                            // oauth_token_secret, with a null user name.
                            String token = result.data.getAuthToken().token;
                            String secret = result.data.getAuthToken().secret;

                            ObjectNode data = JsonComparator.newObject();
                            data.put("oauth_token", token);
                            data.put("oauth_token_secret", secret);

                            callback.onAuthResult(true, data, null);
                        }

                        @Override
                        public void failure(TwitterException error) {
                            callback.onAuthResult(false, null, null);
                        }
                    });
                }
            };
        }
    }

    public static abstract class AuthAction {

        private final SharePostAction.ShareTarget action;
        private final boolean requiresAuth;

        public AuthAction(SharePostAction.ShareTarget action, boolean requiresAuth) {
            this.action = action;
            this.requiresAuth = requiresAuth;
        }

        public void execute(ResultCallback callback) {
            // action.name is both the key checked in the social accounts list and the name sent to
            // the server.
            if (!requiresAuth || App.getSocialAccounts().containsValue(action.name)) {
                callback.onResult(true);
            } else {
                authenticate(new AuthCallback() {
                    @Override
                    public void onAuthResult(boolean success, JsonNode data, String userName) {
                        if (success) {
                            // Only a successful authentication leads to a server request; a
                            // failure reports false at once.
                            submit(data, callback);
                        } else {
                            callback.onResult(false);
                        }
                    }
                });
            }
        }

        public interface ResultCallback {
            void onResult(boolean success);
        }

        public interface AuthCallback {
            void onAuthResult(boolean success, JsonNode data, String userName);
        }

        protected abstract void authenticate(AuthCallback callback);

        /**
         * The name is added to the list only after the server request succeeds, so after a failed
         * request the next execute authenticates again.
         */
        private void submit(JsonNode data, ResultCallback callback) {
            ApiTask task = new SocialTokenRequest(action.name, data);
            task.setCallback(new ApiTask.TaskCallback() {
                @Override
                public void onComplete(ApiTask task, boolean success) {
                    if (success) {
                        App.getSocialAccounts().addValue(action.name);
                    }
                    callback.onResult(success);
                }
            });
            task.execute();
        }

        public SharePostAction.ShareTarget getAction() {
            return action;
        }
    }
}
