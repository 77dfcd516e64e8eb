/*
 * A WebView that republishes each touch event it receives on a stream, then hands the event to
 * normal WebView handling and returns its result.
 */
package com.garlelio.app.instantreader;

import io.reactivex.subjects.PublishSubject;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class InstantReaderWebView extends WebView {
    /**
     * Only observers already subscribed see a touch; nothing is replayed.
     */
    private io.reactivex.subjects.Subject<MotionEvent> touchEvents = PublishSubject.create();

    public InstantReaderWebView(Context context) {
        super(context);
    }

    public InstantReaderWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public io.reactivex.Observable<MotionEvent> touchEvents() {
        return touchEvents;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        touchEvents.onNext(ev);
        return super.onTouchEvent(ev);
    }
}
