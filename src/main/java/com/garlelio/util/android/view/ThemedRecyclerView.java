/*
 * Recycler view that adds theme and toolbar states to its drawable state, plus a further set of
 * cell states when shouldMergeExtraState returns true. Nothing else differs from the base class.
 */
package com.garlelio.util.android.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.garlelio.app.list.view.common.CellAssets;
import com.garlelio.app.settings.ThemeStates;
import com.garlelio.util.android.appbar.StyledToolbar;

public class ThemedRecyclerView extends RecyclerView {
    public ThemedRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ThemedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemedRecyclerView(Context context) {
        super(context);
    }


    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Reserves three extra slots for the states merged below.
        int[] state = super.onCreateDrawableState(extraSpace + 3);
        int[] extra = ThemeStates.getThemeState(this);
        mergeDrawableStates(state, extra);
        StyledToolbar.mergeStates(this, state);

        if (shouldMergeExtraState()) {
            int[] extraPocket = CellAssets.tiledStateAttrs;
            mergeDrawableStates(state, extraPocket);
        }

        return state;
    }

    private boolean shouldMergeExtraState() {
        return false;
    }
}
