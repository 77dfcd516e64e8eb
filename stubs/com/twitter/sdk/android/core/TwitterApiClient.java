package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.models.User;
import com.twitter.sdk.android.core.services.AccountService;
import com.twitter.sdk.android.core.services.Call;
import com.twitter.sdk.android.core.services.FavoriteService;
import com.twitter.sdk.android.core.services.Response;
import com.twitter.sdk.android.core.services.StatusesService;

import java.io.IOException;

/**
 * Stand-in for Twitter Kit's TwitterApiClient (twitter-core, not served). The Twitter API can't be
 * reached here: every call fails, execute() with an IOException and enqueue() through the
 * callback's failure.
 */
public class TwitterApiClient {

	public AccountService getAccountService() {
		return new AccountService() {
			@Override
			public Call<User> verifyCredentials(Boolean includeEntities, Boolean skipStatus, Boolean includeEmail) {
				return new UnavailableCall<>("account/verify_credentials.json");
			}
		};
	}

	public StatusesService getStatusesService() {
		return new StatusesService() {
			@Override
			public Call<Tweet> show(Long id, Boolean trimUser, Boolean includeMyRetweet, Boolean includeEntities) {
				return new UnavailableCall<>("statuses/show.json?id=" + id);
			}

			@Override
			public Call<Tweet> retweet(Long id, Boolean trimUser) {
				return new UnavailableCall<>("statuses/retweet/" + id + ".json");
			}
		};
	}

	public FavoriteService getFavoriteService() {
		return new FavoriteService() {
			@Override
			public Call<Tweet> create(Long id, Boolean includeEntities) {
				return new UnavailableCall<>("favorites/create.json?id=" + id);
			}

			@Override
			public Call<Tweet> destroy(Long id, Boolean includeEntities) {
				return new UnavailableCall<>("favorites/destroy.json?id=" + id);
			}
		};
	}

	private static class UnavailableCall<T> implements Call<T> {

		private final String path;

		UnavailableCall(String path) {
			this.path = path;
		}

		@Override
		public Response<T> execute() throws IOException {
			throw new IOException("Twitter is not available: " + path);
		}

		@Override
		public void enqueue(Callback<T> callback) {
			callback.failure(new TwitterException("Twitter is not available: " + path));
		}
	}
}
