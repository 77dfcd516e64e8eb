/*
 * Holds a set of Google Play SKUs with one of them marked as primary; getProducts gives every SKU,
 * including the primary one, and a repeated SKU is kept only once.
 */
package com.garlelio.sdk.premium.billing.google;

import java.util.HashSet;
import java.util.Set;

/**
 * A list of Google Play product SKUs
 */
public class SkuList {

    private final Set<String> products = new HashSet<>();
    private final String primaryProduct;

    public SkuList(String primarySku, String... otherSkus) {
        this.primaryProduct = primarySku;
        products.add(primarySku);
        if (otherSkus != null) {
            for (int i = 0; i < otherSkus.length; i++) {
                products.add(otherSkus[i]);
            }
        }
    }

    public Set<String> getProducts() {
        return products;
    }

    /**
     * Compares only against the primary SKU, so any other SKU in the set gives false.
     */
    public boolean matches(String sku) {
        return primaryProduct.equals(sku);
    }

}
