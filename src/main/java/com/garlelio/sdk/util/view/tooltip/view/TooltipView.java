package com.garlelio.sdk.util.view.tooltip.view;

import android.graphics.Rect;
import android.view.View;

import com.garlelio.sdk.util.view.tooltip.Tooltip;
import com.garlelio.util.android.animation.AnimatorEndListener;

/**
 * A view to be used in a {@link Tooltip}
 */
public interface TooltipView {

    /**
     * Called when the Tooltip is initially shown
     */
    void animateIn();

    /**
     * Called when the Tooltip is dismissed
     */
    void animateOut(AnimatorEndListener endListener);

    /**
     * Place the TooltipView at the correct spot.
     */
    boolean place(int[] tooltipLocation, Rect anchorBounds, Rect overlayBounds);

    /**
     * @return the underlying view.
     */
    View getView();

    /**
     * Sets the tooltip this view belongs to.
     */
    void setTooltip(Tooltip.ActiveTooltip tooltip);

}
