package com.garlelio.app.settings.premium;

import android.content.Context;

import com.garlelio.app.premium.PremiumPurchaseFlowActivity;
import com.garlelio.util.android.fragment.FragmentLauncher;

/**
 * Opens the premium screen (settings for a premium user, the purchase screen otherwise) as a
 * screen of its own.
 */
public final class PremiumLauncher {

    public interface Listener {
        void onSuccess();

        void onCancel();
    }

    private PremiumLauncher() {}

    public static void show(Context context, FragmentLauncher.PresentationMode mode, Listener listener) {
        // onSuccess is called as soon as the flow is started, not when it ends.
        PremiumPurchaseFlowActivity.start(context, 1, "url_scheme", false);
        listener.onSuccess();
    }
}
