/*
 * Tracks keep-awake holds in a map keyed by hold, and takes real partial wake locks only while the
 * app is backgrounded. acquire adds or revives an entry, release parks it in a delayed-release
 * buffer before removal, and updateActive reports each empty or non-empty change to the single
 * listener. On background, every entry that is not buffered takes a wake lock and may start a
 * timeout or poll task on the app executor's handler, and on foreground those locks and tasks are
 * dropped. onAppCreate must run before any acquire, because it sets the handler and the power
 * manager.
 */
package com.garlelio.sdk.util.wakelock;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;

import com.garlelio.app.AppContext;
import com.garlelio.app.AppModuleAdapter;
import com.garlelio.util.json.Clock;
import com.garlelio.util.json.SystemClock2;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds device wakelocks while parts of the app need the device to stay awake and
 * notifies a listener when the app goes from having no holds to having some, or back.
 */
public class WakeLockManager extends AppModuleAdapter {

    /**
     * Holds the last empty or non-empty state reported to the listener; it changes only in
     * updateActive.
     */
    private boolean active;

    private PowerManager powerManager;
    /**
     * Starts as true, so holds acquired before the first background event take no wake lock until
     * the app is backgrounded.
     */
    private boolean foreground = true;

    private WakeListener listener;

    private final Map<WakeLockHold, WakeLockEntry> locks = new HashMap<>();

    /**
     * The manager's own hold: acquired on every background event and released on foreground, so
     * the active flag stays on while the app is backgrounded.
     */
    private final WakeLockHold appKey = WakeLockHold.create("app", 0, 1, null);

    /**
     * Every delayed task (timeout, poll and release) is posted to this handler and runs later,
     * outside the caller's call.
     */
    private Handler handler;
    private final SystemClock2 clock = SystemClock2.INSTANCE;

    private AppContext app;

    @Override
    public void onAppCreate(AppContext app, Context context) {
        this.app = app;
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        handler = app.getExecutor().getHandler();
    }

    /**
     * Keeps the device awake for the given hold. If the hold was waiting to be released,
     * the pending release is cancelled.
     */
    public synchronized void acquire(WakeLockHold elem) {

        // An entry in the release buffer is revived by cancelling its pending removal and
        // reapplying the current foreground or background state. An entry in any other state is
        // left alone, so a repeated acquire does nothing.
        WakeLockEntry entry = locks.get(elem);
        if (entry != null) {
            if (entry.state == WakeState.RELEASE_BUFFER) {
                entry.cancelRelease();
                entry.refresh();
            }
        } else {
            entry = new WakeLockEntry(elem);
            locks.put(elem, entry);
            entry.refresh();
            // Only a new entry can turn the map from empty to non-empty, so only this branch needs
            // updateActive.
            updateActive();
        }
    }


    /**
     * Release a keep-awake hold. If no other wakelocks remain on, the device will now be allow to
     * go to sleep (but not immediately).
     */
    public synchronized void release(WakeLockHold elem) {
        // Releasing a hold that isn't in the map is ignored.
        WakeLockEntry entry = locks.get(elem);
        if (entry != null) {
            entry.scheduleRelease(() -> {
                // The removal runs later on the handler, so it takes the manager's lock again
                // before it touches the map.
                synchronized (WakeLockManager.this) {
                    entry.markReleased();
                    locks.remove(elem);
                    updateActive();
                }
            });
        }
    }

    public synchronized void setListener(WakeListener listener) {
        this.listener = listener;
    }

    public synchronized boolean isActive() {
        return active;
    }

    @Override
    public void onBackground(AppContext app, Context context) {
        synchronized (WakeLockManager.this) {
            foreground = false;

            for (WakeLockEntry entry : locks.values()) {
                // Buffered entries are skipped so their pending removal goes ahead; every other
                // entry takes a wake lock with releaseAt set to now.
                if (entry.state != WakeState.RELEASE_BUFFER) entry.moveToBackground(clock.currentTimeMillis());
            }

            // Runs after the loop, so a new appKey entry enters background state through refresh,
            // not through the loop.
            acquire(appKey);
        }
    }

    @Override
    public void onForeground(AppContext app, Context context) {
        synchronized (WakeLockManager.this) {
            foreground = true;

            long now = clock.currentTimeMillis();
            for (WakeLockEntry entry : locks.values()) {
                // Each entry that is not buffered, appKey included, drops its wake lock and
                // cancels its tasks here.
                if (entry.state != WakeState.RELEASE_BUFFER) entry.onForeground();
            }

            // appKey already dropped its wake lock in the loop, so the buffer only delays its
            // removal from the map and the change to the active flag.
            release(appKey); // reset our base wakelock
        }
    }

    private synchronized void updateActive() {
        boolean updated = !locks.isEmpty();
        if (updated != active) {
            active = updated;
            // The listener is called while the manager's lock is held.
            if (listener != null) listener.onActiveChanged(active);
        }
    }

    private enum WakeState {
        FOREGROUND, BACKGROUND, RELEASE_BUFFER, RELEASED
    }

    private class WakeLockEntry {

        final WakeLockHold key;
        WakeState state;
        final long startTime;
        /**
         * Zero means not set; refresh then falls back to startTime.
         */
        long releaseAt;

        Runnable idleTask;
        Runnable timeoutTask;
        Runnable pollTask;
        Runnable releaseTask;

        PowerManager.WakeLock wakeLock;

        WakeLockEntry(WakeLockHold key) {
            this.key = key;
            this.startTime = clock.currentTimeMillis();
        }

        void refresh() {
            if (foreground) {
                onForeground();
            } else {
                moveToBackground(releaseAt > 0 ? releaseAt : startTime);
            }
        }

        void onForeground() {
            state = WakeState.FOREGROUND;
            releaseAt = 0;
            cancelTasks();
            releaseWakeLock();
        }

        void moveToBackground(long releaseAt) {
            state = WakeState.BACKGROUND;
            this.releaseAt = releaseAt;
            acquireWakeLock();

            // A positive timeout wins over a poll condition. With neither, the entry keeps its
            // wake lock until it is released or the app comes to the foreground.
            if (key.timeout > 0) {
                timeoutTask = this::removeEntry;
                handler.postDelayed(timeoutTask, Clock.toMillis(key.timeout));
                int priority = key.priority;

            } else if (key.pollCondition != null) {

                // Keep polling while the condition holds, then drop the entry
                pollTask = new Runnable() {
                    @Override
                    public void run() {
                        synchronized (WakeLockManager.this) {
                            // The same runnable reposts itself each interval while there is
                            // activity; the first check that finds none removes the entry and
                            // frees its lock.
                            if (key.pollCondition.hasActivity()) {
                                handler.postDelayed(pollTask, Clock.toMillis(key.pollInterval));
                            } else {
                                removeEntry();
                            }
                        }
                    }
                };
                handler.postDelayed(pollTask, Clock.toMillis(key.pollInterval));
            }
        }

        void scheduleRelease(Runnable onRelease) {
            state = WakeState.RELEASE_BUFFER;
            // Only the first release in a buffer period posts a task, so a second release does not
            // restart the delay. Timeout and poll tasks are cancelled so they can't remove the
            // entry early, and the wake lock is kept during the buffer.
            if (releaseTask == null) {
                releaseTask = onRelease;
                cancelTasks();
                handler.postDelayed(releaseTask, Clock.seconds(5));
            }
        }

        void cancelRelease() {
            if (releaseTask != null) {
                handler.removeCallbacks(releaseTask);
                releaseTask = null;
            }
        }

        void markReleased() {
            state = WakeState.RELEASED;
            releaseWakeLock();
        }

        /**
         * Leaves releaseTask alone; cancelRelease handles that one.
         */
        void cancelTasks() {
            if (idleTask != null) {
                handler.removeCallbacks(idleTask);
                idleTask = null;
            }
            if (timeoutTask != null) {
                handler.removeCallbacks(timeoutTask);
                timeoutTask = null;
            }
            if (pollTask != null) {
                handler.removeCallbacks(pollTask);
                pollTask = null;
            }
        }

        /**
         * Called from timeout and poll tasks on the handler, which is why it locks the manager
         * itself.
         */
        private void removeEntry() {
            synchronized (WakeLockManager.this) {
                markReleased();
                locks.remove(key);
                updateActive();
            }
        }

        private void acquireWakeLock() {
            // At most one wake lock per entry, tagged with the hold's tag, so repeated background
            // moves don't stack locks.
            if (wakeLock == null) {
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, key.tag);
                wakeLock.acquire();
            }
        }

        private void releaseWakeLock() {
            // The null guard keeps markReleased after an earlier onForeground from releasing the
            // same lock twice, which PowerManager rejects for a lock that is not held.
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
        }
    }

    public interface WakeListener {
        void onActiveChanged(boolean active);
    }

}
