/*
 * Keeps ThumbCell's styling and adds meta and footer. The title top moves down 38dp, the thumbnail
 * is replaced with a band from 72dp to 152dp, ThumbCell's fixed clear frame is pinned to the top,
 * and the corner frame is fixed.
 */
package com.garlelio.app.list.view.cell.layout;

import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.RectF;

import com.garlelio.app.list.view.common.CellModel;
import com.garlelio.util.android.DensityUtils;

public class ThumbTopCell extends ThumbCell {
    public ThumbTopCell(Resources r, CellModel model) {
        super(r, model);
    }

    @Override
    protected void setTitleFrame(Rect r) {
        super.setTitleFrame(r);
        r.top += DensityUtils.dpToPx(38.0f);
    }

    @Override
    protected void setThumbnailFrame(Rect r) {
        // Replaces, rather than offsets, ThumbCell's thumbnail frame from 45dp to 150dp.
        setFrameDp(r, 0, 72, getWidthDp(), 152);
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
