package com.garlelio.util.android.bitmap;

import android.graphics.Bitmap;

/**
 * A shared bitmap with a count of its holders. It is created held once; each holder releases it,
 * and when the last one lets go with {@code recycle} the bitmap's memory is freed. It is valid
 * while held and its bitmap not recycled.
 */
public class BitmapResource {

	private final Bitmap bitmap;
	/**
	 * Starts at one: the creator holds it.
	 */
	private int holders = 1;
	private boolean retained;

	public BitmapResource(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public synchronized boolean isValid() {
		return holders > 0 && bitmap != null && !bitmap.isRecycled();
	}

	/** Adds a holder; false when the resource was already let go. */
	public synchronized boolean retain() {
		// Once the count has reached zero it cannot be taken again, even if the bitmap was not
		// recycled.
		if (holders <= 0) {
			return false;
		}
		holders++;
		return true;
	}

	/** Lets go of one hold; the last one frees the bitmap when {@code recycle}. */
	public synchronized void release(boolean recycle) {
		if (holders <= 0) {
			return;
		}
		holders--;
		if (holders == 0 && recycle && bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * Keeps one extra hold while retained; letting go of it when nothing else holds the bitmap
	 * frees it.
	 */
	public synchronized void setRetained(boolean retain) {
		if (retain == retained) {
			return;
		}
		if (retain) {
			// Stays false when the resource was already let go, so a later setRetained(false)
			// releases nothing.
			retained = retain();
		} else {
			retained = false;
			// Always recycles when this was the last hold.
			release(true);
		}
	}
}
