package com.garlelio.sdk.offline.cache;

import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.prefs.DataStore;

public class OfflineStateMonitor {

    private final ApiPreferences.BooleanPref prefs;
    private boolean initialized;
    private boolean full;
    private boolean lowOnSpace;

    protected OfflineStateMonitor() {
        prefs = ApiPreferences.cacheDLock;
        initialized = false;
        full = false;
        lowOnSpace = false;
    }

    /**
     * Full when no space is left under the limit; space counts as low while what is left stays
     * below one STEP.
     */
    protected synchronized void checkStorage() {
        long needed = OfflineManager.getNeededSpace();
        boolean noSpaceLeft = needed == 0;
        boolean lowSpace = noSpaceLeft || needed < OfflineManager.STEP;
        updateState(noSpaceLeft, lowSpace);
    }

    protected boolean isFull() {
        return full;
    }

    protected boolean isLowOnSpace() {
        // Disabled offline mode overrides every other condition.
        if (!OfflineManager.isEnabled()) return false;
        // Any one condition suffices: full now, the saved lock preference, or a space need
        // under one STEP.
        return isFull() || DataStore.get(prefs) || OfflineManager.getNeededSpace() < OfflineManager.STEP;
    }

    /**
     * While not full, writing false may stop all offline syncing through persistFull.
     */
    protected void onStart() {
        if (!isFull()) persistFull(false);
    }

    protected void onStop() {
        if (!isFull()) persistFull(false);
    }

    private void updateState(boolean nowFull, boolean nowLowOnSpace) {
        if (!initialized) {
            // The first time only records the initial state without acting on it
            full = nowFull;
            lowOnSpace = nowLowOnSpace;
            initialized = true;
            return;
        }
        // Nothing happens unless one of the two flags changed.
        if (nowFull == full && nowLowOnSpace == lowOnSpace) return;

        // Set new full and low-on-space state
        full = nowFull;
        lowOnSpace = nowLowOnSpace;

        if (!nowFull && !isLowOnSpace()) {
            stopOffline();
        } else if (nowFull) {
            persistFull(true);

            // Launch a new sync if we have room left over when our full state changes
            if (OfflineManager.getRemainingSpace() < OfflineManager.SPACE_MARGIN * 0.75) {
                return;
            }

            com.garlelio.sdk.offline.OfflineManager.syncAll(false);
        }
    }

    private void stopOffline() {
        com.garlelio.sdk.offline.OfflineManager.syncAll(false);
    }

    private void persistFull(boolean full) {
        // The preference is written first because isLowOnSpace reads it.
        DataStore.set(prefs, full);
        if (!isLowOnSpace()) {
            stopOffline();
        }
    }

}
