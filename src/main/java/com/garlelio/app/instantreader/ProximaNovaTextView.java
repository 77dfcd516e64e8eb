/*
 * TextView that gets its typeface from FontHelper, with the platform text view style as default,
 * and keeps subpixel text rendering on through every paint-flag change.
 */
package com.garlelio.app.instantreader;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class ProximaNovaTextView extends AppCompatTextView {
    private final FontHelper helper = new FontHelper(this);

    public ProximaNovaTextView(Context context) {
        this(context, null);
    }

    public ProximaNovaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        helper.apply(attrs, android.R.attr.textViewStyle, 0);
    }

    @Override
    public void setPaintFlags(int paintFlags) {
        // Keeps Paint.SUBPIXEL_TEXT_FLAG set, including when FontHelper.apply re-sets the flags.
        super.setPaintFlags(helper.withSubpixel(paintFlags));
    }

}
