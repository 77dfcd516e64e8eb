/*
 * A title-less cell of layout unit 1 and type 1 with a 150dp thumbnail, an 11-size tertiary line
 * at the bottom, the shared icon drawable, the tiny carousel label style and no badge. Its frames
 * replace PlainCell's outright rather than adjusting them, and its colors are given as resource
 * ids.
 */
package com.garlelio.app.list.view.cell.layout;

import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.owen.AgainPro.R;
import com.garlelio.app.list.view.common.CellModel;
import com.garlelio.app.list.view.carousel.CarouselLabelDrawable;

public class SelectedCell extends PlainCell {

    public SelectedCell(Resources r, CellModel m) {
        super(r, m);
    }

    @Override
    protected void clearFrame(Rect r) {
        // Super is not called, so nothing from the inherited clear frame survives; subclasses that
        // do call super get this dp frame.
        setFrameDp(r,
                6,
                11.5f,
                12,
                6);
    }

    @Override
    protected void setThumbnailFrame(Rect r) {
        setFrameDp(r, 0, 0, getWidthDp(), 150);
    }

    @Override
    protected Drawable getIconDrawable() {
        return CellDrawables.icon;
    }

    @Override
    protected void setTertiaryFrame(Rect r) {
        // A strip 11.5dp tall at the bottom of the content area; for example, a content height of
        // 140 gives 128.5 to 140.
        setFrameDp(r, 0, getContentHeightDp() - 11.5f, getContentWidthDp(), getContentHeightDp());
    }

    @Override
    protected float getTertiarySize() {
        return 11;
    }

    @Override
    public boolean hasTitle() {
        return false;
    }

    @Override
    public CarouselLabelDrawable.Style getCellDecoration() {
        return CarouselLabelDrawable.Style.TINY;
    }

    @Override
    public boolean hasBadge() {
        return false;
    }

    @Override
    public int getLayoutUnit() {
        return 1;
    }

    @Override
    public int getLayoutType() {
        return 1;
    }

    @Override
    protected int getTitleColor() {
        return R.color.sel_cell_text_strong;
    }

    @Override
    protected int getTertiaryColor() {
        return R.color.sel_cell_text_medium_light;
    }
}
