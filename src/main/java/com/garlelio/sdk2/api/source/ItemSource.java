package com.garlelio.sdk2.api.source;

import com.garlelio.sdk2.api.generated.thing.Item;

/**
 * Where items the api refers to by id are found locally.
 */
public final class ItemSource {

	/** The stored item with the id, or null. */
	public interface ItemResolver {
		Item resolve(String itemId);
	}

	/**
	 * Only holds ItemResolver; it is never instantiated.
	 */
	private ItemSource() {
	}
}
