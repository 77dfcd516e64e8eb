package com.garlelio.sdk2.api.convert;

import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk2.api.generated.thing.Item;
import com.garlelio.sdk2.api.legacy.LegacyModels;

/**
 * Typed items as legacy items; see {@link LegacyModels}.
 */
public final class ItemConverter {

	private ItemConverter() {
	}

	/**
	 * Delegates to LegacyModels.toItem; this class adds no rules of its own.
	 */
	public static Item2 convert(Item item) {
		return LegacyModels.toItem(item);
	}
}
