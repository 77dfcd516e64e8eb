/*
 * Wraps the Twitter SDK for login state, account verification, loading single tweets, favoriting
 * and retweeting. The constructor initializes the SDK, and the other methods reach it through
 * TwitterCore.getInstance(), so an instance must be created first. loadTweet, setFavorited and
 * retweet2 turn the SDK's asynchronous callbacks into blocking calls with a CountDownLatch, and
 * isVerified and fetchCurrentUser run a network request on the calling thread; none of these
 * should run on the main thread.
 */
package com.garlelio.sdk.attribution.twitter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.garlelio.app.AppMode;
import com.garlelio.sdk.debug.Log2;
import com.garlelio.sdk.util.ActivityHost;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterApiException;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.models.User;
import com.twitter.sdk.android.tweetui.TweetUtils;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

/**
 * Wrapper around Twitter SDK
 */
public class TwitterClient {

    /**
     * Configures the SDK with debug-level logging and the app's consumer credentials, then
     * initializes it globally for the process.
     */
    public TwitterClient(Context context) {
        TwitterConfig config = new TwitterConfig.Builder(context)
                .logger(new DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(
                        new TwitterAuthConfig(
                                "YOUR_TWITTER_CONSUMER_KEY",
                                "YOUR_TWITTER_CONSUMER_SECRET"
                        )
                )
                .build();
        Twitter.initialize(config);
    }

    public void logOut() {
        TwitterCore.getInstance().getSessionManager().clearActiveSession();
    }

    /**
     * Counts as logged in only with an active session whose auth token exists and has not expired;
     * no network call is made.
     */
    public boolean isLoggedIn() {
        TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
        return session != null
                && session.getAuthToken() != null
                && !session.getAuthToken().isExpired();
    }

    /**
     * Makes a network request, so it can throw IOException; it is false when no session exists or
     * when the server does not return the user.
     */
    public boolean isVerified() throws IOException {
        return isLoggedIn() && fetchCurrentUser() != null;
    }

    /**
     * Runs synchronously through the Retrofit call's execute(), and body() is null when the
     * response is not successful.
     */
    public User fetchCurrentUser() throws IOException {
        return TwitterCore.getInstance().getApiClient()
                .getAccountService()
                .verifyCredentials(false, false, false)
                .execute()
                .body();
    }

    /**
     * Starts the login flow by clicking a button that is never shown, and forwards the host's
     * activity results to it so the flow can finish; the outcome arrives later through callback. A
     * new listener is registered on each call.
     */
    public boolean logIn(ActivityHost host, Callback<TwitterSession> callback) {
        final TwitterLoginButton loginButton = new TwitterLoginButton(host);
        loginButton.setCallback(callback);
        host.addActivityResultListener(new ActivityHost.ActivityResultListener() {
            @Override
            public void onActivityResult(ActivityHost host, int requestCode, int resultCode, Intent data) {
                loginButton.onActivityResult(requestCode, resultCode, data);
            }
        });
        loginButton.performClick();
        return false;
    }

    /**
     * Blocks until the SDK calls back, carrying the result out of the callback through a
     * one-element array. A signed-in user's API client is used when available, otherwise
     * TweetUtils loads the tweet. Returns null on failure or interruption.
     */
    public Tweet loadTweet(final Long tweetId) {
        final Tweet[] results = new Tweet[1];
        final CountDownLatch latch = new CountDownLatch(1);
        Callback<Tweet> callback = new Callback<Tweet>() {
            @Override
            public void success(Result<Tweet> result) {
                results[0] = result.data;
                latch.countDown();
            }

            @Override
            public void failure(TwitterException exception) {
                // Error details, including the remaining rate limit read by reflection, are logged
                // only in dev mode; either way the latch is released so the caller stops waiting.
                if (AppMode.isDev()) {
                    if (exception instanceof TwitterApiException) {
                        TwitterApiException e = (TwitterApiException) exception;
                        if (e != null) {
                            Log2.logApp("Tweet failed " + tweetId + " ====" + exception);
                            Log2.logApp("message : " + e.getErrorMessage());
                            Log2.logApp("code : " + e.getErrorCode());
                            Log2.logApp("limit : " + e.getTwitterRateLimit());
                            Log2.logApp("remaining : " + String.valueOf((Object) org.joor.Reflect.on(e.getTwitterRateLimit())
                                    .call("getRemaining").get()));
                            Log2.logApp("=====");
                        }
                    }
                }
                latch.countDown();
            }
        };
        if (isLoggedIn()) {
            TwitterCore.getInstance()
                    .getApiClient()
                    .getStatusesService()
                    .show(tweetId, null, null, null)
                    .enqueue(callback);

        } else {
            TweetUtils.loadTweet(tweetId, callback);
        }
        try {
            latch.await();
        } catch (InterruptedException e) {
            Log2.logException(e);
        }
        return results[0];
    }

    /**
     * Creates or removes the favorite, waits for the result and rethrows the SDK's error from the
     * calling thread; an interrupt while waiting is thrown as InterruptedException.
     */
    public void setFavorited(long tweetId, boolean favorite) throws Exception {
        final TwitterException[] error = new TwitterException[1];
        final CountDownLatch latch = new CountDownLatch(1);
        Callback<Tweet> callback = new Callback<Tweet>() {
            @Override
            public void success(Result<Tweet> result) {
                latch.countDown();
            }

            @Override
            public void failure(TwitterException e) {
                error[0] = e;
                latch.countDown();
            }
        };
        if(favorite) {
            TwitterCore.getInstance()
                    .getApiClient()
                    .getFavoriteService()
                    .create(tweetId, false)
                    .enqueue(callback);

        } else {
            TwitterCore.getInstance()
                    .getApiClient()
                    .getFavoriteService()
                    .destroy(tweetId, false)
                    .enqueue(callback);
        }
        latch.await();
        if(error[0] != null) {
            throw error[0];
        }

    }

    /**
     * Same blocking pattern as setFavorited: it waits for the retweet request and rethrows its
     * TwitterException on failure.
     */
    public void retweet2(long tweetId) throws Exception {
        final TwitterException[] error = new TwitterException[1];
        final CountDownLatch latch = new CountDownLatch(1);
        Callback<Tweet> callback = new Callback<Tweet>() {
            @Override
            public void success(Result<Tweet> result) {
                latch.countDown();
            }

            @Override
            public void failure(TwitterException e) {
                error[0] = e;
                latch.countDown();
            }
        };

        TwitterCore.getInstance()
                .getApiClient()
                .getStatusesService()
                .retweet(tweetId, true)
                .enqueue(callback);
        latch.await();
        if(error[0] != null) {
            throw error[0];
        }

    }

    /**
     * Removes twitter's _normal suffix for a large photo, if possible.
     */
    public static String removeNormalSuffix(String url) {
        if(url != null) {
            int normalIndex = org.apache.commons.lang3.StringUtils.indexOf(url, "_normal");
            if(normalIndex > 0) {
                return url.substring(0, normalIndex) + url.substring(normalIndex + "_normal".length());
            }
        }
        return url;
    }
}
