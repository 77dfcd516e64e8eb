/*
 * Extends the image-edge cell with meta, footer and an attribution caret, and nudges the inherited
 * title, subtitle, clear and meta frames by fixed dp offsets after the parent has set them. The
 * parent lays out the caret first, and this class then stretches it horizontally so it runs from
 * just past the left image column to the cell's right edge.
 */
package com.garlelio.app.list.view.cell.layout;

import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.RectF;

import com.garlelio.app.list.view.common.CellModel;
import com.garlelio.sdk.attribution.view.CaretDrawable;
import com.garlelio.util.android.DensityUtils;

public class ImageEdgeAttributionCell extends ImageEdgeCell {
    public ImageEdgeAttributionCell(Resources r, CellModel model) {
        super(r, model);
    }

    @Override
    protected void setTitleFrame(Rect r) {
        // Super must run first because it sets the whole rect; the pixel offsets below are added
        // to its result.
        super.setTitleFrame(r);
        r.top += DensityUtils.dpToPx(39f);
        r.bottom += DensityUtils.dpToPx(15f);
    }

    @Override
    protected void setSubtitleFrame(Rect r) {
        super.setSubtitleFrame(r);
        r.top += DensityUtils.dpToPx(20f);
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
        r.left -= DensityUtils.dpToPx(5.5f);
    }

    @Override
    protected void setCornerFrame(RectF r) {
        setCornerFrameDp(r, 10.5f, 4.5f, 29.5f, 23.5f);
        // Both edges move right by the left margin, so the width produced by setCornerFrameDp is
        // unchanged.
        r.left += getMargins().left;
        r.right += getMargins().left;
    }

    @Override
    public void layoutAttribution(CaretDrawable caret) {
        super.layoutAttribution(caret);
        // start the attribution just past the image edge
        Rect bounds = caret.getBounds();
        caret.setBounds(CellSizes.getImageSize(1) + DensityUtils.dpToPx(0.5f), bounds.top, getWidth(), bounds.bottom);
        caret.setCaretX(DensityUtils.dpToPx(24f));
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
