/*
 * Same as BottomNavItem, including its style attribute, but it inflates view_bottom_nav_item2.
 */
package com.garlelio.app;

import android.content.Context;
import android.util.AttributeSet;

import com.owen.AgainPro.R;

public final class BottomNavItem2 extends BottomNavItem {

    public BottomNavItem2(Context context) {
        this(context, null);
    }

    public BottomNavItem2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.view_bottom_nav_item2;
    }
}
