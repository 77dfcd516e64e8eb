/*
 * Draws the overlay for the avatar editor: a tinted background and a border with a circular hole
 * through which the content drawn by the superclass shows. onDraw draws the background and border
 * into an offscreen layer and then clears a circle from that layer before compositing it over the
 * canvas. drawableStateChanged keeps the background colour and border state in step with the
 * view's state, and updateBounds refits the border whenever the superclass recomputes bounds.
 */
package com.garlelio.app.settings.account.avatar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;

import com.owen.AgainPro.R;
import com.garlelio.sdk.attribution.view.AvatarBorderDrawable;
import com.garlelio.util.android.DensityUtils;
import com.garlelio.util.android.view.SizedView;

/**
 * Draws a background and a border over the image being edited, with a circular cut-out
 * through which the image shows.
 */
public class AvatarEditorView extends SizedView {

	private int cropSize;

	private PorterDuffXfermode clearXfermode;
	private Paint maskPaint;

	private Paint backgroundPaint;
	private ColorStateList backgroundTint;

	private AvatarBorderDrawable frameDrawable;

	public AvatarEditorView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public AvatarEditorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AvatarEditorView(Context context) {
		super(context);
		init();
	}

	private void init() {
		Resources resources = getResources();

		// Half of the avatar_editor_size dimension is used for both width and height; for example,
		// a 300px dimension gives 150.
		cropSize = (int) (resources.getDimension(R.dimen.avatar_editor_size) / 2);
		setSize(cropSize, cropSize);

		// A 15dp inset on every side, converted to pixels for the current density.
		int inset = DensityUtils.dpToPx(15f);
		setPadding(inset, inset, inset, inset);

		backgroundPaint = new Paint();
		// The tint is only resolved into backgroundPaint in drawableStateChanged, so until that
		// runs the paint keeps Paint's default colour.
		backgroundTint = resources.getColorStateList(R.color.bg_secondary);

		maskPaint = new Paint();
		maskPaint.setAntiAlias(true);
		maskPaint.setColor(Color.BLACK);
		// DST_OUT removes destination pixels wherever the source is opaque, so the opaque black
		// mask circle erases what lies under it.
		clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

		frameDrawable = new AvatarBorderDrawable( getContext() );
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		frameDrawable.setState(getDrawableState());
		// Falls back to 0, fully transparent, when the colour state list has no match for the
		// current state.
		backgroundPaint.setColor(backgroundTint.getColorForState(getDrawableState(), 0));
	}

	@Override
	protected void updateBounds() {
		super.updateBounds();
		frameDrawable.setBoundsWithInset(bounds);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// An offscreen layer confines the DST_OUT clear to the background and border drawn below.
		// Without it, the circle would also erase what super.onDraw put on the canvas.
		int layer = canvas.saveLayer(0f, 0f, getWidth(), getHeight(), null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

		// The radius is half the smaller side of bounds, so the circle fits inside; for example,
		// 200x160 bounds give 80.
		float radius = Math.min(bounds.width()  / 2.0f, bounds.height() / 2.0f );
		canvas.drawRect(0f, 0f, getWidth(), getHeight(), backgroundPaint);

		// draw border
		frameDrawable.draw( canvas );

		maskPaint.setXfermode(clearXfermode);
		canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, maskPaint);
		// Resets the mode so later draws with maskPaint paint normally.
		maskPaint.setXfermode(null);

		// Composites the layer, with its hole, back onto the canvas.
		canvas.restoreToCount(layer);
	}


}
