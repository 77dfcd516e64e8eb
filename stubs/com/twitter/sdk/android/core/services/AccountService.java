package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.models.User;

/**
 * Stand-in for Twitter Kit's AccountService (twitter-core, not served).
 */
public interface AccountService {

	Call<User> verifyCredentials(Boolean includeEntities, Boolean skipStatus, Boolean includeEmail);
}
