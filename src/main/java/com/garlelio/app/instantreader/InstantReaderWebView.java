package com.garlelio.app.instantreader;

import a.a.j.b_2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * A WebView that reports every touch through touchEvents() as well as handling it normally.
 */
public class InstantReaderWebView extends WebView {
    private a.a.j.c_2<MotionEvent> touchEvents = b_2.b();

    public InstantReaderWebView(Context context) {
        super(context);
    }

    public InstantReaderWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public a.a.f_2<MotionEvent> touchEvents() {
        return touchEvents;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The touch is emitted first and then passed on, so reporting never consumes it; the
        // return value is the WebView's own.
        touchEvents.a_(ev);
        return super.onTouchEvent(ev);
    }
}
