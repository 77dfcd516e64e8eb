/*
 * Creates and shows a tooltip for an anchor view and a string resource. The overload without a
 * container leaves the choice of container to the implementation.
 */
package com.garlelio.sdk.util.view.tooltip.factory;

import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;

import com.garlelio.sdk.util.view.tooltip.Tooltip;

public interface TooltipFactory {

    Tooltip.ActiveTooltip create(@NonNull View anchor, @StringRes int text, Tooltip.TooltipListener listener);

    Tooltip.ActiveTooltip create(@NonNull View anchor, ViewGroup container, @StringRes int text, Tooltip.TooltipListener listener);

}
