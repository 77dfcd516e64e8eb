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
	CellAssets.CellImages getCellIcons();
	int getRowHeight();

}
