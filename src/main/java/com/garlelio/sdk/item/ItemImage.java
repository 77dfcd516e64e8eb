package com.garlelio.sdk.item;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * One image of an item: "src", "width" and "height" as the server sends them.
 */
public class ItemImage {

	private final ObjectNode json;

	public ItemImage(ObjectNode json) {
		// Keeps the node itself, so changes to it show here.
		this.json = json;
	}

	public static ItemImage of(String src) {
		ObjectNode node = JsonNodeFactory.instance.objectNode();
		node.put("src", src);
		return new ItemImage(node);
	}

	public String getSrc() {
		// A missing src gives null; missing sizes give 0.
		return json.path("src").asText(null);
	}

	public int getWidth() {
		return json.path("width").asInt(0);
	}

	public int getHeight() {
		return json.path("height").asInt(0);
	}
}
