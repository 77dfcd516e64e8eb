/*
 * Fixed-height tile layout with a title, subtitle, tertiary line and badge, and no thumbnail or
 * divider. A 1 dp line closes the bottom. It is not inline, so bind sizes it from the cell height,
 * and text frames are shifted by both the content left and top. Paddings are 10 dp on the left,
 * top and right and 4 dp at the bottom, and each text frame spans the content width.
 */
package com.garlelio.app.list.view.cell.layout;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.owen.AgainPro.R;
import com.garlelio.app.list.view.common.CellModel;
import com.garlelio.app.list.view.cell.CellView;
import com.garlelio.app.list.view.carousel.CarouselLabelDrawable;
import com.garlelio.sdk.item.Item2;
import com.garlelio.util.android.DensityUtils;
import com.garlelio.util.android.FontUtil;

public class ShadowCellLayout extends BaseCellLayout {

	private final ColorStateList shadowColor;
	private final Paint shadowPaint;

	public ShadowCellLayout(Resources res, CellModel c) {
		super(res, c);
		// Set after the base constructor has run; only draw2 uses these fields.
		shadowColor = res.getColorStateList(R.color.sel_tile_shadow);
		shadowPaint = new Paint();
	}

	@Override
	protected void clearFrame(Rect rect) {
		setFrameDp(rect, 10f, 10f, 10f, 4f);
	}

	@Override
	protected void setTitleFrame(Rect rect) {
		setFrameDp(rect, 0, 0, getContentWidthDp(), 75);
	}

	@Override
	protected void setSubtitleFrame(Rect rect) {
		setFrameDp(rect, 0, 92, getContentWidthDp(), 235);
	}

	@Override
	protected void setTertiaryFrame(Rect rect) {
		// Pinned to the content bottom and starting 27.5 dp in: with content 120 dp high, the
		// frame runs from 99 to 120 dp.
		setFrameDp(rect, 27.5f, getContentHeightDp() - 20 - 1, getContentWidthDp(), getContentHeightDp());
	}

	@Override
	protected void setDividerFrame(Rect rect) {
		// no divider
	}

	@Override
	protected void setMetaFrame(Rect rect) {
		setFrameDp(rect, 30.5f, 6f, getContentWidthDp(), 22);
	}

	@Override
	public int getLayoutType() {
		return 2;
	}

	/**
	 * layoutWithSize does not shift the badge, so it is placed in cell coordinates as a 16 dp
	 * square. It sits 1 dp right of the content's left edge, with its top 26 dp above the cell
	 * bottom. Content left 10 dp and cell height 150 dp give 11,124 to 27,140 dp.
	 */
	@Override
	protected void setBadgeFrame(Rect rect) {
		float left = DensityUtils.pxToDp(getContentBounds().left) + 1f;
		float top = getHeightDp() - 26;
		float right = left + 16f;
		float bottom = top + 16f;
		setFrameDp(rect, left, top, right, bottom);
	}

	@Override
	protected void setCornerFrame(RectF rectF) {
	}

	@Override
	protected void setThumbnailFrame(Rect rect) {
		// no thumbnail
	}

	// Font config
	@Override
	protected int getTitleFont() {
		return FontUtil.FONT_PRIMARY;
	}

	@Override
	protected int getSubtitleFont() {
		return FontUtil.FONT_SECONDARY;
	}

	@Override
	protected int getTertiaryFont() {
		return FontUtil.FONT_SECONDARY;
	}

	@Override
	protected int getMetaFont() {
		return FontUtil.FONT_PRIMARY;
	}

	@Override
	protected int getTitleAltFont() {
		return FontUtil.FONT_ALT;
	}

	@Override
	protected int getSubtitleAltFont() {
		return 0;
	}

	@Override
	protected int getTertiaryAltFont() {
		return 0;
	}

	// Text config
	@Override
	protected float getTitleSize() {
		return 25f;
	}

	@Override
	protected float getSubtitleSize() {
		return 16f;
	}

	@Override
	protected float getTertiarySize() {
		return 13f;
	}

	@Override
	protected float getMetaSize() {
		// Read together with getMetaUnit, so 2.1 means millimetres.
		return 2.1f;
	}


	@Override
	protected float getTitleScale() {
		return 0.82f;
	}

	@Override
	protected float getSubtitleScale() {
		return 1.2f;
	}

	@Override
	protected int getMetaUnit() {
		return TypedValue.COMPLEX_UNIT_MM;
	}


	// Flags
	@Override
	public boolean hasThumbnail() {
		return false;
	}

	@Override
	public boolean hasSubtitle() {
		return true;
	}

	@Override
	public boolean hasDivider() {
		return false;
	}

	@Override
	public boolean hasBadge() {
		return true;
	}

	@Override
	public CarouselLabelDrawable.Style getCellDecoration() {
		return CarouselLabelDrawable.Style.SMALL;
	}


	// Colors
	@Override
	protected int getTitleColor() {
		return R.color.sel_cell_text_strong;
	}

	@Override
	protected int getTitleActiveColor() {
		return R.color.cell_text_search_match;
	}

	@Override
	protected int getSubtitleColor() {
		return R.color.sel_cell_text_medium;
	}

	@Override
	protected int getSubtitleActiveColor() {
		return getTitleActiveColor();
	}

	@Override
	protected int getTertiaryColor() {
		return R.color.sel_cell_text_medium_light;
	}

	@Override
	protected int getTertiaryActiveColor() {
		return getTitleActiveColor();
	}

	@Override
	protected int getMetaColor() {
		return R.color.attribution_text_primary;
	}

	// Thumbnails
	@Override
	protected Drawable getIconDrawable() {
		// Alternate icon, drawn by the base draw2.
		return images.altIconDrawable;
	}

	@Override
	public void draw2(Canvas canvas, CellView cell, Item2 item) {
		// Base drawing runs first. Then a 1 dp line is drawn along the view's bottom edge,
		// coloured from the selector for the view's current state, with 0 as the fallback.
		super.draw2(canvas, cell, item);
		shadowPaint.setColor(shadowColor.getColorForState(cell.getDrawableState(), 0));
		canvas.drawRect(
				0, cell.getHeight() - DensityUtils.dpToPx(1f),
				cell.getWidth(), cell.getHeight(),
				shadowPaint);
	}
}
