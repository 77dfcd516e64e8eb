package com.garlelio.app.settings.view.preferences;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

/**
 * A server-driven settings row with an on/off switch.
 */
public class SwitchPreferenceView extends LinearLayout {

    private final TextView label;
    private final TextView description;
    private final Switch toggle;

    public SwitchPreferenceView(Context context) {
        super(context);
        // Horizontal by default, texts then switch, centred vertically.
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding / 2, padding, padding / 2);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        label = new TextView(context);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        description = new TextView(context);
        texts.addView(label);
        texts.addView(description);
        // Width 0 with weight 1 lets the texts fill what the switch leaves.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        toggle = new Switch(context);
        // The switch only shows the state. Taps go to the row, and its owner sets the state with
        // setChecked.
        toggle.setClickable(false);
        toggle.setFocusable(false);
        addView(toggle);
    }

    public void setLabel(CharSequence text) {
        label.setText(text);
    }

    public void setDescription(CharSequence text) {
        description.setText(text);
        // Unlike PreferenceView, the description starts visible and is hidden only once it is set
        // empty.
        description.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
    }

    public boolean isChecked() {
        return toggle.isChecked();
    }

    public void setChecked(boolean checked) {
        toggle.setChecked(checked);
    }
}
