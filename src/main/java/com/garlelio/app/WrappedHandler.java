/*
 * Forwards list counts from SdkListHelper into an RxJava emitter: create wraps a sink, and each
 * onCounts call passes the counts to that sink with onNext. The no-argument constructor lets the
 * class serve as a module that has no sink.
 */
package com.garlelio.app;

import io.reactivex.ObservableEmitter;

import com.garlelio.sdk.lists.counts.SdkListHelper;

class WrappedHandler extends AppModuleAdapter implements SdkListHelper.CountsCallback {

    private final ObservableEmitter sink;

    /** As a module base the handler has no sink. */
    WrappedHandler() {
        this(null);
    }

    private WrappedHandler(ObservableEmitter sink) {
        this.sink = sink;
    }

    static SdkListHelper.CountsCallback create(ObservableEmitter sink) {
        return new WrappedHandler(sink);
    }

    @Override
    public void onCounts(ListCountsController.Counts counts) {
        sink.onNext(counts);
    }
}
