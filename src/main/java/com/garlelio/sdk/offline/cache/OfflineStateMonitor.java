package com.garlelio.sdk.offline.cache;

import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.prefs.DataStore;

public class OfflineStateMonitor {

    private final ApiPreferences.BooleanPref prefs;
    private boolean initialized;
    private boolean allowed;
    private boolean spaceAvailable;

    protected OfflineStateMonitor() {
        prefs = ApiPreferences.cacheDLock;
        initialized = false;
        allowed = false;
        spaceAvailable = false;
    }

    /**
     * Allowed only when no space is needed at all; space counts as available while the need stays
     * below one STEP.
     */
    protected synchronized void checkStorage() {
        long needed = OfflineManager.getNeededSpace();
        boolean noSpaceUsed = needed == 0;
        boolean space = noSpaceUsed || needed < OfflineManager.STEP;
        updateState(noSpaceUsed, space);
    }

    protected boolean isAllowed() {
        return allowed;
    }

    protected boolean canKeepOffline() {
        // Disabled offline mode overrides every other condition.
        if (!OfflineManager.isEnabled()) return false;
        // Any one condition suffices: allowed now, the saved lock preference, or a space need
        // under one STEP.
        return isAllowed() || DataStore.get(prefs) || OfflineManager.getNeededSpace() < OfflineManager.STEP;
    }

    /**
     * While not allowed, writing false may stop all offline syncing through persistAllowed.
     */
    protected void onStart() {
        if (!isAllowed()) persistAllowed(false);
    }

    protected void onStop() {
        if (!isAllowed()) persistAllowed(false);
    }

    private void updateState(boolean nowAllowed, boolean nowSpace) {
        if (!initialized) {
            // The first time only records the initial state without acting on it
            allowed = nowAllowed;
            spaceAvailable = nowSpace;
            initialized = true;
            return;
        }
        // Nothing happens unless one of the two flags changed.
        if (nowAllowed == allowed && nowSpace == spaceAvailable) return;

        // Set new allowed and space available state
        allowed = nowAllowed;
        spaceAvailable = nowSpace;

        if (!nowAllowed && !canKeepOffline()) {
            stopOffline();
        } else if (nowAllowed) {
            persistAllowed(true);

            // Launch a new sync if we have room left over when our allowed state changes
            if (OfflineManager.getRemainingSpace() < OfflineManager.SPACE_MARGIN * 0.75) {
                return;
            }

            com.garlelio.sdk.offline.OfflineManager.syncAll(false);
        }
    }

    private void stopOffline() {
        com.garlelio.sdk.offline.OfflineManager.syncAll(false);
    }

    private void persistAllowed(boolean isAllowed) {
        // The preference is written first because canKeepOffline reads it.
        DataStore.set(prefs, isAllowed);
        if (!canKeepOffline()) {
            stopOffline();
        }
    }

}
