package com.garlelio.app.list.view.cell.layout;

import com.garlelio.util.android.DensityUtils;

/**
 * Sizes the cell layouts share.
 */
public final class CellSizes {

    /** The side of a cell's image in one column. */
    static final float IMAGE_UNIT_DP = 96;

    private CellSizes() {}

    /** The side of an image spanning the given number of columns, in pixels. */
    public static int getImageSize(int units) {
        // Grows linearly with units. For example, 2 columns give 192dp, converted to pixels.
        return DensityUtils.dpToPx(IMAGE_UNIT_DP * units);
    }
}
