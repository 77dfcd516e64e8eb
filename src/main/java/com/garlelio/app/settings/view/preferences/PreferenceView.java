package com.garlelio.app.settings.view.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.garlelio.app.settings.BaseSettingsFragment;

/**
 * A settings row: a label, an optional description under it, an optional switch on its right,
 * and a divider along its bottom. Alone it serves as a section header.
 */
public class PreferenceView extends LinearLayout {

    private final TextView label;
    private final TextView description;
    private final Switch toggle;
    private final View divider;
    private BaseSettingsFragment frag;

    public PreferenceView(Context context) {
        this(context, null);
    }

    public PreferenceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 16dp in pixels, e.g. 48 at density 3.0. The row gets half of that above and below.
        int padding = dp(16);

        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(padding, padding / 2, padding, padding / 2);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        label = new TextView(context);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        description = new TextView(context);
        // Hidden until setDescription is given text.
        description.setVisibility(GONE);
        texts.addView(label);
        texts.addView(description);
        // Width 0 with weight 1 lets the texts take whatever room the switch leaves.
        row.addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        toggle = new Switch(context);
        // Hidden until setChecked, so header and action rows show no switch.
        toggle.setVisibility(GONE);
        // Neither clickable nor focusable, so taps reach the row. The switch only shows the state.
        toggle.setClickable(false);
        toggle.setFocusable(false);
        row.addView(toggle);
        addView(row);

        divider = new View(context);
        // Black at 0x1F of 0xFF alpha, about 12%, one pixel high.
        divider.setBackgroundColor(0x1F000000);
        addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
    }

    private int dp(int dp) {
        // Truncates, e.g. 16dp at density 1.5 is 24, and at 1.33 it is 21.
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    public void setLabel(CharSequence text) {
        label.setText(text);
    }

    public void setDescription(CharSequence text) {
        description.setText(text);
        description.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
    }

    /** Shows the switch, in the given state. */
    public void setChecked(boolean checked) {
        toggle.setVisibility(VISIBLE);
        toggle.setChecked(checked);
    }

    public boolean isChecked() {
        return toggle.isChecked();
    }

    public void setBottomDividerEnabled(boolean enabled) {
        // INVISIBLE rather than GONE keeps the row the same height with or without a divider.
        divider.setVisibility(enabled ? VISIBLE : INVISIBLE);
    }

    public void setFrag(BaseSettingsFragment frag) {
        this.frag = frag;
    }

    public BaseSettingsFragment getFrag() {
        return frag;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        label.setEnabled(enabled);
        // The texts and the switch grey out with the row, since the row's own enabled state does
        // not reach its children.
        description.setEnabled(enabled);
        toggle.setEnabled(enabled);
    }
}
