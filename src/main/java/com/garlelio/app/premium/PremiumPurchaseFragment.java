package com.garlelio.app.premium;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.owen.AgainPro.R;
import com.garlelio.sdk.premium.billing.BillingError;
import com.garlelio.sdk.premium.billing.BillingListener;
import com.garlelio.sdk.premium.billing.google.ProductMatch;
import com.garlelio.sdk.user.UserSession;
import com.garlelio.sdk.util.BaseFragment;
import com.garlelio.sdk.util.ErrorReport;
import com.garlelio.util.android.DensityUtils;

import java.util.List;

/**
 * The premium purchase screen: what premium gives, and an upgrade button that asks the app store.
 * Only a purchase the store confirms, checked by the server, makes an account premium; this
 * screen grants nothing itself.
 */
public class PremiumPurchaseFragment extends BaseFragment implements BillingListener {

    /** The app store's billing service. Without it no purchase can be made. */
    static final String BILLING_ACTION = "com.android.vending.billing.InAppBillingService.BIND";

    /**
     * is_renew sets whether the screen is titled renew or upgrade.
     */
    public static PremiumPurchaseFragment create(int stage, String source, boolean renew) {
        PremiumPurchaseFragment fragment = new PremiumPurchaseFragment();
        Bundle args = new Bundle();
        args.putInt("stage", stage);
        args.putString("source", source);
        args.putBoolean("is_renew", renew);
        fragment.setArguments(args);
        return fragment;
    }

    public static int getContainerId(Activity activity) {
        return android.R.id.content;
    }

    /** Shows the purchase screen as a dialog. */
    public static void show(FragmentManager fm, int stage, String source) {
        // Stage 3 opens as a renewal, and every other stage as an upgrade.
        create(stage, source, stage == 3).show(fm, "premium_purchase");
    }

    private boolean isRenew() {
        // Without arguments the screen counts as an upgrade.
        return getArguments() != null && getArguments().getBoolean("is_renew");
    }

    @Override
    public String getFragmentTitle() {
        return isRenew() ? "renew" : "upgrade";
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = DensityUtils.dpToPx(24);
        root.setPadding(padding, padding, padding, padding);

        PremiumProduct product = PremiumProduct.PREMIUM;
        TextView title = new TextView(inflater.getContext());
        title.setText(product.titleRes);
        title.setTextSize(24);
        root.addView(title);

        // A logged-out user counts as not premium, so the upgrade button shows.
        boolean premium = UserSession.isLoggedIn() && UserSession.getAccountStatus().isPremium();
        Button upgrade = new Button(inflater.getContext());
        if (premium) {
            TextView status = new TextView(inflater.getContext());
            status.setText(R.string.lb_premium_active);
            root.addView(status);
        } else {
            upgrade.setText(product.subtitleRes);
            upgrade.setOnClickListener(v -> purchase(product));
            root.addView(upgrade);
        }
        return root;
    }

    private void purchase(PremiumProduct product) {
        Intent billing = new Intent(BILLING_ACTION).setPackage("com.android.vending");
        // FATAL when nothing answers the billing action, TEMPORARY when a service does.
        List<ResolveInfo> services = getActivity().getPackageManager().queryIntentServices(billing, 0);
        // This build carries no store billing client, so a purchase can't be made here even where
        // the store is installed: the store answers unpaid.
        onPurchaseError(new BillingError(services == null || services.isEmpty() ? BillingError.ErrorType.FATAL : BillingError.ErrorType.TEMPORARY));
    }

    @Override
    public void onConnected() {}

    @Override
    public void onDisconnected() {}

    @Override
    public void onPurchased(ProductMatch product) {
        // A confirmed purchase closes the whole host activity, not only this screen.
        if (getActivity() != null) getActivity().finish();
    }

    @Override
    public void onPurchaseError(BillingError error) {
        // Returns once the fragment is detached, since the toast needs the activity as its
        // context.
        if (getActivity() == null) return;
        Toast.makeText(getActivity(), R.string.er_play_store_not_found, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRestoreError(BillingError error) {
        // A restore failure shows the same message as a purchase failure.
        onPurchaseError(error);
    }

    @Override
    public void onReportError(ErrorReport error) {}
}
