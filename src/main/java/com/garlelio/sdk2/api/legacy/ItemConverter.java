package com.garlelio.sdk2.api.legacy;

import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk2.api.generated.thing.Item;

/**
 * Typed items as legacy items; see {@link LegacyModels}.
 */
public final class ItemConverter {

	private ItemConverter() {
	}

	/**
	 * A typed item as a legacy item. A null item gives null.
	 */
	public static Item2 toItem(Item item) {
		return LegacyModels.toItem(item);
	}

	/** A legacy item as a typed item. */
	public static Item toItem(Item2 item) {
		// A null legacy item gives null.
		return LegacyModels.fromItem(item);
	}
}
