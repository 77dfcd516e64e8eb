/*
 * Single shared entry point for opening the premium purchase or renewal flow from anywhere in the
 * app. The context picks how the flow is presented: a full activity or a fragment launched in the
 * current host. The dialog variants first check the account status and show settings instead when
 * the user is already premium.
 */
package com.garlelio.app.premium;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.garlelio.app.settings.premium.PremiumSettingsDialog;
import com.garlelio.sdk.user.UserSession;
import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.util.android.DensityUtils;
import com.garlelio.util.android.fragment.FragmentLauncher;

public class PremiumUpgradeHelper {

    private static PremiumUpgradeHelper instance = new PremiumUpgradeHelper();

    public static PremiumUpgradeHelper getInstance() {
        return instance;
    }

    public void showUpgrade(Context context, String source) {
        showPurchase(context, source, false);
    }

    private void showPurchase(Context context, String source, boolean renew) {
        ActivityHost host = ActivityHost.from(context);
        // A full-screen activity is used on phones or whenever the context has no ActivityHost;
        // only a tablet with a host gets the fragment launched in place.
        if (host == null || !DensityUtils.isTablet(context)) {
            PremiumPurchaseFlowActivity.start(context, 2, source, renew);
        } else {
            FragmentLauncher.launch(
                    PremiumPurchaseFragment.create(2, source, renew),
                    host);
        }
    }

    public void showRenew(Context context, String source) {
        showPurchase(context, source, true);
    }


    public void showUpgradeDialog(FragmentManager fm, String source) {
        // Users who are already premium see the premium settings dialog rather than a purchase
        // offer.
        if (UserSession.getAccountStatus().isPremium()) {
            PremiumSettingsDialog.show(fm, null, null);
        } else {
            PremiumPurchaseFragment.show(fm, 2, source);
        }
    }

    public void showRenewDialog(FragmentManager fm, String source) {
        // Unlike showUpgradeDialog, this does not check premium status before showing the purchase
        // fragment.
        PremiumPurchaseFragment.show(fm, 3, source);
    }

}
