package com.garlelio.app.tags;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

/**
 * Interface for adding, removing tag(s) onto one or more items in a standalone view
 */
public class StandaloneItemsTaggingActivity extends ItemsTaggingActivity {

    @Override
    protected boolean usesDefaultWindow() {
        // Opts out of the default window so this activity can show over the previous screen.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Remove the default window bg
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reapply the transparent window bg after a configuration change
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * overridePendingTransition must follow finish for Android to apply the zero exit animation.
     */
    @Override
    public void finish() {
        // Don't animate the window out
        super.finish();
        overridePendingTransition(0, 0);
    }
}
