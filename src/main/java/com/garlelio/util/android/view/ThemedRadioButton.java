/*
 * Radio button whose button graphic is tinted from a colour list and whose drawable state includes
 * theme and toolbar states. The tint list comes from XML or setColor and is stored.
 * setButtonDrawable and every drawable state change run the stored drawable through applyTint, so
 * its colour tracks checked, pressed and theme states. Keeping the last drawable lets a later
 * setColor recolour it.
 */
package com.garlelio.util.android.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.owen.AgainPro.R;
import com.garlelio.app.settings.ThemeStates;
import com.garlelio.util.android.appbar.StyledToolbar;

public class ThemedRadioButton extends RadioButton {
    /**
     * Has no initializer, so a drawable set through the override while the superclass constructor
     * runs is not cleared afterwards.
     */
    private Drawable buttonDrawable;
    private ColorStateList tintColor;

    public ThemedRadioButton(Context context) {
        super(context);
        // With a null attribute set, the theme's defaults can still supply a tint.
        readAttributes(null);
    }

    public ThemedRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public ThemedRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ThemedRadioButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PocketTheme);
        ColorStateList tintColor = a.getColorStateList(3);
        if (tintColor != null) {
            // Only a tint found in the attributes is applied.
            setColor(tintColor);
        }
        a.recycle();
    }

    @Override
    public void setButtonDrawable(Drawable d) {
        buttonDrawable = d;
        // Tinted first, then handed to the superclass.
        applyTint(d);
        super.setButtonDrawable(d);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Picks the colour again for the new state.
        applyTint(buttonDrawable);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Two extra slots let the theme states fit when they are merged.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 2);
        final int[] extra = ThemeStates.getThemeState(this);
        mergeDrawableStates(drawableState, extra);
        StyledToolbar.mergeStates(this, drawableState);
        return drawableState;
    }

    public void setColor(ColorStateList cs) {
        tintColor = cs;
        if (buttonDrawable != null) {
            // Setting the stored drawable again tints it; if none has been set yet, the tint is
            // kept for the next one.
            setButtonDrawable(buttonDrawable);
        }
    }

    private void applyTint(Drawable d) {
        if (d == null || tintColor == null) {
            return;
        }
        // Black is used when no colour matches the state.
        final int color = tintColor.getColorForState(getDrawableState(), Color.BLACK);

        // Replaces the RGB channels with the tint color and keeps the source alpha.
        final float[] matrix = {
                0, 0, 0, 0, (0xff0000 & color) / 65535,
                0, 0, 0, 0, (0xff00 & color) / 255,
                0, 0, 0, 0, color & 0xff,
                0, 0, 0, 1, 0
        };

        final ColorFilter cf = new ColorMatrixColorFilter(matrix);
        d.setColorFilter(cf);
    }
}
