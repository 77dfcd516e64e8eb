/*
 * Holds a frame size, an image and a matrix. The frame rectangle is recomputed when the view's
 * size or padding changes, and the matrix is recomputed whenever the frame rectangle or the image
 * changes. Drawing clips to the frame and draws through the matrix. getCroppedBitmap builds the
 * same cover transform against a rectangle of the full frame size at the origin. Its result
 * therefore shows what the view shows, but at the set size rather than scaled down.
 */
package com.garlelio.util.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view that shows an image in a frame of a set size, centred inside its padding and scaled down
 * when the view is smaller. The image covers the frame (cropped to it); the part inside the frame
 * is what {@link #getCroppedBitmap()} gives, at the set size.
 */
public abstract class SizedView extends View {

	/** The frame, in view coordinates; kept up to date by {@link #updateBounds()}. */
	protected final Rect bounds = new Rect();
	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Matrix matrix = new Matrix();
	/**
	 * Frame size in pixels; zero or less in either dimension means no frame and an empty bounds.
	 */
	private int frameWidth;
	private int frameHeight;
	private Bitmap bitmap;

	public SizedView(Context context) {
		super(context);
	}

	public SizedView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SizedView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setSize(int width, int height) {
		frameWidth = width;
		frameHeight = height;
		// before the first layout (as from a subclass's constructor) there are no bounds yet: onSizeChanged sets them
		if (isLaidOut()) updateBounds();
		requestLayout();
	}

	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		super.setPadding(left, top, right, bottom);
		// Padding moves the frame, so bounds follow once a layout has happened.
		if (isLaidOut()) updateBounds();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateBounds();
	}

	/** Centres the frame in the space inside the padding, scaled down to fit it. */
	protected void updateBounds() {
		int availableW = getWidth() - getPaddingLeft() - getPaddingRight();
		int availableH = getHeight() - getPaddingTop() - getPaddingBottom();
		// Empty bounds make onDraw skip the image.
		if (frameWidth <= 0 || frameHeight <= 0 || availableW <= 0 || availableH <= 0) {
			bounds.setEmpty();
		} else {
			// Capped at 1, so the frame is only ever shrunk. Example: frame 400x300 in 200x300 of
			// space gives min(0.5, 1) = 0.5, a 200x150 frame placed 75px down.
			float scale = Math.min(1f, Math.min(availableW / (float) frameWidth, availableH / (float) frameHeight));
			int w = Math.round(frameWidth * scale);
			int h = Math.round(frameHeight * scale);
			// Integer halving puts any odd leftover pixel on the right or bottom.
			int left = getPaddingLeft() + (availableW - w) / 2;
			int top = getPaddingTop() + (availableH - h) / 2;
			bounds.set(left, top, left + w, top + h);
		}
		// Without an image or a frame the old matrix is kept; onDraw does not use it then.
		updateMatrix();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Prefers the frame plus padding; resolveSize lets the parent's spec shrink or override
		// that.
		int w = frameWidth + getPaddingLeft() + getPaddingRight();
		int h = frameHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	/** Loads the image file; false when it cannot be read as an image. */
	public boolean loadFromPath(String path) {
		// decodeFile gives null for a file it cannot read; the previous image stays shown in that
		// case.
		Bitmap decoded = path != null ? BitmapFactory.decodeFile(path) : null;
		if (decoded == null) {
			return false;
		}
		bitmap = decoded;
		updateMatrix();
		invalidate();
		return true;
	}

	public void clear() {
		// The matrix is left as is; the next loadFromPath recomputes it.
		bitmap = null;
		invalidate();
	}

	/** The image inside the frame at the set size, or null without an image. */
	public Bitmap getCroppedBitmap() {
		if (bitmap == null || frameWidth <= 0 || frameHeight <= 0) {
			return null;
		}
		// A fresh bitmap of exactly the frame size on each call.
		Bitmap result = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
		Matrix m = new Matrix();
		coverMatrix(m, new RectF(0, 0, frameWidth, frameHeight));
		new Canvas(result).drawBitmap(bitmap, m, bitmapPaint);
		return result;
	}

	private void updateMatrix() {
		if (bitmap != null && !bounds.isEmpty()) {
			coverMatrix(matrix, new RectF(bounds));
		}
	}

	/** Scales the image to cover the target and centres it there. */
	private void coverMatrix(Matrix m, RectF target) {
		// The larger ratio makes the image cover the whole target, cropping the other axis.
		// Example: a 1000x500 image on 200x200 gives max(0.2, 0.4) = 0.4, so 400x200 shifted 100px
		// left, cutting 100px off each side.
		float scale = Math.max(target.width() / bitmap.getWidth(), target.height() / bitmap.getHeight());
		m.setScale(scale, scale);
		m.postTranslate(target.centerX() - bitmap.getWidth() * scale / 2f, target.centerY() - bitmap.getHeight() * scale / 2f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap != null && !bounds.isEmpty()) {
			// Saved and restored so the clip does not affect anything drawn later on this canvas.
			int saveCount = canvas.save();
			canvas.clipRect(bounds);
			canvas.drawBitmap(bitmap, matrix, bitmapPaint);
			canvas.restoreToCount(saveCount);
		}
	}
}
