package com.garlelio.app.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.owen.AgainPro.R;

/**
 * The reader's frame: the content, with the top toolbar above it and the bottom toolbar below it.
 */
public class ReaderToolbarLayout extends FrameLayout {

    public ReaderToolbarLayout(Context context) {
        super(context);
    }

    public ReaderToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReaderToolbarLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Set by hideToolbars; while true, only a forced show brings the toolbars back.
     */
    private boolean hidden;

    /**
     * Brings both toolbars back; unless forced, only when they are not hidden on purpose (while
     * the user scrolls the article).
     */
    public void showToolbars(boolean animate, boolean force) {
        if (hidden && !force) return;
        hidden = false;
        setToolbarsVisible(true, animate);
    }

    public void hideToolbars(boolean animate) {
        hidden = true;
        setToolbarsVisible(false, animate);
    }

    private void setToolbarsVisible(boolean visible, boolean animate) {
        for (int id : new int[] {R.id.top_toolbar, R.id.bottom_toolbar}) {
            View bar = findViewById(id);
            // A bar missing from the inflated layout is skipped.
            if (bar == null) continue;
            if (animate) {
                // Visibility changes only when the fade ends, so a bar fading out stays laid out
                // until then.
                bar.animate().alpha(visible ? 1f : 0f).withEndAction(() -> bar.setVisibility(visible ? VISIBLE : GONE));
                // A bar coming back is made visible at once, or its fade-in would run unseen.
                if (visible) bar.setVisibility(VISIBLE);
            } else {
                // Alpha is reset, as an earlier fade-out may have left it at 0.
                bar.setAlpha(1f);
                bar.setVisibility(visible ? VISIBLE : GONE);
            }
        }
    }
}
