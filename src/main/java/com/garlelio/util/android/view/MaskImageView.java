package com.garlelio.util.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;

/**
 * A loadable image view drawn through a mask: only where the mask paints does the image show.
 */
public class MaskImageView extends LoadableImageView {

	/** Paints the shape the image shows through, within the bounds, with the given paint. */
	public interface Mask {
		void draw(Canvas canvas, Rect bounds, Paint paint);
	}

	private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect maskBounds = new Rect();
	private Mask mask;

	public MaskImageView(Context context) {
		super(context);
		init();
	}

	public MaskImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MaskImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// DST_IN keeps the image only where the mask paints, and scales it by the mask's alpha.
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}

	public void setMask(Mask mask) {
		this.mask = mask;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The mask area is the view inside its padding. It is set only here, so it stays empty
		// until the first layout.
		maskBounds.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mask == null) {
			super.onDraw(canvas);
			return;
		}
		// The layer gives DST_IN a buffer of its own. Without it, the mask would also cut away
		// whatever lies behind the view.
		int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
		super.onDraw(canvas);
		// The mask must come after the image, because DST_IN trims what is already in the layer.
		drawMask(canvas, maskBounds, maskPaint);
		canvas.restoreToCount(layer);
	}

	/** Draws the mask; the paint keeps only the image under what is painted. */
	protected void drawMask(Canvas canvas, Rect bounds, Paint paint) {
		if (mask != null) {
			mask.draw(canvas, bounds, paint);
		}
	}
}
