/*
 * Edit text that takes a font from XML or from a text appearance style and adds theme and toolbar
 * states to its drawable state. The constructors with attributes and setTextAppearance read the
 * same styled attributes and pass them to applyThemeStyle, which changes the font only when a
 * style value is present.
 */
package com.garlelio.util.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

import com.owen.AgainPro.R;
import com.garlelio.app.settings.ThemeStates;
import com.garlelio.util.android.FontUtil;
import com.garlelio.util.android.appbar.StyledToolbar;

public class ThemedEditText extends EditText {
    public ThemedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    public ThemedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public ThemedEditText(Context context) {
        super(context);
    }

    private void readAttributes(AttributeSet attrs) {
        // Skipped in the layout editor's preview.
        if (isInEditMode())
            return;

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ThemedTextView);
        applyThemeStyle(a);
        a.recycle();
    }

    @Override
    public void setTextAppearance(Context context, int resid) {
        super.setTextAppearance(context, resid);
        // Reads the font from the appearance style itself, so changing the appearance at run time
        // also changes the font.
        TypedArray a = getContext().obtainStyledAttributes(resid, R.styleable.ThemedTextView);
        applyThemeStyle(a);
        a.recycle();
    }

    private void applyThemeStyle(TypedArray a) {
        int textStyle = a.getInt(0, 0);
        // 0 means no style was given, so the current font stays.
        if (textStyle != 0) {
            FontUtil.applyFont(textStyle, this);
        }
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Two extra slots leave room for the merged theme states.
        int[] state = super.onCreateDrawableState(extraSpace + 2);
        int[] extra = ThemeStates.getThemeState(this);
        mergeDrawableStates(state, extra);
        StyledToolbar.mergeStates(this, state);
        return state;
    }
}
