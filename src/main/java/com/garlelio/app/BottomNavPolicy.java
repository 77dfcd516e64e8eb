/*
 * Decides whether bottom navigation is shown: with the flag set, a stored override of 1 forces it
 * on and 2 forces it off; otherwise the remote feature decides.
 */
package com.garlelio.app;

import android.content.Context;

import com.garlelio.sdk.prefs.ApiPreferences;

public class BottomNavPolicy extends FeatureBase {

    @Override
    protected boolean isActive(Flag flag, AppContext appContext, Context context) {
        if (flag.isSet()) {
            switch (ApiPreferences.bottomNavOverride.get()) {
                case 1: return true;
                case 2: return false;
            }
        }
        return appContext.getFeatures().isEnabled("show_mobile_btm_nav2");
    }
}
