/*
 * Holds the process-wide build mode. setMode stores it once and locks it, so any second call
 * throws, even with the same mode, and every query throws until setMode has run. The queries group
 * modes: internal means DEV or TEAM_BETA, any beta adds PUBLIC_BETA, and PRODUCTION matches none
 * of the groups.
 */
package com.garlelio.app;

public enum AppMode {
    DEV, TEAM_BETA, PUBLIC_BETA, PRODUCTION;

    /**
     * Set by the first setMode and never cleared.
     */
    private static boolean modeLocked;
    private static AppMode currentMode;

    public static void setMode(AppMode mode) {
        if (modeLocked)
            throw new RuntimeException("mode cannot be changed.");

        currentMode = mode;
        modeLocked = true;
    }

    // True if this is a build for internal testing
    public static boolean isInternal() {
        checkModeSet();
        return currentMode == DEV || currentMode == TEAM_BETA;
    }

    // True if this is a build for any kind of beta testing
    public static boolean isAnyBeta() {
        checkModeSet();
        return currentMode == DEV || currentMode == TEAM_BETA || currentMode == PUBLIC_BETA;
    }

    public static boolean isPublicBeta() {
        checkModeSet();
        return currentMode == PUBLIC_BETA;
    }

    protected static AppMode getMode() {
        checkModeSet();
        return currentMode;
    }

    public static boolean isDev() {
        checkModeSet();
        return currentMode == DEV;
    }

    public static boolean isTeamBeta() {
        checkModeSet();
        return currentMode == TEAM_BETA;
    }

    private static void checkModeSet() {
        if (currentMode == null) {
            throw new RuntimeException("AppMode must be set during Application.onCreate()");
        }
    }
}
