package com.garlelio.sdk.tts;

/**
 * What the Listen player is doing.
 */
public enum PlaybackStatus {
	/** Nothing loaded. */
	STOPPED,
	/** The speech engine is starting. */
	STARTING,
	/** An article is being prepared. */
	BUFFERING,
	PLAYING,
	/**
	 * An article is loaded but not being spoken.
	 */
	PAUSED,
	ERROR
}
