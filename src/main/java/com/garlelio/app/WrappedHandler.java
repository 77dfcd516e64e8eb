package com.garlelio.app;

import a.a.g_2;

import com.garlelio.sdk.background.task.BackgroundTask;

final class WrappedHandler implements BackgroundTask.Callback {

    private final g_2 sink;

    private WrappedHandler(g_2 sink) {
        this.sink = sink;
    }

    /**
     * Adapts a task callback so that the counts are forwarded to the sink.
     */
    static BackgroundTask.Callback create(g_2 sink) {
        return new WrappedHandler(sink);
    }

    @Override
    public void onCounts(ListCountsController.Counts counts) {
        sink.a(counts);
    }
}
