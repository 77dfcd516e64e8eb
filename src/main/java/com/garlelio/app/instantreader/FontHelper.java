/*
 * Resolves a TextView's font family from its XML attributes and sets one of two bundled typefaces
 * on it. apply reads the android:textAppearance reference, takes that appearance's fontFamily,
 * then lets a fontFamily set on the view override it, defaulting to "sans-serif". Only
 * "sans-serif-medium" maps to the bold typeface; any other family gets the regular one.
 */
package com.garlelio.app.instantreader;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontHelper {
    private final TextView textView;

    public FontHelper(TextView textView) {
        this.textView = textView;
    }

    /**
     * Returns early in the layout editor preview, leaving the view's default typeface.
     */
    public void apply(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        if (textView.isInEditMode()) {
            return;
        }
        Context context = textView.getContext();
        final String DEFAULT_FONT_FAMILY = "sans-serif";

        TypedArray appearance = context.obtainStyledAttributes(attrs,
                R.styleable.ProximaNovaHelperTextAppearance, defStyleAttr, defStyleRes);

        int textAppearanceId = appearance.getResourceId(R.styleable.ProximaNovaHelperTextAppearance_android_textAppearance, -1);
        appearance.recycle();
        String appearanceFontFamily = DEFAULT_FONT_FAMILY;


        if (textAppearanceId != -1) {
            TypedArray textAppearance = context.obtainStyledAttributes(textAppearanceId,
                    R.styleable.ProximaNovaHelper);

            String fontFamily = textAppearance.getString(R.styleable.ProximaNovaHelper_android_fontFamily);
            if (fontFamily != null) {
                appearanceFontFamily = fontFamily;
            }
            textAppearance.recycle();
        }

        TypedArray viewAttributes = context.obtainStyledAttributes(attrs,
                R.styleable.ProximaNovaHelper, defStyleAttr, defStyleRes);
        String fontFamily = viewAttributes.getString(R.styleable.ProximaNovaHelper_android_fontFamily);
        // A family set on the view wins over the appearance's, e.g. appearance "sans-serif-medium"
        // with view "serif" ends up regular.
        if (fontFamily == null) {
            fontFamily = appearanceFontFamily;
        }
        viewAttributes.recycle();

        switch (fontFamily) {
            case "sans-serif-medium":
                textView.setTypeface(ProximaNovaTypefaces.BoldTypefaces.get(context));
                break;
            default:
                textView.setTypeface(ProximaNovaTypefaces.RegularTypefaces.get(context));
                break;
        }
        // Setting the current flags again makes the owning view's setPaintFlags override add the
        // subpixel flag.
        textView.setPaintFlags(textView.getPaintFlags());
    }
    /**
     * ORs in Paint.SUBPIXEL_TEXT_FLAG and keeps every other flag; applying it twice changes
     * nothing.
     */
    public int withSubpixel(int flags) {
        return flags | Paint.SUBPIXEL_TEXT_FLAG;
    }
}
