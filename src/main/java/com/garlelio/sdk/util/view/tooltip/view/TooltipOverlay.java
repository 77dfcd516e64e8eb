/*
 * Holds the tooltip views in a full-size FrameLayout that is added to the host as soon as the
 * overlay is constructed. ActiveTooltip calls configure to set the touch behaviour and to register
 * itself as the dismiss target. It then calls placeViews on each placement attempt. The views stay
 * invisible until a pass in which every view fits; then they are revealed and animated in, once.
 * dismiss runs once: it animates the views out and hides the host after the last animation ends,
 * or hides the host at once when nothing was revealed.
 */
package com.garlelio.sdk.util.view.tooltip.view;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.garlelio.sdk.util.view.tooltip.Tooltip;
import com.garlelio.sdk.util.view.tooltip.TooltipHost;
import com.garlelio.util.android.animation.AnimatorEndListener;

import java.util.ArrayList;

public class TooltipOverlay {

    private final FrameLayout layout;
    private ArrayList<TooltipView> views;
    private final int[] location = new int[2];
    private final Rect bounds = new Rect();
    private final TooltipHost host;
    private Tooltip.TouchBehavior touchBehavior;
    private Tooltip.ActiveTooltip tooltip;
    private boolean shown;
    private boolean dismissed;

    public TooltipOverlay(Context context, ArrayList<TooltipView> views, TooltipHost host) {
        this.host = host;
        layout = new FrameLayout(context);
        // Handles touches on the backdrop. Returning false leaves the event unconsumed, so views
        // beneath the overlay can receive it. Repeated dismiss calls do nothing after the first,
        // because ActiveTooltip.dismiss ignores them.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (touchBehavior == Tooltip.TouchBehavior.PASSTHROUGH) {
                    return false;
                } else if (touchBehavior == Tooltip.TouchBehavior.BLOCK) {
                    return true;
                } else if (touchBehavior == Tooltip.TouchBehavior.DISMISS) {
                    tooltip.dismiss();
                    return true;
                } else if (touchBehavior == Tooltip.TouchBehavior.PASSTHROUGH_DISMISS) {
                    tooltip.dismiss();
                    return false;
                }
                return false;
            }
        });

        this.views = views;
        for (TooltipView view : views) {
            View v = view.getView();
            layout.addView(v, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

            // Keep hidden until views are placed
            v.setVisibility(View.INVISIBLE);
        }

        host.show(layout);
    }

    public void configure(Tooltip.TouchBehavior touchBehavior, Tooltip.ActiveTooltip tooltip) {
        this.touchBehavior = touchBehavior;
        this.tooltip = tooltip;
    }

    public boolean placeViews(Rect anchorBounds) {
        Rect bounds = this.bounds;
        int[] location = this.location;

        // The same array first holds the overlay's screen position and is then overwritten by each
        // view's placement. bounds keeps the overlay origin, so the subtraction below gives
        // coordinates relative to the overlay.
        layout.getLocationOnScreen(location);
        bounds.set(location[0], location[1], location[0] + layout.getWidth(), location[1] + layout.getHeight());

        // One view that does not fit fails the whole pass. Views placed in that pass keep their
        // new positions but stay hidden until a pass in which all of them fit.
        boolean failed = false;
        for (TooltipView view : views) {
            boolean placed = view.place(location, anchorBounds, bounds);
            if (placed) {
                view.getView().setX(location[0] - bounds.left);
                view.getView().setY(location[1] - bounds.top);
            } else {
                failed = true;
            }
        }

        if (!shown && !failed) {
            shown = true;
            for (TooltipView view : views) {
                view.getView().setVisibility(View.VISIBLE);
                view.animateIn();
            }
        }

        return !failed;
    }

    public void dismiss() {
        if (dismissed) return;
        dismissed = true;

        // Never revealed, so there is nothing to animate out and the host is hidden right away.
        if (!shown) {
            host.hide();
            return;
        }
        shown = false;

        // With no views, no animation would end, so the host is hidden directly.
        if (views.isEmpty()) {
            host.hide();
            return;
        }

        AnimatorEndListener listener = new AnimatorEndListener() {
            // Counts down by one per view; the host is removed only after the last out-animation
            // ends.
            int remaining = views.size();

            @Override
            public void onAnimationEnd(Animator animation) {
                remaining--;
                if (remaining <= 0) {
                    host.hide();
                }
            }
        };
        for (TooltipView view : views) {
            view.animateOut(listener);
        }
    }

}
