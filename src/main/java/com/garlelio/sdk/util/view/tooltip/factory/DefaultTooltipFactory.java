/*
 * Builds the standard tooltip: one CaretTooltipView with the given string and no action button,
 * shown over the anchor with the position tracker's animation flag off.
 */
package com.garlelio.sdk.util.view.tooltip.factory;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;

import com.garlelio.sdk.util.view.tooltip.Tooltip;
import com.garlelio.sdk.util.view.tooltip.view.CaretTooltipView;
import com.garlelio.util.android.DensityUtils;

public class DefaultTooltipFactory implements TooltipFactory {

    @Override
    public Tooltip.ActiveTooltip create(@NonNull View anchor, @StringRes int text, Tooltip.TooltipListener listener) {
        // A null container makes Builder.show fall back to the anchor's root view group.
        return create(anchor, null, text, listener);
    }

    @Override
    public Tooltip.ActiveTooltip create(@NonNull View anchor, ViewGroup container, @StringRes int text, Tooltip.TooltipListener listener) {
        Context context = anchor.getContext();
        // An action text of 0 selects the simple layout, where tapping the bubble clicks the
        // anchor. The -5dp caret offset puts the caret tip 5dp past the anchor's edge, so it
        // overlaps the anchor.
        return new Tooltip.Builder(context)
                .addView(new CaretTooltipView.CaretTooltipBuilder(context)
                        .setTextRes(text, 0)
                        .setCaretOffset(DensityUtils.dpToPx(-5))
                        .build())
                .setContainer(container)
                .setListener(listener)
                .show(anchor, false);
    }
}
