package com.garlelio.sdk.image.sizing;

/**
 * A decoded bitmap that has no usable size.
 */
public class BitmapSizeException extends Exception {

	public BitmapSizeException(int width, int height) {
		// The message holds both sides, for example "invalid bitmap size 0x0".
		super("invalid bitmap size " + width + "x" + height);
	}
}
