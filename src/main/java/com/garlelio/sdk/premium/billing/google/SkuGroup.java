/*
 * Holds a named pair of SKU lists and answers whether a product id belongs to either list or is
 * matched by it. The constructor copies each list's products into flat lists used for membership
 * checks. Matching is delegated to the two SkuList objects themselves.
 */
package com.garlelio.sdk.premium.billing.google;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains two lists of SKUs.
 */
public class SkuGroup {

	public final String name;
	public final SkuList firstList;
	public final SkuList secondList;
	/**
	 * A SKU present in both lists appears here twice.
	 */
	private final ArrayList<String> allSkus = new ArrayList<>();
	private final ArrayList<String> firstSkus = new ArrayList<>();
	private final ArrayList<String> secondSkus = new ArrayList<>();

	SkuGroup(String name, SkuList firstList, SkuList secondList) {
		this.name = name;
		this.firstList = firstList;
		this.secondList = secondList;
		addFirst(firstList);
		addSecond(secondList);
	}

	/**
	 * SKUs added here count for isInFirst but not for matchesFirst, which only consults firstList.
	 */
	public SkuGroup addFirst(SkuList skuList) {
		allSkus.addAll(skuList.getProducts());
		firstSkus.addAll(skuList.getProducts());
		return this;
	}

	public SkuGroup addSecond(SkuList skuList) {
		allSkus.addAll(skuList.getProducts());
		secondSkus.addAll(skuList.getProducts());
		return this;
	}

	/** Returns the SKUs of both lists. */
	public List<String> getAllSkus() {
		return allSkus;
	}

	public boolean isInFirst(String productId) {
		return firstSkus.contains(productId);
	}

	public boolean isInSecond(String productId) {
		return secondSkus.contains(productId);
	}

	public boolean matchesFirst(String productId) {
		return firstList.matches(productId);
	}

	public boolean matchesSecond(String productId) {
		return secondList.matches(productId);
	}

}
