package com.garlelio.sdk.image.sizing;

/**
 * Decides the size a bitmap is decoded at: first a power-of-two subsample, then a scale, then
 * the size of the centered part that is kept.
 */
public abstract class BitmapSizer {

	/** The largest power of two the source can be subsampled by and still be big enough. */
	public abstract int getSampleSize(int width, int height);

	/** The scale applied to the subsampled bitmap. */
	public abstract float getScale(int width, int height);

	/** The width of the result, for a subsampled bitmap of this size and the scale. */
	public abstract int getWidth(int width, int height, float scale);

	public abstract int getHeight(int width, int height, float scale);

	/** The subsample that keeps both sides at least as large as needed. */
	protected static int sampleFor(int width, int height, int neededWidth, int neededHeight) {
		int sample = 1;
		// 4000x3000 needing 500x500: sample 4 gives 1000x750. Sample 8 would give 500x375, which
		// is too short, so the result is 4. The result is never below 1.
		while (width / (sample * 2) >= neededWidth && height / (sample * 2) >= neededHeight) {
			sample *= 2;
		}
		return sample;
	}
}
