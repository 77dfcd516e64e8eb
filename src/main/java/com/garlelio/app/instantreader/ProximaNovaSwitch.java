/*
 * Switch that gets its typeface from FontHelper, with the theme's switch style as default, and
 * keeps subpixel text rendering on through every paint-flag change.
 */
package com.garlelio.app.instantreader;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class ProximaNovaSwitch extends Switch {
    private final FontHelper helper = new FontHelper(this);

    public ProximaNovaSwitch(Context context) {
        this(context, null);
    }

    public ProximaNovaSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        helper.apply(attrs, R.attr.switchStyle, 0);
    }

    @Override
    public void setPaintFlags(int paintFlags) {
        // Keeps Paint.SUBPIXEL_TEXT_FLAG set, including when FontHelper.apply re-sets the flags.
        super.setPaintFlags(helper.withSubpixel(paintFlags));
    }

}
