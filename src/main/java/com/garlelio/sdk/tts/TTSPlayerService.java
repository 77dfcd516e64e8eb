/*
 * Keeps the text to speech player in a bound service and holds a wake lock from the first bind
 * until the service is destroyed. The binder object is built in the constructor from
 * TtsServiceState. The lock uses an activity check that reports activity only while the player's
 * state snapshot keeps changing between checks, and onDestroy releases the lock and stops the
 * binder.
 */
package com.garlelio.sdk.tts;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.garlelio.app.App;
import com.garlelio.sdk.debug.Log2;
import com.garlelio.sdk.util.wakelock.WakeLockHold;

/**
 * Binds the TTS player and holds a wake lock while the playback state keeps changing.
 */
public class TTSPlayerService extends Service {

    private WakeLockHold wakeLock;
    /**
     * Created once per service instance and returned to every client that binds.
     */
    private final TtsServiceState binder;

    public TTSPlayerService() {
        if (TtsServiceState.DEBUG) Log2.debug("TTSPlayerService", "constructor");
        binder = TtsServiceState.create(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (TtsServiceState.DEBUG) Log2.debug("TTSPlayerService", "onBind " + intent);
        // Unbinding does not release this lock; it is released only in onDestroy.
        setWakeLockEnabled(true);
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (TtsServiceState.DEBUG) Log2.debug("TTSPlayerService", "onUnbind " + intent);
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        if (TtsServiceState.DEBUG) Log2.debug("TTSPlayerService", "onDestory");
        super.onDestroy();

        setWakeLockEnabled(false);
        // Stopped after the wake lock is released, so playback is not kept awake while shutting
        // down.
        binder.stop(-7);
    }

    private void setWakeLockEnabled(boolean enabled) {
        // Built on first use and reused, so acquire and release always act on the same hold.
        if (wakeLock == null) {
            wakeLock = WakeLockHold.withActivityCheck("TTSPlayerService", 10, new WakeLockHold.ActivityCheck() {

                private PlaybackSnapshot lastState;

                @Override
                public boolean hasActivity() {
                    TextToSpeechPresenter player = App.from(TTSPlayerService.this).getTextToSpeech();
                    PlaybackSnapshot currentState = player.getState();
                    // The first check compares against a null lastState and reports activity;
                    // after that, two equal snapshots in a row mean nothing is happening.
                    boolean playing = !currentState.equals(lastState);
                    this.lastState = currentState;
                    return playing;
                }
            }, null);
        }
        if (TtsServiceState.DEBUG) Log2.debug("TTSPlayerService", "setWakeLockEnabled " + enabled);
        if (enabled) {
            App.from(this).getWakeLocks().acquire(wakeLock);
        } else {
            App.from(this).getWakeLocks().release(wakeLock);
        }
    }
}
