/*
 * Standard inline layout that adds a subtitle, drawn at 1.225 scale. The paddings and title frame
 * repeat the standard values, and no thumbnail is drawn.
 */
package com.garlelio.app.list.view.cell.layout;

import android.content.res.Resources;
import android.graphics.Rect;

import com.garlelio.app.list.view.common.CellModel;

public class ThumbnailCellLayout extends StandardCellLayout {

	public ThumbnailCellLayout(Resources res, CellModel c) {
		super(res, c);
	}

	@Override
	protected void clearFrame(Rect rect) {
		setFrameDp(rect, 16f, 13.5f, 17f, 10f);
	}

	@Override
	protected void setTitleFrame(Rect rect) {
		setFrameDp(rect, 0f, 13f, getContentWidthDp(), -1);
	}

	@Override
	protected void setSubtitleFrame(Rect rect) {
		// Its top is cell-relative as in the parent, since inline frames are shifted only
		// horizontally.
		setFrameDp(rect, 0f, 9f, getContentWidthDp(), 42);
	}

	@Override
	protected void setThumbnailFrame(Rect rect) {
	}

	@Override
	public boolean hasThumbnail() {
		return false;
	}

	@Override
	public boolean hasSubtitle() {
		return true;
	}

	@Override
	public boolean hasBadge() {
		return false;
	}

	@Override
	protected float getSubtitleScale() {
		return 1.225f;
	}

}
