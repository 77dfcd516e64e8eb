package com.garlelio.util.android.drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;

import java.io.FileDescriptor;

public final class BitmapDecoder {

	private BitmapDecoder() {}

	/** Decodes the file; null when it is no image. The options receive the decoded size. */
	public static Bitmap decodeFileDescriptor(FileDescriptor fd, BitmapFactory.Options options) {
		// No padding rectangle is asked for; the options also receive the image's size.
		return BitmapFactory.decodeFileDescriptor(fd, null, options);
	}

	/** Decodes one region of the image; null when the decoder is already recycled. */
	public static Bitmap decodeRegion(Rect region, BitmapRegionDecoder decoder, BitmapFactory.Options options) {
		// Decoding with a recycled decoder throws; this returns null instead.
		if (decoder.isRecycled()) {
			return null;
		}
		return decoder.decodeRegion(region, options);
	}
}
