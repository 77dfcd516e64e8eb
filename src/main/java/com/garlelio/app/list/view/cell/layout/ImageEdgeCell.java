/*
 * Splits the cell into a left image column and a text area, taking every image dimension from
 * CellSizes.getImageSize(1). The thumbnail fills the left column at full height, the full frame is
 * a column of the same width against the right edge, and the maximum image size is that value in
 * both directions.
 */
package com.garlelio.app.list.view.cell.layout;

import android.content.res.Resources;
import android.graphics.Rect;

import com.garlelio.app.list.view.common.CellModel;

public class ImageEdgeCell extends ShadowCellLayout {


    public ImageEdgeCell(Resources r, CellModel model) {
        super(r, model);
    }

    @Override
    protected void setFullFrame(Rect r) {
        int imageWidth = CellSizes.getImageSize(1);
        // Example: a width of 1000 and an image size of 300 give a full frame from 700 to 1000
        // across the whole height.
        r.set(getWidth() - imageWidth - 0, 0, getWidth() - 0, getHeight());
    }

    @Override
    protected void setTitleFrame(Rect r) {
        setFrameDp(r, 0, 0, getContentWidthDp(), 95);
    }

    @Override
    protected void setSubtitleFrame(Rect r) {
        setFrameDp(r, 0, 105, getContentWidthDp(), 235);
    }

    @Override
    protected int getMaxImageWidth() {
        return CellSizes.getImageSize(1);
    }

    @Override
    protected int getMaxImageHeight() {
        return CellSizes.getImageSize(1);
    }

    @Override
    protected void setThumbnailFrame(Rect r) {
        int imageWidth = CellSizes.getImageSize(1);
        r.set(0, 0, imageWidth, getHeight());
    }

    @Override
    public boolean hasThumbnail() {
        return true;
    }

    @Override
    protected float getTitleSize() {
        return 28f;
    }

    @Override
    protected float getTitleScale() {
        return 0.9f;
    }

    @Override
    public int getLayoutUnit() {
        return 2;
    }

    @Override
    protected boolean isCropAllowed() {
        return false;
    }
}
