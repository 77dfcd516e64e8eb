package com.garlelio.app.reader.image;

import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * Animates an image back into valid bounds
 */
public class ImageSnapAnimation {

	public interface SnapListener {
		public void onSnapFinished(ImageSnapAnimation sender);
	}

	/**
	 * Milliseconds, compared against uptimeMillis differences. A frame 90 ms after creation has an
	 * elapsed fraction of 90 / 180 = 0.5.
	 */
	private static final float DEFAULT_DURATION = 180.0f;
	private final ImageMatrix startMatrix;
	private final long startTimeMillis;
	private final SnapListener listener;

	private final float pivotX;
	private final float pivotY;

	private final float deltaX;
	private final float deltaY;
	private final float deltaScale;

	private final boolean reverseX;
	private final boolean reverseY;
	private final boolean scaleUp;

	private float elapsedFraction;
	private float interpolatedFraction;
	private float currentTranslateX;
	private float currentTranslateY;
	private float currentScale;

	private final AccelerateDecelerateInterpolator interpolator;
	private boolean cancelled = false;

	public ImageSnapAnimation(
		ImageMatrix start,
		SnapListener listener,

		float pivotX,
		float pivotY,
		float deltaX,
		boolean reverseX,
		float deltaY,
		boolean reverseY,
		float deltaScale,
		boolean scaleUp)
	{
		// Keeps its own ImageMatrix, filled from start at creation, as the base that every frame
		// is rebuilt from.
		startMatrix = new ImageMatrix();
		startMatrix.setFrom(start);
		startTimeMillis = SystemClock.uptimeMillis();
		this.listener = listener;

		this.pivotX = pivotX;
		this.pivotY = pivotY;

		this.deltaX = deltaX;
		this.reverseX = reverseX;

		this.deltaY = deltaY;
		this.reverseY = reverseY;

		this.deltaScale = deltaScale;
		this.scaleUp = scaleUp;

		interpolator = new AccelerateDecelerateInterpolator();
	}

	/**
	 * Sets into the specified {@code matrix} values that interpolate between
	 * the starting matrix and the final state of this animation depending on
	 * the elapsed time since this animation was created
	 */
	public void applyTransform(Matrix matrix)
	{
		// Every frame restarts from the start state, so the post-translate and post-scale below
		// never stack across frames.
		matrix.set(startMatrix);

		// This can exceed 1. The interpolated value is only used while it is below 1.
		elapsedFraction = (SystemClock.uptimeMillis() - startTimeMillis) / DEFAULT_DURATION;
		interpolatedFraction = interpolator.getInterpolation(elapsedFraction);

		// Past the duration, or after cancel(), the full deltas are applied. The listener is
		// called on every such call, not just the first.
		if (elapsedFraction >= 1.0f || cancelled) {
			currentTranslateX = deltaX;
			currentTranslateY = deltaY;
			currentScale = deltaScale;
			if (listener != null) listener.onSnapFinished(this);
		} else {
			currentTranslateX = interpolatedFraction * deltaX;
			currentTranslateY = interpolatedFraction * deltaY;
			currentScale = interpolatedFraction * deltaScale;
		}

		// Deltas are stored as magnitudes, and these flags restore their sign.
		currentTranslateX = reverseX ? 0 - currentTranslateX : currentTranslateX;
		currentTranslateY = reverseY ? 0 - currentTranslateY : currentTranslateY;
		// With snapScale 2 and a current scale of 4, scaleUp is true and deltaScale is 0.5.
		// Halfway through, the interpolated fraction is 0.5, so the scale is 1 - 0.25 = 0.75. It
		// ends at 0.5.
		currentScale = scaleUp ? 1 - currentScale : 1 + currentScale;

		matrix.postTranslate(currentTranslateX, currentTranslateY);
		// The pivot moves with the translation, so scaling stays centred on the image as it moves.
		matrix.postScale(currentScale, currentScale, pivotX + currentTranslateX, pivotY + currentTranslateY);
	}

	/**
	 * Creates an {@link ImageSnapAnimation} if the state of the current image
	 * is outside of a range constrained by {@code minScale}, {@code maxScale}
	 * and either {@code overflowX} or {@code overflowY} depending on image
	 * dimensions.
	 * If the image is within those constraints, returns null.
	 */
	public static ImageSnapAnimation createSnap(
		ImageMatrix imageMatrix,

		float minScale,
		float maxScale,
		float overflowX,
		float overflowY,

		SnapListener listener)
	{
		// Finds the transform that needs to be applied to the image to snap it
		// into valid bounds
		ImageMatrix.ImageInfo info = imageMatrix.getInfo();

		float snapScale = info.scale;
		float left = info.left;
		float top = info.top;
		// The current centre becomes the pivot, so a scale clamp keeps the image centred where it
		// is.
		float pivotX = info.left + info.width / 2;
		float pivotY = info.top + info.height / 2;

		// Clamp scale between allowed values
		snapScale = info.scale > maxScale ? maxScale : info.scale < minScale ? minScale : info.scale;

		float[] snapBoundsX, snapBoundsY;

		// If the scale changes, bounds come from the size at the target scale, and left and top
		// are rebuilt around the same centre. For example, with baseWidth 100 and snapScale 2 the
		// width is 200, and a pivotX of 150 gives left 50.
		if (snapScale != info.scale) {
			// Projection of outer dimensions on new scale, with midpoint of
			// current projected frame
			float snapWidth = info.baseWidth * snapScale;
			float snapHeight = info.baseHeight * snapScale;

			snapBoundsX = computeOffsets(snapWidth, overflowX);
			snapBoundsY = computeOffsets(snapHeight, overflowY);

			left = pivotX - (snapWidth / 2);
			top = pivotY - (snapHeight / 2);
		} else {
			snapBoundsX = computeOffsets(info.width, overflowX);
			snapBoundsY = computeOffsets(info.height, overflowY);
		}

		// Clamp the top left corner into the allowed offsets
		float snappedLeft = clampToRange(left, snapBoundsX);
		float snappedTop = clampToRange(top, snapBoundsY);

		// In any of these cases, no snapping required
		if (snapScale == info.scale && snappedLeft == left && snappedTop == top) return null;

		float deltaX = snappedLeft - left;
		float deltaXAbs = Math.abs(deltaX);
		boolean reverseX = deltaX < 0;
		float deltaY = snappedTop - top;
		float deltaYAbs = Math.abs(deltaY);
		boolean reverseY = deltaY < 0;

		float scaleFactor = snapScale / info.scale;
		boolean scaleUp = scaleFactor < 1;
		// Always non-negative. The direction is carried by scaleUp.
		float deltaScale = scaleUp ? 1 - scaleFactor : scaleFactor - 1;

		return new ImageSnapAnimation(imageMatrix, listener, pivotX, pivotY, deltaXAbs, reverseX, deltaYAbs, reverseY, deltaScale, scaleUp);
	}

	/**
	 * Given the size specified by {@code projectedImageWidth} and the valid
	 * pixels specified by {@code horizontalPixels}, returns min/max allowed
	 * translation along one axis for the image.
	 */
	private static float[] computeOffsets(float projectedImageWidth, float horizontalPixels)
	{
		// Returns {min, max} for the leading edge on one axis. It is used for both width and
		// height. With 1200 px of image in 1000 px of space the result is [-200, 0]. With 800 px
		// it is [100, 100], which pins the image centred.
		float[] snapOffset = new float[2];
		snapOffset[0] = 0;
		snapOffset[1] = 0;

		float horizontalOverflow = projectedImageWidth - horizontalPixels;
		boolean fitsLeft = horizontalOverflow > 0;

		if (fitsLeft) {
			// Larger than the available space: may move left by up to the overflow
			snapOffset[0] = 0 - horizontalOverflow;
			snapOffset[1] = 0;
		} else {
			// Smaller than the available space: centered
			snapOffset[0] = Math.abs(horizontalOverflow) / 2;
			snapOffset[1] = snapOffset[0];
		}

		return snapOffset;
	}

	/**
	 * Clamps the specified {@code value} inside the range specified by {@code constraints}
	 */
	private static float clampToRange(float value, float[] constraints)
	{
		// Index 0 is the minimum and index 1 the maximum. computeOffsets always returns min <=
		// max.
		return value > constraints[1] ? constraints[1] :
			value < constraints[0] ? constraints[0] :
				value;
	}

	public void cancel()
	{
		// Takes effect on the next applyTransform, which jumps to the final state and notifies the
		// listener.
		cancelled = true;
	}
}
