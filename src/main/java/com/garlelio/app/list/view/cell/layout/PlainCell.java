/*
 * Reuses TextCell but moves the thumbnail to the top, spanning the full width from 0 to 251dp
 * instead of starting at 86dp, and reports no title.
 */
package com.garlelio.app.list.view.cell.layout;

import android.content.res.Resources;
import android.graphics.Rect;

import com.garlelio.app.list.view.common.CellModel;

/**
 * A text cell with no title, just thumbnail
 */
public class PlainCell extends TextCell {

    public PlainCell(Resources r, CellModel m) {
        super(r, m);
    }


    @Override
    protected void setThumbnailFrame(Rect r) {
        setFrameDp(r, 0, 0, getWidthDp(), 251);
    }


    @Override
    public boolean hasTitle() {
        return false;
    }

}
