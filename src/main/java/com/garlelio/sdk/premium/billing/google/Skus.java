package com.garlelio.sdk.premium.billing.google;

/**
 * The store products the app sells: premium and ad-free, each as a monthly and a yearly
 * subscription.
 */
public class Skus {

	/**
	 * Each group has its name, then the monthly list, then the yearly list.
	 */
	public static final SkuGroup PREMIUM = new SkuGroup("premium",
			new SkuList("premium_monthly"),
			new SkuList("premium_yearly"));

	public static final SkuGroup ADFREE = new SkuGroup("adfree",
			new SkuList("adfree_monthly"),
			new SkuList("adfree_yearly"));
}
