/*
 * Wraps view-tree listeners so they can be detached; dismiss does nothing while none are set.
 */
package com.garlelio.sdk.util.view.tooltip;

import com.garlelio.util.android.view.ViewTreeListeners;

public class TooltipHelper {

    private ViewTreeListeners delegate;

    public void dismiss() {
        if (delegate != null) {
            delegate.detach();
        }
    }
}
