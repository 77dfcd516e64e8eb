package com.garlelio.app.settings.view.preferences;

import android.content.Context;

import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.util.BaseFragment;

/**
 * Builds the common rows of a settings list.
 */
public final class PrefFactory {

    private PrefFactory() {}

    public static Pref newHeader(BaseFragment fragment, int labelRes) {
        // A header row: a label only, and type 0, so Preference makes it unclickable.
        return new Pref(fragment) {
            @Override
            public PrefView createView(Context context) {
                return new PrefView(context);
            }

            @Override
            public void bindView(PrefView view) {
                view.setLabel(getString(labelRes));
            }

            @Override
            public int getViewType() {
                return 0;
            }
        };
    }

    /**
     * Add the choices in order. Each choice's position is the value stored for it.
     */
    public static MultipleChoicePref.Builder newMultipleChoice(BaseFragment fragment, ApiPreferences.IntPref pref, int titleRes) {
        return new MultipleChoicePref.Builder(fragment, pref, titleRes);
    }
}
