package com.garlelio.app.settings.view.preferences;

import android.content.Context;

/**
 * The row view of a Pref.
 */
public class PrefView extends PreferenceView {

    /**
     * Adds nothing to PreferenceView. Pref views are of this type so Pref.bindView can take one.
     */
    public PrefView(Context context) {
        super(context);
    }
}
