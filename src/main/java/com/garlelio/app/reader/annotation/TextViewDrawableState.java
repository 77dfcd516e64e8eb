/*
 * Lets HighlightSpan read a TextView's drawable state through its provider interface, returning
 * the view's current state at each draw so the highlight color follows the view's states.
 * Instances come only from wrap.
 */
package com.garlelio.app.reader.annotation;

import android.widget.TextView;

final class TextViewDrawableState implements HighlightSpan.DrawableStateProvider {
    private final TextView view;

    private TextViewDrawableState(TextView view) {
        this.view = view;
    }

    static HighlightSpan.DrawableStateProvider wrap(TextView view) {
        return new TextViewDrawableState(view);
    }

    @Override
    public int[] getDrawableState() {
        return view.getDrawableState();
    }
}
