/*
 * Adds the overlay view to where tooltips are displayed and removes it again.
 */
package com.garlelio.sdk.util.view.tooltip;

import android.view.View;

public interface TooltipHost {

    void show(View view);

    void hide();

}
