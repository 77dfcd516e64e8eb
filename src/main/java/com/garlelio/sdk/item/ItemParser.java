package com.garlelio.sdk.item;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;

/**
 * Reads items from the JSON the server sends, and writes them back to JSON.
 */
public class ItemParser {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	/**
	 * @param node the item as the server sends it
	 * @param base an item to update with the node's fields, or null for a new one
	 */
	public static Item2 fromJson(ObjectNode node, Item2 base) {
		// Without a node, base comes back unchanged, which may be null.
		if (node == null) return base;
		// Copied so later changes to the new item do not reach the caller's node.
		if (base == null) return new Item2(node.deepCopy());
		// An existing item is changed in place and returned.
		base.applyUpdate(node);
		return base;
	}

	/** Reads an item from JSON text such as {@link #toJson(Item2)} gives; null if it is not one. */
	public static Item2 fromJson(String json) {
		if (json == null) return null;
		try {
			JsonNode node = MAPPER.readTree(json);
			return node instanceof ObjectNode ? new Item2((ObjectNode) node) : null;
		} catch (IOException e) {
			// Malformed text gives null, as does valid JSON that is not an object.
			return null;
		}
	}

	public static ObjectNode toJson(Item2 item) {
		return item.toJson();
	}
}
