package com.garlelio.app.settings.view.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A server-driven settings row that does something when clicked: a label and what it is set to.
 * Not a PreferenceView, which in those lists marks a section header.
 */
public class ActionPreferenceView extends LinearLayout {

    private final TextView label;
    private final TextView description;

    public ActionPreferenceView(Context context) {
        this(context, null);
    }

    /** As layouts build it (the Listen player's voice pickers). */
    public ActionPreferenceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 16dp in pixels, e.g. 32 at density 2.0, with half of that above and below.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding / 2, padding, padding / 2);
        label = new TextView(context);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        description = new TextView(context);
        addView(label);
        addView(description);
    }

    public void setLabel(CharSequence text) {
        label.setText(text);
    }

    public void setDescription(CharSequence text) {
        description.setText(text);
        // Hidden when empty, so a row without a description takes no extra height.
        description.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
    }
}
