/*
 * A bordered cell of layout unit 1 and type 4 with a 36dp title row in the title font, a
 * full-width thumbnail from 45dp to 150dp, and an 11-size tertiary line at the bottom of the
 * content area. It has no subtitle or badge, shows a menu, uses the tiny carousel label style and
 * the shared icon, and gives its text colors as resource ids.
 */
package com.garlelio.app.list.view.cell.layout;

import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.owen.AgainPro.R;
import com.garlelio.app.list.view.common.CellModel;
import com.garlelio.app.list.view.carousel.CarouselLabelDrawable;
import com.garlelio.util.android.FontUtil;

public class ThumbCell extends ShadowCellLayout {
    public ThumbCell(Resources r, CellModel model) {
        super(r, model);
    }

    @Override
    protected int getTitleFont() {
        return FontUtil.TITLE_FONT;
    }

    @Override
    protected void clearFrame(Rect r) {
        // Replaces the inherited clear frame entirely with fixed dp values; ThumbTopCell calls
        // this and then sets the top to 0.
        setFrameDp(r,
                6,
                11.5f,
                12,
                6);
    }

    @Override
    protected float getTitleScale() {
        return 1.12f;
    }

    @Override
    protected void setTitleFrame(Rect r) {
        setFrameDp(r, 0, 0, getContentWidthDp(), 36);
    }

    @Override
    protected void setThumbnailFrame(Rect r) {
        setFrameDp(r, 0, 45, getWidthDp(), 150);
    }

    @Override
    protected Drawable getIconDrawable() {
        return CellDrawables.icon;
    }

    @Override
    protected void setTertiaryFrame(Rect r) {
        // The last 11.5dp of the content height; for example, a content height of 150dp gives
        // 138.5 to 150.
        setFrameDp(r, 0, getContentHeightDp() - 11.5f, getContentWidthDp(), getContentHeightDp());
    }

    @Override
    protected float getTitleSize() {
        return 15f;
    }

    @Override
    protected float getTertiarySize() {
        return 11;
    }

    @Override
    public boolean hasSubtitle() {
        return false;
    }

    @Override
    public boolean hasThumbnail() {
        return true;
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
        return 4;
    }

    @Override
    public boolean hasMenu() {
        return true;
    }

    @Override
    protected int getTitleColor() {
        return R.color.sel_cell_text_strong;
    }

    @Override
    protected int getTertiaryColor() {
        return R.color.sel_cell_text_medium_light;
    }

    @Override
    public boolean hasBorder() {
        return true;
    }
}
