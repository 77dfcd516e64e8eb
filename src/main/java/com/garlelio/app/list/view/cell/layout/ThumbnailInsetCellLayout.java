/*
 * Subtitle layout with an 80 dp thumbnail at the right. The full frame stops 80 dp short of the
 * width, and the thumbnail fills that strip with an open bottom, drawn by the base draw2.
 */
package com.garlelio.app.list.view.cell.layout;

import android.content.res.Resources;
import android.graphics.Rect;

import com.garlelio.app.list.view.common.CellModel;
import com.garlelio.util.android.DensityUtils;

public class ThumbnailInsetCellLayout extends ThumbnailCellLayout {

	public ThumbnailInsetCellLayout(Resources res, CellModel c) {
		super(res, c);
	}

	protected void setFullFrame(Rect rect) {
		rect.set(0, 0, getWidth() - DensityUtils.dpToPx(80f), -1);
	}

	@Override
	protected void setThumbnailFrame(Rect rect) {
		setFrameDp(rect, getWidthDp() - 80, 0, getWidthDp(), -1);
	}

	@Override
	public boolean hasThumbnail() {
		return true;
	}

}
