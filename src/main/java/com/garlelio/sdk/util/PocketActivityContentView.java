/*
 * A ResizeDetectFrameLayout subclass that adds no behavior. Its four constructors pass their
 * arguments unchanged to the matching superclass constructors, so it can be inflated from XML.
 * PocketActivityRootView casts the view with id content to this type.
 */
package com.garlelio.sdk.util;

import android.content.Context;
import android.util.AttributeSet;

import com.garlelio.util.android.view.ResizeDetectFrameLayout;

/**
 * The subclass of ResizeDetectFrameLayout to be used as the ActivityHost's contentView
 */
public class PocketActivityContentView extends ResizeDetectFrameLayout {
    public PocketActivityContentView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public PocketActivityContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PocketActivityContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PocketActivityContentView(Context context) {
        super(context);
    }
}
