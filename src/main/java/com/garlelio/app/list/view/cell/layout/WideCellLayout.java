/*
 * Inline layout with a 120 dp thumbnail on the left and text, divider and meta to its right. The
 * full frame begins at 120 dp, and the 35 dp side paddings put content 155 dp from the cell edge,
 * where offsetToContent moves the text frames. It turns on border, ripple and click flags and uses
 * the alternate icon.
 */
package com.garlelio.app.list.view.cell.layout;

import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.owen.AgainPro.R;
import com.garlelio.app.list.view.common.CellModel;
import com.garlelio.util.android.DensityUtils;
import com.garlelio.util.android.FontUtil;

public class WideCellLayout extends StandardCellLayout {

	public WideCellLayout(Resources res, CellModel c) {
		super(res, c);
	}

	@Override
	protected void setFullFrame(Rect rect) {
		setFrameDp(rect, 120, 0, getWidthDp(), -1);
	}

	@Override
	protected void clearFrame(Rect rect) {
		setFrameDp(rect, 35, 0, 35, 17f);
	}

	@Override
	protected void setThumbnailFrame(Rect rect) {
		// The thumbnail fills the 120 dp the full frame leaves free, with an open bottom.
		setFrameDp(rect, 0, 0, 120, -1);
	}

	@Override
	protected void setTitleFrame(Rect rect) {
		setFrameDp(rect, 0, 14, getContentWidthDp(), 27);
	}

	@Override
	protected void setMetaFrame(Rect rect) {
		setFrameDp(rect, 31f, 12.5f, getContentWidthDp(), -2);
	}

	@Override
	protected void setTertiaryFrame(Rect rect) {
		setFrameDp(rect, 0, 0, getContentWidthDp(), -2);
	}

	@Override
	protected void setDividerFrame(Rect rect) {
		setFrameDp(rect, 0, 0, getContentWidthDp(), 20);
	}

	@Override
	protected void setCornerFrame(RectF rectF) {
		// The left edge works out to 18.5 dp. Corner bounds are not shifted into content
		// coordinates.
		setCornerFrameDp(rectF, (35-16.5f), 22.5f, 29, 1f);
	}

	@Override
	public boolean isWide() {
		// Depends on the content rect, so it is only meaningful after layout; content 1000 dp wide
		// counts as wide.
		return getContentWidth() >= DensityUtils.dpToPx(960f);
	}

	@Override
	public boolean hasThumbnail() {
		return true;
	}

	@Override
	public boolean hasBorder() {
		return true;
	}

	@Override
	protected boolean isThumbnailLeft() {
		return true;
	}

	@Override
	public boolean hasRipple() {
		return true;
	}

	@Override
	public boolean isClickable() {
		return true;
	}

	// Font config

	@Override
	protected int getMetaFont() {
		return FontUtil.FONT_PRIMARY;
	}

	// Text config
	@Override
	protected float getTitleSize() {
		return 20f;
	}

	@Override
	protected float getTertiarySize() {
		return 15.5f;
	}

	@Override
	protected float getMetaSize() {
		// Meta text matches the tertiary size, 15.5 dip.
		return getTertiarySize();
	}

	@Override
	protected int getMetaUnit() {
		return TypedValue.COMPLEX_UNIT_DIP;
	}

	// Colors

	@Override
	protected int getTertiaryColor() {
		return R.color.sel_cell_text_light;
	}

	@Override
	protected int getMetaColor() {
		return R.color.sel_cell_text_attribution;
	}

	// Thumbnails
	@Override
	protected Drawable getIconDrawable() {
		return images.altIconDrawable;
	}
}
