/*
 * Puts the tooltip overlay into a ViewGroup at full size and takes it out again.
 */
package com.garlelio.sdk.util.view.tooltip;

import android.view.View;
import android.view.ViewGroup;

public class ViewGroupTooltipHost implements TooltipHost {

    private final ViewGroup container;
    private View view;

    public ViewGroupTooltipHost(ViewGroup container) {
        this.container = container;
    }

    @Override
    public void show(View view) {
        this.view = view;
        // MATCH_PARENT lets the overlay cover the whole container and receive touches anywhere in
        // it.
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void hide() {
        // Expects show to have run first, since it uses the view stored there.
        view.setVisibility(View.GONE);
        container.removeView(view);
    }

}
