/*
 * Builds on PlainCell's title-less, full-width thumbnail: the thumbnail starts 26dp down, the
 * clear frame is pinned to the top, the corner frame is fixed, and meta and footer are turned on.
 */
package com.garlelio.app.list.view.cell.layout;

import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.RectF;

import com.garlelio.app.list.view.common.CellModel;
import com.garlelio.util.android.DensityUtils;

/**
 * A large thumb cell with no title
 */
public class LargeThumbTopCell extends PlainCell {

    public LargeThumbTopCell(Resources r, CellModel m) {
        super(r, m);
    }


    @Override
    protected void clearFrame(Rect r) {
        super.clearFrame(r);
        r.top = 0;
    }


    @Override
    protected void setThumbnailFrame(Rect r) {
        super.setThumbnailFrame(r);
        // This assigns rather than adds, so the top is 26dp whatever PlainCell set, while the
        // bottom and sides stay as super left them.
        r.top = DensityUtils.dpToPx(26f);
    }

    @Override
    protected void setCornerFrame(RectF r) {
        setCornerFrameDp(r, 11f, 4.5f, 30f, 23.5f);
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
