/*
 * Reads build flags from AppMode when the class loads, so AppMode must be set by then or loading
 * throws. isFeatureEnabled is false outside internal builds and otherwise needs the feature-flags
 * preference to equal 1; shouldShowServerHelp needs a current user and the server feature.
 */
package com.garlelio.app;

import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.util.json.Check;

/**
 * Build and feature flags.
 */
public class FeatureFlags {
    public static final boolean isBetaBuild = AppMode.isAnyBeta();
    public static final boolean isInternalBuild = AppMode.isInternal();
    private static final boolean internalFlag = AppMode.isInternal();

    public static boolean isFeatureEnabled() {
        if (internalFlag) {
            if (AppMode.isInternal()) {
                return ApiPreferences.FEATURE_FLAGS_MODE.get() == 1;
            } else {
                return true;
            }
        }

        return false;
    }

    public static boolean shouldShowServerHelp() {
        if (Check.isPresent(App.currentUser())) {
            return App.getApp().getFeatures().isEnabled("show_android_server_help");
        }
        return false;
    }
}
