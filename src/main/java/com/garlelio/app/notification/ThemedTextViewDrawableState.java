/*
 * Adapts a ThemedTextView so that a PlainStyleSpan can ask for its current drawable state, which
 * lets a span's state-based colour follow the view. It holds the view and reads its state on every
 * request rather than storing a copy.
 */
package com.garlelio.app.notification;

import com.garlelio.util.android.text.PlainStyleSpan;
import com.garlelio.util.android.view.ThemedTextView;

final class ThemedTextViewDrawableState implements PlainStyleSpan.StateProvider {
    private final ThemedTextView textView;

    private ThemedTextViewDrawableState(ThemedTextView textView) {
        this.textView = textView;
    }

    static PlainStyleSpan.StateProvider create(ThemedTextView textView) {
        return new ThemedTextViewDrawableState(textView);
    }

    @Override
    public int[] getDrawableState() {
        return textView.getDrawableState();
    }
}
