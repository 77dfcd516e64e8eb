/*
 * Default inline text layout: a title, tertiary line, divider and meta text over a content rect
 * inset 16, 13.5, 17 and 10 dp, with an open (-1) height. Because it is inline, layoutWithSize
 * shifts frames only horizontally, so the tops given here are cell-relative. The icon is drawn
 * mirrored at the left edge because isThumbnailLeft is false. Several layouts extend this one and
 * replace its frame or flag methods.
 */
package com.garlelio.app.list.view.cell.layout;

import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.owen.AgainPro.R;
import com.garlelio.app.list.view.common.CellModel;
import com.garlelio.util.android.FontUtil;

public class StandardCellLayout extends BaseCellLayout {


	public StandardCellLayout(Resources res, CellModel c) {
		super(res, c);
	}

	@Override
	protected void setFullFrame(Rect rect) {
		// A bottom of -1 keeps the height open, and setContentFrame preserves it.
		rect.set(0, 0, getWidth(), -1);
	}

	@Override
	protected void clearFrame(Rect rect) {
		setFrameDp(rect, 16f, 13.5f, 17f, 10f);
	}

	@Override
	protected void setTitleFrame(Rect rect) {
		// Negative bottoms (-1 here, -2 for the tertiary frame) pass through setFrameDp unchanged
		// instead of becoming pixels.
		setFrameDp(rect, 0f, 13f, getContentWidthDp(), -1);
	}

	@Override
	protected void setTertiaryFrame(Rect rect) {
		setFrameDp(rect, 0f, 6f, getContentWidthDp(), -2);
	}

	@Override
	protected void setDividerFrame(Rect rect) {
		setFrameDp(rect, 0f, 9f, getContentWidthDp(), 44);
	}

	@Override
	protected void setMetaFrame(Rect rect) {
		setFrameDp(rect, 25.5f, 9f, getContentWidthDp(), 42);
	}

	@Override
	protected void setCornerFrame(RectF rectF) {
		// Set only because hasMeta is true. Corner bounds are not shifted into the content rect.
		setCornerFrameDp(rectF, 19, 21.4f, 24, 3.6f);
	}

	@Override
	protected void setThumbnailFrame(Rect rect) {
		// no thumbnail
	}

	@Override
	protected void setBadgeFrame(Rect rect) {

	}

	@Override
	protected void setSubtitleFrame(Rect rect) {
		// no subtitle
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
	protected Drawable getIconDrawable() {
		return images.iconDrawable;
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
	protected float getSubtitleSize() {
		return 13.5f;
	}

	@Override
	protected float getTertiarySize() {
		return 13f;
	}

	@Override
	protected int getMetaUnit() {
		return TypedValue.COMPLEX_UNIT_DIP;
	}

	@Override
	protected float getMetaSize() {
		return 11.5f;
	}

	@Override
	protected float getTitleScale() {
		return 0.9f;
	}

	@Override
	protected float getTitleSize() {
		return 16.5f;
	}

	@Override
	protected int getTitleMaxLines() {
		// Stored as the title style's maxLines; the other parts keep 1.
		return 0;
	}

	@Override
	protected int getSubtitleMaxLines() {
		return 1;
	}

	@Override
	protected int getTertiaryMaxLines() {
		return 1;
	}

	@Override
	protected int getMetaMaxLines() {
		return 1;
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
		return R.color.sel_cell_text_light;
	}

	@Override
	protected int getSubtitleActiveColor() {
		return getTitleActiveColor();
	}

	@Override
	protected int getTertiaryColor() {
		return R.color.sel_cell_text_light;
	}

	@Override
	protected int getTertiaryActiveColor() {
		return getTitleActiveColor();
	}

	@Override
	protected int getMetaColor() {
		return R.color.sel_cell_text_attribution;
	}


	@Override
	public boolean hasThumbnail() {
		return false;
	}

	@Override
	public boolean hasSubtitle() {
		return false;
	}

	@Override
	public boolean hasMeta() {
		return true;
	}

	@Override
	public boolean hasDivider() {
		return true;
	}

	@Override
	public boolean hasBadge() {
		return false;
	}

	public boolean isClickable() {
		return true;
	}

	// Layout type
	@Override
	public int getLayoutType() {
		return 1;
	}

	@Override
	protected boolean isThumbnailLeft() {
		return false;
	}

	/**
	 * Makes bind lay out with the inline width and a height of -1.
	 */
	@Override
	public boolean isInline() {
		return true;
	}
}
