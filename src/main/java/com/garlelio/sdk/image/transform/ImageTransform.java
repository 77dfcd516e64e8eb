package com.garlelio.sdk.image.transform;

import com.garlelio.sdk.image.sizing.BitmapSizer;

/**
 * A way of sizing an image, with the size it aims at, which also names its cached file.
 */
public abstract class ImageTransform extends BitmapSizer {

	/**
	 * A height of 0 means the height follows from the image.
	 */
	public abstract int getWidth();

	public abstract int getHeight();
}
