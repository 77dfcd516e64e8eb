package com.garlelio.sdk.item;

import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * An item loaded from the local database, with its local id set.
 */
public class Item3 extends Item2 {

	public Item3(String uniqueId, ObjectNode json) {
		super(json);
		// Put after super, so the given id overrides any unique_id already in the JSON.
		this.json.put("unique_id", uniqueId);
	}
}
