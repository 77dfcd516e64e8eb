package com.garlelio.app.list.view.cell.layout;

import android.graphics.drawable.Drawable;

import com.owen.AgainPro.R;
import com.garlelio.app.App;

/**
 * Drawables the cell layouts share.
 */
public final class CellDrawables {

    /** The favourite mark drawn on a cell of a favourite item. */
    public static final Drawable icon = App.getApp().getResources().getDrawable(R.drawable.sel_favorite_flag);

    static {
        // Bounds are set once, at the intrinsic size, when the class loads. The drawable is
        // shared, so changing them affects every cell.
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
    }

    private CellDrawables() {}
}
