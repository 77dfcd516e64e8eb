/*
 * Button that can take a font from XML and adds theme and toolbar states to its drawable state.
 * Only the constructors that receive attributes read the font setting.
 */
package com.garlelio.util.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import com.owen.AgainPro.R;
import com.garlelio.app.settings.ThemeStates;
import com.garlelio.util.android.FontUtil;
import com.garlelio.util.android.appbar.StyledToolbar;

public class ThemedButton extends Button {
    public ThemedButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    public ThemedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public ThemedButton(Context context) {
        super(context);
    }

    private void readAttributes(AttributeSet attrs) {
        // Skipped in the layout editor's preview.
        if (isInEditMode())
            return;

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ThemedTextView);
        // A value of 0 means no style was given, so the default font stays.
        int textStyle = a.getInt(0, 0);
        if (textStyle != 0) {
            FontUtil.applyFont(textStyle, this);
        }
        a.recycle();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Two extra slots are requested because mergeDrawableStates writes into the array's empty
        // slots after the existing states and needs that room.
        int[] state = super.onCreateDrawableState(extraSpace + 2);
        int[] extra = ThemeStates.getThemeState(this);
        mergeDrawableStates(state, extra);
        StyledToolbar.mergeStates(this, state);
        return state;
    }
}
