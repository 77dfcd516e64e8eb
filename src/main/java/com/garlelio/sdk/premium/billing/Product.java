/*
 * Base type for a purchasable product whose id, name and description are fixed at construction;
 * toString joins name, id and description with commas, in that order.
 */
package com.garlelio.sdk.premium.billing;

/**
 * A product a user can subscribe to
 */
public abstract class Product {

	private final String id;
	private final String name;
	private final String description;

	public Product(String id, String name, String description) {
		this.id = id;
		this.name = name;
		this.description = description;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public String toString(){
		return getName() + "," + getId() + "," + getDescription();
	}

}
