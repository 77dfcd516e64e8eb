package com.garlelio.sdk.util.thread;

import com.garlelio.sdk.util.wakelock.WakeLockHold;

/**
 * Wake-lock callback that holds a reference to the pool it was created for.
 */
final class WakeLockCallback implements WakeLockHold.Callback {

    private final WakeLockThreadPool p;

    WakeLockCallback(WakeLockThreadPool p) {
        this.p = p;
    }

}
