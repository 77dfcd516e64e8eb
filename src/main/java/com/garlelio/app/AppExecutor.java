/*
 * Runs work on a given Handler and its paired Thread: post always queues, while execute runs a
 * Runnable inline when the caller is on that thread and queues it otherwise. runInBackground hands
 * a task to BackgroundTask instead.
 */
package com.garlelio.app;

import android.os.Handler;

import com.garlelio.util.android.task.BackgroundTask;

public class AppExecutor extends WrappedHandler {

    private final Handler handler;
    private final Thread thread;

    public AppExecutor(Handler handler, Thread thread) {
        this.handler = handler;
        this.thread = thread;
    }

    public void post(Runnable r) {
        handler.post(r);
    }

    public void execute(Runnable r) {
        // if we're on the executor's thread, just run it immediately
        if (isMainThread()) {
            // An inline run finishes before execute returns, unlike post.
            r.run();
            return;
        }

        // otherwise queue it up

        handler.post(r);
    }

    public boolean isMainThread() {
        return Thread.currentThread() == thread;
    }

    public Handler getHandler() {
        return handler;
    }

    public void runInBackground(BackgroundTask.Task task) {
        BackgroundTask.execute(task);
    }

}
