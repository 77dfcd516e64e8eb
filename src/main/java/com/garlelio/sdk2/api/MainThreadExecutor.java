package com.garlelio.sdk2.api;

import android.os.Handler;

import com.garlelio.sdk2.PocketApi;

/**
 * Posts callbacks to a {@link Handler} bound to the looper of the thread that created this executor.
 */
public class MainThreadExecutor implements PocketApi.Client.CallbackExecutor {

    /**
     * Handler binds to the creating thread's looper, so construct this on the thread that should
     * run callbacks.
     */
    private final Handler handler = new Handler();

    @Override
    public void execute(Runnable command) {
        handler.post(command);
    }
}
