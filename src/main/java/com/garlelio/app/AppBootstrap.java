/*
 * In dev builds only, postDevTask queues a task on the UI handler that flushes LogUtil; other
 * modes return at once, and an unset AppMode throws.
 */
package com.garlelio.app;

import com.garlelio.sdk.log.LogUtil;
import com.garlelio.sdk.util.ActivityHost;

public class AppBootstrap {
    static void runTask() {
        flushLogs();
    }

    // Only does anything in dev builds
    public static void postDevTask(ActivityHost host) {
        if (!AppMode.isDev()) return;

        App.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                runTask();
            }
        });
    }

    private static void flushLogs() {
        LogUtil.flush();
    }
}
