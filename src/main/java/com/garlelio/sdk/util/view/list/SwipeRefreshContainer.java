/*
 * Frame layout that acts as a nested-scrolling child by forwarding every NestedScrollingChild call
 * to a NestedScrollingChildHelper. This lets a nested-scrolling parent above it receive the scroll
 * and fling events that are dispatched through it. The helper keeps all nested-scroll state,
 * including the enabled flag and the current parent.
 */
package com.garlelio.sdk.util.view.list;

import android.content.Context;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.util.AttributeSet;

import com.garlelio.util.android.view.ResizeDetectFrameLayout;

/**
 * Transparent container that simply forwards all NestedScroll* related events.
 */
public final class SwipeRefreshContainer extends ResizeDetectFrameLayout implements NestedScrollingChild {

    /**
     * The helper is bound to this view and finds the parent for it when a nested scroll starts.
     */
    private final NestedScrollingChildHelper nestedScrollHelper = new NestedScrollingChildHelper(this);

    public SwipeRefreshContainer(Context context) {
        // Uses the two-argument constructor with no attributes.
        this(context, null);
    }

    public SwipeRefreshContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        // While disabled, the helper's start and dispatch calls return false and no events reach a
        // parent.
        nestedScrollHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return nestedScrollHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        // Returns true only if a parent accepts a nested scroll on the given axes.
        return nestedScrollHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        nestedScrollHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return nestedScrollHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        // The helper fills offsetInWindow with how far this view moved during the parent's scroll.
        return nestedScrollHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        // The consumed array receives the part of dx and dy the parent used up before this view
        // scrolls.
        return nestedScrollHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        // Returns whether the parent reacted to the fling.
        return nestedScrollHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return nestedScrollHelper.dispatchNestedPreFling(velocityX, velocityY);
    }
}
