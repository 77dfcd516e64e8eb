package com.garlelio.sdk.image.transform;

/**
 * Shrinks the image so its larger side is at most size; a square one is first cut to the square
 * at its center, size on each side.
 */
public class CropTransform extends ImageTransform {

	private final boolean square;
	private final int size;

	public CropTransform(boolean square, int size) {
		this.square = square;
		// A size of 0 or less becomes 1.
		this.size = Math.max(1, size);
	}

	@Override
	public int getWidth() {
		return size;
	}

	/** Without the square cut nothing is cut, so the height follows from the image: 0. */
	@Override
	public int getHeight() {
		return square ? size : 0;
	}

	@Override
	public int getSampleSize(int w, int h) {
		if (square) return sampleFor(w, h, size, size);
		float shrink = (float) size / Math.max(w, h);
		// 2000x1000 with size 500 gives shrink 0.25 and a need of 500x250. Sample 4 gives 500x250,
		// so 4 is returned.
		return shrink >= 1 ? 1 : sampleFor(w, h, Math.max(1, (int) (w * shrink)), Math.max(1, (int) (h * shrink)));
	}

	@Override
	public float getScale(int w, int h) {
		// A square uses the shorter side, so that side reaches size and the center can be cut.
		// 800x600 with size 300 gives 0.5, then 400x300, cut to 300x300. The scale is never above
		// 1.
		float scale = square ? (float) size / Math.min(w, h) : (float) size / Math.max(w, h);
		return Math.min(1f, scale);
	}

	@Override
	public int getWidth(int w, int h, float scale) {
		int full = Math.max(1, (int) (w * scale));
		// Square: each side is capped at the scaled shorter side. Neither side is below 1.
		return square ? Math.min(full, Math.max(1, (int) (Math.min(w, h) * scale))) : full;
	}

	@Override
	public int getHeight(int w, int h, float scale) {
		int full = Math.max(1, (int) (h * scale));
		return square ? Math.min(full, Math.max(1, (int) (Math.min(w, h) * scale))) : full;
	}
}
