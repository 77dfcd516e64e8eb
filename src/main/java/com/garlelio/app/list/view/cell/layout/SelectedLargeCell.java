/*
 * Adds meta and footer to SelectedCell. The thumbnail starts 26dp down but still ends at 150dp,
 * the clear frame keeps SelectedCell's dp frame with its top set to 0, and the corner frame is
 * fixed.
 */
package com.garlelio.app.list.view.cell.layout;

import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.RectF;

import com.garlelio.app.list.view.common.CellModel;

public class SelectedLargeCell extends SelectedCell {

    public SelectedLargeCell(Resources r, CellModel m) {
        super(r, m);
    }

    @Override
    protected void setThumbnailFrame(Rect r) {
        setFrameDp(r, 0, 26f, getWidthDp(), 150);
    }

    @Override
    protected void clearFrame(Rect r) {
        super.clearFrame(r);
        r.top = 0;
    }

    @Override
    protected void setCornerFrame(RectF r) {
        setCornerFrameDp(r, 6f, 4.5f, 24f, 22.5f);
    }

    @Override
    public boolean hasMeta() {
        return true;
    }

    @Override
    public boolean hasFooter() {
        return true;
    }
}
