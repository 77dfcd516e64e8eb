/*
 * Constraint layout whose drawable state also carries the app's theme states and toolbar states,
 * so state-list drawables on it can react to them. Only onCreateDrawableState differs from the
 * base class.
 */
package com.garlelio.util.android.view;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;

import com.garlelio.app.settings.ThemeStates;
import com.garlelio.util.android.appbar.StyledToolbar;

public class ThemedConstraintLayout extends ConstraintLayout {
    public ThemedConstraintLayout(Context context) {
        super(context);
    }

    public ThemedConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemedConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Two extra slots make room for the states merged below.
        int[] state = super.onCreateDrawableState(extraSpace + 2);
        int[] extra = ThemeStates.getThemeState(this);
        mergeDrawableStates(state, extra);
        StyledToolbar.mergeStates(this, state);
        return state;
    }
}
