package com.garlelio.sdk.premium.billing;

import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * The account's premium status as the server answers it ("features", "subscription_info").
 */
public class PremiumStatus {

	public final ObjectNode json;

	public PremiumStatus(ObjectNode json) {
		// The node is stored as given, without a copy, so later changes to it show here.
		this.json = json;
	}
}
