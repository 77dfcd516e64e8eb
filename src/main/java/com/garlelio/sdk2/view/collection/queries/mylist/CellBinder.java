package com.garlelio.sdk2.view.collection.queries.mylist;

import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;

import com.garlelio.app.list.view.common.CellAssets;
import com.garlelio.app.list.view.common.CellModel;
import com.garlelio.sdk.util.view.list.DataListView;

/**
 * The metrics cells of a list are laid out with: the list's width split into columns of at least
 * 300dp, with 8dp margins and spacing, and rows of a fixed height. update() reads the list's
 * current width.
 */
public class CellBinder implements CellModel {

	private static final int MIN_COLUMN_DP = 300;
	private static final int MARGIN_DP = 8;
	private static final int CELL_HEIGHT_DP = 112;

	private final DataListView list;
	private CellAssets.CellImages images;
	private int columns = 1;
	private int unitWidth;
	private int margin;
	private int cellHeight;
	private int width;

	public CellBinder(DataListView list) {
		this.list = list;
		// Computed at once so the getters hold values before the first explicit update.
		update();
	}

	public void update() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float density = metrics.density;
		// Before the list is laid out its width is 0, so the display width is used instead.
		width = list.getWidth() > 0 ? list.getWidth() : metrics.widthPixels;
		margin = Math.round(MARGIN_DP * density);
		// Whole 300dp columns in the width, at least one. E.g. 2048px at density 2 is 1024dp,
		// giving 3 columns; 1080px at 2.625 is about 411dp, giving 1.
		columns = Math.max(1, (int) (width / density) / MIN_COLUMN_DP);
		// Width left after the two outer margins and the gaps between columns, shared equally.
		// E.g. 2048px, margin 16, 3 columns: (2048 - 32 - 32) / 3 = 661. Kept at 0 or more for
		// very narrow widths.
		unitWidth = Math.max(0, (width - 2 * margin - (columns - 1) * margin) / columns);
		cellHeight = Math.round(CELL_HEIGHT_DP * density);
	}

	@Override
	public Resources getResources() {
		return list.getResources();
	}

	@Override
	public int getColumnCount() {
		return columns;
	}

	/** The spacing unit the grid's decoration puts around cells: two of them make the margin between cells. */
	@Override
	public Point getCellSize() {
		return new Point(margin / 2, margin / 2);
	}

	@Override
	public int getSpacing(int flags) {
		return margin;
	}

	@Override
	public CellAssets.CellImages getImages() {
		if (images == null) images = new CellAssets.CellImages(list.getContext());
		return images;
	}

	@Override
	public int getCellHeight() {
		return cellHeight;
	}

	/** The width of a cell spanning the given number of columns. */
	@Override
	public int getUnitWidth(int units) {
		// Units are clamped to 1..columns, so a span never exceeds the grid.
		int n = Math.max(1, Math.min(units, columns));
		// The gaps inside the span count too: 2 units of 661 with margin 16 give 2 * 661 + 16 =
		// 1338.
		return n * unitWidth + (n - 1) * margin;
	}

	@Override
	public int getInlineWidth() {
		return width - 2 * margin;
	}

	@Override
	public int getMargin() {
		return margin;
	}
}
