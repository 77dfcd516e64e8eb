package com.garlelio.sdk2.api.remote;

import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk2.api.generated.thing.Item;
import com.garlelio.sdk2.api.legacy.LegacyModels;

/**
 * Locally stored items as typed items; see {@link LegacyModels}.
 */
public final class ItemConverter {

	private ItemConverter() {
	}

	/** The record as a typed item; a record that is not a legacy item gives null. */
	public static Item convert(Object record) {
		// Null or any other type gives null, never an exception.
		return record instanceof Item2 ? LegacyModels.fromItem((Item2) record) : null;
	}
}
