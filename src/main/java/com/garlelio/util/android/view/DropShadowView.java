package com.garlelio.util.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.owen.AgainPro.R;
import com.garlelio.util.android.drawable.DrawableTouchHelper;

/**
 * A FrameLayout that draws a drop shadow beneath one of its child views.
 */
public class DropShadowView extends FrameLayout {

	/**
	 * Shared by every shadow draw. setShadow changes its colour and blur filter in place, so the
	 * next onDraw picks them up.
	 */
	private Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Bitmap contentBitmap;
	private Canvas contentCanvas;
	private Bitmap shadowBitmap;
	private Canvas shadowCanvas;
	private View shadowedView;
	private float shadowOffsetX;
	private float shadowOffsetY;

	public DropShadowView(Context context) {
		super(context);
		initAttributes(null, 0, 0);
	}

	public DropShadowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(attrs, 0, 0);
	}

	public DropShadowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(attrs, defStyle, 0);
	}

	public DropShadowView(Context context, AttributeSet attrs, int defStyle,
						  int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		initAttributes(attrs, defStyle, defStyleRes);
	}

	private void initAttributes(AttributeSet attrs, int defStyle, int defStyleRes) {
		// The shadow reaches past the child's bounds, so children must not be clipped. FrameLayout
		// skips onDraw unless willNotDraw is false.
		setClipChildren(false);
		setWillNotDraw(false);

		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.DropShadowView, defStyle, defStyleRes);
		// Styleable indices 0 to 3 are read as colour, radius, offset x and offset y. A missing
		// attribute gives 0.
		setShadow(
				a.getColor(0, 0),
				a.getDimension(1, 0) / getResources().getDisplayMetrics().density,
				a.getDimensionPixelSize(2, 0),
				a.getDimensionPixelSize(3, 0));
		a.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// If no shadowed view was set, use the first child
		if (shadowedView == null && getChildCount() > 0) {
			setShadowedView(getChildAt(0));
		}
	}

	public void setShadowedView(View view) {
		if (view.getParent() == this) {
			shadowedView = view;
		}
	}

	public void setShadow(final int shadowColor, float radiusDp,
						  final float offsetXDp, final float offsetYDp) {
		final float radiusPx = DrawableTouchHelper.dpToPx(radiusDp);
		shadowOffsetX = offsetXDp;
		shadowOffsetY = offsetYDp;
		shadowPaint.setColor(shadowColor);
		// A zero radius clears the filter instead of creating a BlurMaskFilter, which needs a
		// radius above zero.
		shadowPaint.setMaskFilter(radiusPx != 0f ?
				new BlurMaskFilter(radiusPx, BlurMaskFilter.Blur.NORMAL) : null);

		// Padding, in the px, is set so that the shadow will not be cut off if it would overlap the edge.
		float basePadding = (int) Math.ceil(radiusPx);
		// Each side gets the blur radius plus the offset on that side, clamped at 0. For example,
		// a 4px radius with y offset 2 gives top 2 and bottom 6. An offset of 6 gives top 0 and
		// bottom 10.
		int padLeft = Math.max(0, (int) (basePadding - offsetXDp));
		int padRight = Math.max(0, (int) (basePadding + offsetXDp));
		int padTop = Math.max(0, (int) (basePadding - offsetYDp));
		int padBottom = Math.max(0, (int) (basePadding + offsetYDp));

		setPadding(padLeft, padTop, padRight, padBottom);
		invalidate();
		// Padding changes the child area, so a layout pass is needed as well as a redraw.
		requestLayout();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// onDraw runs before the children are drawn, so the shadow ends up beneath them. The child
		// draws in its own coordinates, so its alpha mask is shifted by the left and top padding
		// to match where the child sits, plus the shadow offset.
		if (shadowedView != null && ensureBitmaps()) {
			// Draw the shadowed view to the content layer bitmap.
			shadowedView.draw(contentCanvas);
			// Draw the shadow with the alpha of the content layer.
			shadowCanvas.drawBitmap(contentBitmap.extractAlpha(), getPaddingLeft() + shadowOffsetX,
					getPaddingTop() + shadowOffsetY, shadowPaint);
			// Draw the shadow layer to the main canvas.
			canvas.drawBitmap(shadowBitmap, 0f, 0f, null);
		}
	}

	private boolean ensureBitmaps() {
		// Don't draw if there is no size
		if (getMeasuredWidth() <= 0 || getMeasuredHeight() <= 0) {
			contentBitmap = null;
			contentCanvas = null;
			shadowBitmap = null;
			shadowCanvas = null;
			return false;
		}

		// Bitmaps are reused across frames and are recreated only when the measured size changes.
		if (!isSizeMatching(contentBitmap)) {
			contentBitmap = createLayerBitmap();
			contentCanvas = new Canvas(contentBitmap);
		}

		if (!isSizeMatching(shadowBitmap)) {
			shadowBitmap = createLayerBitmap();
			shadowCanvas = new Canvas(shadowBitmap);
		}

		// Both layers are cleared every frame. Otherwise earlier frames would build up in the
		// shadow.
		contentCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		shadowCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		return true;
	}

	private boolean isSizeMatching(Bitmap bitmap) {
		return bitmap != null && bitmap.getWidth() == getMeasuredWidth() && bitmap.getHeight() == getMeasuredHeight();
	}

	private Bitmap createLayerBitmap() {
		return Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
	}

}
