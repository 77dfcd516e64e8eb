package com.garlelio.app.help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.owen.AgainPro.R;
import com.garlelio.sdk.util.BaseFragment;
import com.garlelio.util.android.DensityUtils;

/**
 * How to save: share a link from any app to this one.
 */
public class HowToSaveFragment extends BaseFragment {

    public static HowToSaveFragment newInstance() {
        return new HowToSaveFragment();
    }

    @Override
    public String getFragmentTitle() {
        return "how_to_save";
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built in code rather than inflated from a layout.
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        // The same 16dp padding on every side.
        int padding = DensityUtils.dpToPx(16);
        root.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(inflater.getContext());
        title.setText(R.string.help_how_to_save_t);
        // Size is in sp, the TextView default unit, so it follows the user's font scale.
        title.setTextSize(22);
        root.addView(title);
        TextView message = new TextView(inflater.getContext());
        message.setText(R.string.help_how_to_save_m);
        root.addView(message);
        return root;
    }
}
