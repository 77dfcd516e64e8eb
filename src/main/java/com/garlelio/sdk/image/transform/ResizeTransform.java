package com.garlelio.sdk.image.transform;

/**
 * Fills exactly width x height: the image is scaled to cover that box and its center kept.
 */
public class ResizeTransform extends ImageTransform {

	private final int width;
	private final int height;

	public ResizeTransform(float width, float height) {
		// Rounded and kept at 1 or more, so a 0.4 x 0.4 request becomes a 1 x 1 box.
		this.width = Math.max(1, Math.round(width));
		this.height = Math.max(1, Math.round(height));
	}

	public ResizeTransform(int width, int height) {
		this((float) width, (float) height);
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int getHeight() {
		return height;
	}

	@Override
	public int getSampleSize(int w, int h) {
		return sampleFor(w, h, width, height);
	}

	@Override
	public float getScale(int w, int h) {
		// The larger ratio covers the box: 200x100 into 50x50 gives max(0.25, 0.5) = 0.5, a 100x50
		// image.
		return Math.max((float) width / w, (float) height / h);
	}

	@Override
	public int getWidth(int w, int h, float scale) {
		// Capped at the box width, since the covering scale can make one side larger than the box.
		return Math.min(width, Math.max(1, (int) (w * scale)));
	}

	@Override
	public int getHeight(int w, int h, float scale) {
		return Math.min(height, Math.max(1, (int) (h * scale)));
	}
}
