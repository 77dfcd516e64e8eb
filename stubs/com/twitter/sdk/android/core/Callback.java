package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit's Callback (twitter-core, not served): told of a call's success with
 * its result, or of its failure with a TwitterException.
 */
public abstract class Callback<T> {

	public abstract void success(Result<T> result);

	public abstract void failure(TwitterException exception);
}
