package com.garlelio.sdk.image.sizing;

/**
 * A bitmap that could not be cut to size.
 */
public class BitmapDecodeException extends Exception {

	/**
	 * The cause carries the error from decoding.
	 */
	public BitmapDecodeException(Throwable cause) {
		super(cause);
	}
}
