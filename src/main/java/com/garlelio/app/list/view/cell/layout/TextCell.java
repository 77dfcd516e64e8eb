/*
 * Base for the text cells: it always has a thumbnail, spanning the full width from 86dp to 251dp,
 * has no subtitle and uses a title size of 19.4; CompactTextCell, PlainCell and TextTopCell adjust
 * these values.
 */
package com.garlelio.app.list.view.cell.layout;

import android.content.res.Resources;
import android.graphics.Rect;

import com.garlelio.app.list.view.common.CellModel;

public class TextCell extends ShadowCellLayout {


    public TextCell(Resources r, CellModel model) {
        super(r, model);
    }

    @Override
    protected void setThumbnailFrame(Rect r) {
        setFrameDp(r, 0, 86, getWidthDp(), 251);
    }


    @Override
    public boolean hasSubtitle() {
        return false;
    }

    @Override
    protected float getTitleSize() {
        return 19.4f;
    }

    @Override
    public boolean hasThumbnail() {
        return true;
    }
}
