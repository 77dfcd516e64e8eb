/*
 * Masked image view that shows a fixed lens drawable, shifts it through the image matrix and clips
 * it to a circle inside the padding. The drawable's intrinsic size is read once at construction.
 * setPosition centres the image and moves it opposite to the given position. Until the view has a
 * width, it only stores the position, and onSizeChanged replays it.
 */
package com.garlelio.app.premium.view.icon;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.owen.AgainPro.R;
import com.garlelio.util.android.view.MaskedImageView;

public class PremiumSearchLensContentView extends MaskedImageView {

	private int drawableWidth;
	private int drawableHeight;
	private boolean positionPending;
	private Matrix matrix;
	private final PointF position = new PointF();
	private float depthX;
	private float depthY;

	public PremiumSearchLensContentView(Context context) {
		super(context);
		readAttributes(null);
	}

	public PremiumSearchLensContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs);
	}

	public PremiumSearchLensContentView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		readAttributes(attrs);
	}

	private void readAttributes(AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PremiumIcon);
			depthX = a.getFloat(0, 1f);
			// Y falls back to the X value when its attribute is absent.
			depthY = a.getFloat(1, depthX);
		}

		matrix = new Matrix();
		setImageMatrix(matrix);
		// With the MATRIX scale type, the image matrix alone controls placement, and setPosition
		// relies on that.
		setScaleType(ImageView.ScaleType.MATRIX);
		setImageResource(R.drawable.up_prem_search_lens_content);

		Drawable d = getDrawable();
		drawableWidth = d.getIntrinsicWidth();
		drawableHeight = d.getIntrinsicHeight();
	}

	public void setPosition(float x, float y) {
		position.set(x, y);
		// Before layout the width is zero, so centring would be wrong; the position is kept and
		// applied from onSizeChanged.
		if (getWidth() == 0) {
			positionPending = true;
			return;
		}

		Matrix matrix = this.matrix;
		float f = 2.5f;
		// Centres the drawable, then moves it 2.5 times the position in the opposite direction.
		// Example: view 100 wide, drawable 60, x 4 gives 20 - 10 = 10.
		float dx = (getWidth() - drawableWidth) / 2f + -x * f;
		float dy = (getHeight() - drawableHeight) / 2f + -y * f;
		matrix.reset();
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		if (positionPending) {
			setPosition(position.x, position.y);
		}
	}

	@Override
	protected void drawMasked(Canvas canvas, Rect rect, Paint paint) {
		float f = 1f;
		// f + f is 2, so the radius is half the width left inside the horizontal padding.
		float radius = (rect.width() - getPaddingLeft() - getPaddingRight()) / (f + f);
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
	}

	public float getDepthX() {
		return depthX;
	}

	public float getDepthY() {
		return depthY;
	}
}
