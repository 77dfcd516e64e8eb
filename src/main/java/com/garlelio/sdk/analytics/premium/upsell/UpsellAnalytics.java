package com.garlelio.sdk.analytics.premium.upsell;

import com.garlelio.sdk.api.action.ActionEvent;

/**
 * Events of the premium upsells shown in the app.
 */
public class UpsellAnalytics {

	/**
	 * @param variant which upsell was shown, or null for the default one
	 * @param source the screen it was shown on
	 */
	public static void trackShown(String variant, String source) {
		// A null variant is sent as "1".
		new ActionEvent("premium_upsell", source, "view", variant != null ? variant : "1").send();
	}
}
