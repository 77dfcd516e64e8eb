/*
 * Shows one or more tooltip views next to an anchor view and manages how long they stay up.
 * Builder collects the views, a container and a listener. Its show passes them to ActiveTooltip,
 * whose constructor builds a TooltipOverlay and attaches it to the container right away through a
 * ViewGroupTooltipHost. ActiveTooltip.show then measures the anchor on screen and asks the overlay
 * to place the views, retrying on later UI-handler turns if that fails. Once placed, it follows
 * anchor movement and back presses until dismiss stops the tracker and removes the overlay.
 * Tooltips offers static shortcuts through a shared DefaultTooltipFactory.
 */
package com.garlelio.sdk.util.view.tooltip;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garlelio.app.App;
import com.garlelio.sdk.debug.Log2;
import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.sdk.util.view.tooltip.factory.DefaultTooltipFactory;
import com.garlelio.sdk.util.view.tooltip.factory.TooltipFactory;
import com.garlelio.sdk.util.view.tooltip.view.TooltipOverlay;
import com.garlelio.sdk.util.view.tooltip.view.TooltipView;
import com.garlelio.util.android.ViewMargins;
import com.garlelio.util.android.ViewPositionTracker;

import java.util.ArrayList;

public class Tooltip {

    /**
     * Says how the overlay's backdrop treats touches that no tooltip view takes: consume them, let
     * them through, dismiss and let them through, or dismiss and consume them. TooltipOverlay's
     * touch listener maps each value.
     */
    public enum TouchBehavior {
        BLOCK,
        PASSTHROUGH,
        PASSTHROUGH_DISMISS,
        DISMISS
    }

    public static boolean enabled = Log2.andEnabled(true);

    public static class Tooltips {

        /**
         * Both show overloads use this one factory, so every tooltip made through Tooltips gets
         * the default caret bubble.
         */
        private static final TooltipFactory factory = new DefaultTooltipFactory();

        public static ActiveTooltip show(
                @NonNull View anchor,
                @StringRes int text,
                TooltipListener listener
        ) {
            return factory.create(anchor, text, listener);
        }

        public static ActiveTooltip show(
                @NonNull View anchor,
                ViewGroup container,
                @StringRes int text,
                TooltipListener listener
        ) {
            return factory.create(anchor, container, text, listener);
        }

    }

    public static class Builder {

        private final Context context;
        private final ArrayList<TooltipView> views = new ArrayList<>();
        private ViewGroup container;
        private TooltipListener listener;
        /**
         * No setter changes this, so a backdrop touch on a Builder-made tooltip dismisses it and
         * the touch still passes through.
         */
        private TouchBehavior touchBehavior = TouchBehavior.PASSTHROUGH_DISMISS;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        public Builder addView(TooltipView view) {
            views.add(view);
            return this;
        }

        public Builder setContainer(ViewGroup container) {
            this.container = container;
            return this;
        }

        public Builder setListener(TooltipListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * With no container set, this falls back to the group that ViewMargins.getRootViewGroup
         * returns for the anchor. animationEnabled is passed on only to the position tracker and
         * to retries.
         */
        public ActiveTooltip show(@NonNull View anchor, boolean animationEnabled) {
            ViewGroup container = this.container;
            if (container == null) container = ViewMargins.getRootViewGroup(anchor);
            return new ActiveTooltip(this, container).show(anchor, animationEnabled);
        }

    }

    /**
     * onShown follows the first successful placement, onFailed follows exhausted retries, and
     * onDismissed follows the dismissal of a tooltip that was shown.
     */
    public interface TooltipListener {
        void onShown();
        void onFailed();
        void onDismissed();
    }

    public static class ActiveTooltip {

        private final TooltipOverlay overlay;
        private final TooltipListener listener;

        private ViewPositionTracker positionTracker;

        private final int[] location = new int[2];
        private final Rect bounds = new Rect();
        private boolean dismissed;
        private boolean shown;
        private View anchor;
        private AdapterView adapterView;

        /**
         * Failed placements are retried this many times. With 2, show tries up to three times,
         * posting each retry to the UI handler, before it reports onFailed.
         */
        private static int maxRetries = 2;
        private int retries = maxRetries;
        private TooltipHelper helper;

        /**
         * Creating the overlay adds it to the container at once, with its views invisible. Each
         * view then gets this tooltip so its click handlers can dismiss it or click the anchor.
         */
        private ActiveTooltip(Builder builder, ViewGroup container) {
            TooltipHost host = new ViewGroupTooltipHost(container);
            overlay = new TooltipOverlay(builder.context, builder.views, host);
            overlay.configure(builder.touchBehavior, this);
            for (TooltipView view : builder.views) {
                view.setTooltip(this);
            }
            this.listener = builder.listener;
        }

        private ActiveTooltip show(@NonNull View anchor, boolean animationsEnabled) {
            // After a dismiss, later show calls do nothing, including retries that were already
            // posted.
            if (dismissed) return this;

            // Stops any tracker left by an earlier successful call, so repeated show calls do not
            // stack trackers.
            cancelPending();
            boolean placed = tryPlace(anchor);
            if (placed) {
                shown = true;

                positionTracker = ViewPositionTracker.track(anchor, new ViewPositionTracker.Listener() {
                    @Override
                    public void onChanged(int left, int top, int right, int bottom) {
                        // A position change re-runs placement on a later UI-handler turn. The
                        // result is ignored, so views that cannot be re-placed keep their last
                        // position.
                        App.getUiHandler().post(() -> ActiveTooltip.this.tryPlace(anchor));
                    }
                }, animationsEnabled);

                ActivityHost activityHost = ActivityHost.from(anchor.getContext());
                if (activityHost != null) {
                    activityHost.addOnBackPressedListener(new ActivityHost.OnBackPressedListener() {
                        @Override
                        public boolean onBackPressed() {
                            // Returns false once dismissed, so the press is reported as not
                            // handled. Otherwise a back press only closes the tooltip.
                            if (dismissed) return false;
                            dismiss();
                            return true;
                        }
                    });
                }

                if (listener != null) listener.onShown();

            } else if (retries > 0) {
                retries--;
                App.getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        ActiveTooltip.this.show(anchor, animationsEnabled);
                    }
                });
            } else {
                // onFailed comes before dismiss. Because shown is still false, dismiss then skips
                // onDismissed, so a failed tooltip reports only onFailed.
                if (listener != null) listener.onFailed();
                dismiss();
            }

            return this;
        }

        /**
         * Only the first call has any effect. It stops tracking, hides or animates out the
         * overlay, and calls onDismissed only if the tooltip was ever placed.
         */
        public void dismiss() {
            if (dismissed) return;
            dismissed = true;

            cancelPending();

            overlay.dismiss();

            if (listener != null) {
                if (shown) {
                    listener.onDismissed();
                }
            }
        }

        private void cancelPending() {
            if (positionTracker != null) {
                positionTracker.stop();
                positionTracker = null;
            }
            if (helper != null) {
                helper.dismiss();
                helper = null;
            }
        }

        /**
         * Stores the anchor even when placement fails, so clickAnchor can still reach it. Detached
         * or zero-sized anchors are rejected. The anchor's screen rectangle is built in the same
         * screen coordinates the overlay uses for its own bounds: an anchor at (100, 200) with
         * size 50x40 gives (100, 200, 150, 240).
         */
        private boolean tryPlace(View anchor) {
            this.anchor = anchor;

            if (dismissed) return false;
            if (!ViewCompat.isAttachedToWindow(anchor) || anchor.getRootView() == null) return false;
            if (anchor.getWidth() == 0 || anchor.getHeight() == 0) return false;

            Rect anchorBounds = this.bounds;
            int[] anchorLocation = this.location;

            anchor.getLocationOnScreen(anchorLocation);
            anchorBounds.set(
                    anchorLocation[0],
                    anchorLocation[1],
                    anchorLocation[0] + anchor.getWidth(),
                    anchorLocation[1] + anchor.getHeight()
            );

            return overlay.placeViews(anchorBounds);
        }

        public void clickAnchor() {
            // performClick returns true only when the anchor has a click listener that it called.
            boolean handled = anchor != null && anchor.performClick();

            // Second attempt, in case anchor is a row within a
            // listview, and the caller passed in a subview
            // of the row (to show a tooltip, for instance).
            // The anchor itself doesn't have a click listener,
            // but the containing listview does.
            if (!handled && anchor != null && adapterView != null && adapterView.getOnItemClickListener() != null) {
                int position = adapterView.getPositionForView(anchor);
                if (position != AdapterView.INVALID_POSITION) {
                    adapterView.getOnItemClickListener().onItemClick(
                            adapterView,
                            anchor,
                            position,
                            adapterView.getItemIdAtPosition(position)
                    );
                }
            }

            // Dismisses whether or not any click handler ran.
            dismiss();
        }
    }

}
