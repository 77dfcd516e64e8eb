package com.garlelio.app.list;

import android.util.TypedValue;
import android.view.View;

import com.garlelio.app.list.view.cell.ItemRowView;

/**
 * Gives list rows their look: the touch feedback of a selectable row, and a ripple that may
 * spread past the row's bounds.
 */
public final class ListItemStyler {

    private ListItemStyler() {}

    public static void apply(ItemRowView row, boolean borderless) {
        TypedValue value = new TypedValue();
        int attr = borderless ? android.R.attr.selectableItemBackgroundBorderless : android.R.attr.selectableItemBackground;
        // The background is left as it is when the theme lacks the attribute or the attribute
        // resolves to no resource.
        if (row.getContext().getTheme().resolveAttribute(attr, value, true) && value.resourceId != 0) {
            row.setBackgroundResource(value.resourceId);
        }
        // Clickable and focusable, so the pressed and focused states of the background show.
        row.setClickable(true);
        row.setFocusable(true);
        row.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    }
}
