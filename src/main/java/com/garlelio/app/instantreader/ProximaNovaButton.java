/*
 * Button that gets its typeface from FontHelper, with the theme's button style as default, and
 * keeps subpixel text rendering on through every paint-flag change.
 */
package com.garlelio.app.instantreader;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class ProximaNovaButton extends AppCompatButton {
    private final FontHelper helper = new FontHelper(this);

    public ProximaNovaButton(Context context) {
        this(context, null);
    }

    public ProximaNovaButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // helper is already set here, because field initializers run right after super returns.
        helper.apply(attrs, R.attr.buttonStyle, 0);
    }

    @Override
    public void setPaintFlags(int paintFlags) {
        // Every flag change, including the one FontHelper.apply makes, keeps
        // Paint.SUBPIXEL_TEXT_FLAG set.
        super.setPaintFlags(helper.withSubpixel(paintFlags));
    }

}
