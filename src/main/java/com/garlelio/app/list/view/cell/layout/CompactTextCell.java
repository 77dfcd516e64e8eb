/*
 * Keeps every TextCell frame and changes only title sizing, layout unit and cropping: a base title
 * size of 23.5 instead of TextCell's 19.4, a title scale of 0.86, layout unit 2 and cropping
 * disabled.
 */
package com.garlelio.app.list.view.cell.layout;

import android.content.res.Resources;

import com.garlelio.app.list.view.common.CellModel;

public class CompactTextCell extends TextCell {
    public CompactTextCell(Resources r, CellModel model) {
        super(r, model);
    }

    @Override
    protected float getTitleScale() {
        return 0.86f;
    }

    @Override
    public int getLayoutUnit() {
        return 2;
    }

    @Override
    protected boolean isCropAllowed() {
        return false;
    }

    @Override
    protected float getTitleSize() {
        return 23.5f;
    }
}
