package com.garlelio.sdk.item;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The fields of an item's JSON, by name.
 */
public class ItemNodes {

	public static Map<String, JsonNode> toJson(Item2 item) {
		// LinkedHashMap keeps the JSON's field order; the values are the item's own nodes, so
		// changing one changes the item.
		Map<String, JsonNode> fields = new LinkedHashMap<>();
		Iterator<Map.Entry<String, JsonNode>> it = item.toJson().fields();
		while (it.hasNext()) {
			Map.Entry<String, JsonNode> e = it.next();
			fields.put(e.getKey(), e.getValue());
		}
		return fields;
	}
}
