package com.garlelio.app.settings.premium;

import android.support.v4.app.FragmentManager;

import com.garlelio.app.premium.PremiumPurchaseFragment;

/**
 * The premium settings of a premium user: the purchase screen, which shows the active premium.
 */
public final class PremiumSettingsDialog {

    private PremiumSettingsDialog() {}

    /**
     * The purchase fragment is shown with the given source. tag is not passed on.
     */
    public static void show(FragmentManager fm, String source, String tag) {
        PremiumPurchaseFragment.show(fm, 1, source);
    }
}
