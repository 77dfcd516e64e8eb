package com.garlelio.sdk.image.transform;

/**
 * Shrinks the whole image, nothing cut, so it fits in a box of size: a square box, or one whose
 * larger side is size.
 */
public class FitTransform extends ImageTransform {

	private final int size;

	/**
	 * @param square whether the box is square; fitting the larger side into size fits either box
	 */
	public FitTransform(boolean square, int size) {
		// A size of 0 or less becomes 1.
		this.size = Math.max(1, size);
	}

	@Override
	public int getWidth() {
		return size;
	}

	/** 0: the height follows from the image, as no side is cut. */
	@Override
	public int getHeight() {
		return 0;
	}

	@Override
	public int getSampleSize(int w, int h) {
		float shrink = (float) size / Math.max(w, h);
		if (shrink >= 1) return 1;
		return sampleFor(w, h, Math.max(1, (int) (w * shrink)), Math.max(1, (int) (h * shrink)));
	}

	@Override
	public float getScale(int w, int h) {
		// Never enlarges. 1200x800 with size 300 gives 0.25, then 300x200.
		return Math.min(1f, (float) size / Math.max(w, h));
	}

	@Override
	public int getWidth(int w, int h, float scale) {
		// At least 1 pixel, even for very thin images.
		return Math.max(1, (int) (w * scale));
	}

	@Override
	public int getHeight(int w, int h, float scale) {
		return Math.max(1, (int) (h * scale));
	}
}
