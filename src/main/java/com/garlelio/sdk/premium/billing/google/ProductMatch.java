/*
 * Sorts the available products into those listed in a SkuGroup's first or second SKU list, and
 * records for each list the product its matching rule accepts. The static match method builds the
 * object and discards it when neither side found a match. applyPurchases then attaches active
 * purchase JSON to the collected products, so callers can read each match together with its
 * purchase data.
 */
package com.garlelio.sdk.premium.billing.google;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores which of the {@link GooglePlayProduct}s match the rules of a {@link SkuGroup}.
 */
public class ProductMatch {

	private final SkuGroup rules;
	private final ArrayList<GooglePlayProduct> firstProducts = new ArrayList<>();
	private final ArrayList<GooglePlayProduct> secondProducts = new ArrayList<>();
	private GooglePlayProduct firstMatch;
	private GooglePlayProduct secondMatch;

	/**
	 * Match a group of sku strings against the available products. Returns null if nothing matched.
	 */
	protected static ProductMatch match(SkuGroup rules, List<GooglePlayProduct> available) {
		ProductMatch match = new ProductMatch(rules);
		for (GooglePlayProduct product1 : available) {
			String sku = product1.getProductId();
			// A SKU present in both lists is handled only as first, because the second-list check
			// sits in the else branch.
			if (rules.isInFirst(sku)) {
				match.addFirstProduct(product1);
				// Each later matching product replaces the earlier one, so the last match in the
				// order of available wins.
				if (rules.matchesFirst(sku)) match.setFirstMatch(product1);
			} else if (rules.isInSecond(sku)) {
				match.addSecondProduct(product1);
				if (rules.matchesSecond(sku)) match.setSecondMatch(product1);
			}
		}
		// Products may already have been collected when null is returned; only a rule match keeps
		// the result.
		return match.hasMatch() ? match : null;
	}

	private ProductMatch(SkuGroup rules) {
		this.rules = rules;
	}

	private void addFirstProduct(GooglePlayProduct product) {
		firstProducts.add(product);
	}

	private void addSecondProduct(GooglePlayProduct product) {
		secondProducts.add(product);
	}

	private void setFirstMatch(GooglePlayProduct match) {
		this.firstMatch = match;
	}

	private void setSecondMatch(GooglePlayProduct match) {
		this.secondMatch = match;
	}

	private boolean hasMatch() {
		return firstMatch != null || secondMatch != null;
	}

	public GooglePlayProduct getFirstMatch() {
		return firstMatch;
	}

	public GooglePlayProduct getSecondMatch() {
		return secondMatch;
	}

	/**
	 * Find any active purchases and add them to the product objects
	 */
	public void applyPurchases(ArrayList<String> activePurchases) throws JSONException {
		List<GooglePlayProduct> relevantProducts = new ArrayList<GooglePlayProduct>();
		relevantProducts.addAll(firstProducts);
		relevantProducts.addAll(secondProducts);
		for (String purchase : activePurchases) {
			// Decode purchase into usable object
			final JSONObject purchaseData = new JSONObject(purchase);
			final String purchaseProductId = purchaseData.optString("productId");
			if (purchaseProductId == null || purchaseProductId.length() == 0) continue;
			// Only purchaseState 0 is applied; a missing purchaseState defaults to -1 and is
			// skipped.
			if (purchaseData.optInt("purchaseState", -1) != 0) continue;

			// Add to products
			for (GooglePlayProduct product : relevantProducts) {
				if (product.getProductId().equals(purchaseProductId)) {
					// If several purchases share one productId, the last one in activePurchases is
					// the one kept.
					product.setPurchaseData(purchase);
				}
			}
		}
	}

}
