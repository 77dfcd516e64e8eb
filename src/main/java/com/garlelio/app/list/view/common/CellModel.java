package com.garlelio.app.list.view.common;

import android.content.res.Resources;
import android.graphics.Point;

/**
 * Supplies resources, sizing, spacing and shared icons to each cell layout.
 */
public interface CellModel {

	Resources getResources();
	int getColumnCount();
	Point getCellSize();
	int getSpacing(int flags);
	CellAssets.CellImages getImages();
	int getCellHeight();
	/** The width of a cell that spans the given number of columns. */
	int getUnitWidth(int units);
	/** The width of a cell laid out inline, in a row of text. */
	int getInlineWidth();
	/** The margin around each cell. */
	int getMargin();

}
