/*
 * A menu item view that uses the bottomNavItemStyle attribute as its default style and inflates
 * view_bottom_nav_item.
 */
package com.garlelio.app;

import android.content.Context;
import android.util.AttributeSet;

import com.owen.AgainPro.R;
import com.garlelio.util.android.view.MenuItemView;

public class BottomNavItem extends MenuItemView {

    public BottomNavItem(Context context) {
        this(context, null);
    }

    public BottomNavItem(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.bottomNavItemStyle);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.view_bottom_nav_item;
    }
}
