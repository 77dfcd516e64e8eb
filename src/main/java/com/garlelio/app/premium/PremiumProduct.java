/*
 * Describes a purchasable premium product: its title and subtitle resources, SKU name, billing SKU
 * group and four feature flags. Two shared instances are defined; the shorter constructor enables
 * every feature, while the longer one sets each flag on its own.
 */
package com.garlelio.app.premium;

import com.owen.AgainPro.R;
import com.garlelio.sdk.premium.billing.google.SkuGroup;
import com.garlelio.sdk.premium.billing.google.Skus;

/**
 *  Describes the premium product.
 */
public class PremiumProduct {

    /**
     * Built with the short constructor, so every feature flag is true.
     */
    public static PremiumProduct PREMIUM = new PremiumProduct(R.string.lb_pocket_premium,
          R.string.lb_pocket_upgrade_to_premium, "premium", Skus.PREMIUM);
    /**
     * Only allowAdFree is true; premium, sync and offline are all off.
     */
    public static PremiumProduct ADFREE = new PremiumProduct(R.string.lb_pocket_adfree,
          R.string.lb_pocket_adfree_sub, "premium_adfree", false, true, false, false, Skus.ADFREE);

    public final int titleRes;
    public final int subtitleRes;
    public final String sku;
    public final boolean allowPremium;
    public final boolean allowAdFree;
    public final boolean allowSync;
    public final boolean allowOffline;
    public final SkuGroup billingProduct;

    public PremiumProduct(int titleRes,
                          int subtitleRes,
                          String sku,
                          SkuGroup billingProduct) {
        // Delegates with all four flags set to true.
        this(titleRes, subtitleRes, sku, true, true, true, true, billingProduct);
    }

    public PremiumProduct(int titleRes,
                          int subtitleRes,
                          String sku,
                          boolean allowPremium,
                          boolean allowAdFree,
                          boolean allowSync,
                          boolean allowOffline,
                          SkuGroup billingProduct) {
        this.titleRes = titleRes;
        this.subtitleRes = subtitleRes;
        this.sku = sku;
        this.allowPremium = allowPremium;
        this.allowAdFree = allowAdFree;
        this.allowSync = allowSync;
        this.allowOffline = allowOffline;
        this.billingProduct = billingProduct;
    }

}
