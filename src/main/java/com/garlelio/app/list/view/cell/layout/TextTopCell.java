/*
 * Extends TextCell with meta and footer and shifts inherited frames after super sets them: the
 * title's top moves down 39dp and its bottom 15dp, the thumbnail top moves down 10.5dp, the clear
 * frame is pinned to the top, and the meta frame moves left.
 */
package com.garlelio.app.list.view.cell.layout;

import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.RectF;

import com.garlelio.app.list.view.common.CellModel;
import com.garlelio.util.android.DensityUtils;

public class TextTopCell extends TextCell {
    public TextTopCell(Resources r, CellModel model) {
        super(r, model);
    }

    @Override
    protected void setTitleFrame(Rect r) {
        super.setTitleFrame(r);
        r.top += DensityUtils.dpToPx(39f);
        r.bottom += DensityUtils.dpToPx(15f);
    }


    @Override
    protected void setThumbnailFrame(Rect r) {
        super.setThumbnailFrame(r);
        // push the thumbnail down a little
        r.top += DensityUtils.dpToPx(10.5f);
    }

    @Override
    protected void clearFrame(Rect r) {
        super.clearFrame(r);
        r.top = 0;
    }

    @Override
    protected void setMetaFrame(Rect r) {
        super.setMetaFrame(r);
        // shift the meta frame slightly to the left
        r.left -= DensityUtils.dpToPx(3.5f);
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
