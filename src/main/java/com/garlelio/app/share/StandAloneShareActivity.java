/*
 * Share activity variant that draws over another app. It keeps the window background fully
 * transparent, closes without an exit animation and reports itself as not in-app.
 */
package com.garlelio.app.share;

import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

/**
 * Version of the share activity that looks like it's undecorated on top of another app.
 */
public class StandAloneShareActivity extends ShareActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reapplied after a configuration change so that the window stays transparent.
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    @Override
    public void finish() {
        super.finish();
        // Passing zero for both animations closes the activity without a transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected boolean isInApp() {
        return false;
    }
}
