package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit's TwitterApiException (twitter-core, not served): an error answer of
 * the Twitter API, with Twitter's error code and message and the rate limit the answer reported.
 */
public class TwitterApiException extends TwitterException {

	private final int errorCode;
	private final String errorMessage;
	private final TwitterRateLimit twitterRateLimit;

	public TwitterApiException(int errorCode, String errorMessage, TwitterRateLimit twitterRateLimit) {
		super("Twitter API error " + errorCode + ": " + errorMessage);
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.twitterRateLimit = twitterRateLimit;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public TwitterRateLimit getTwitterRateLimit() {
		return twitterRateLimit;
	}
}
