package com.garlelio.sdk.item;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * One stylesheet a saved page links to: its "href", as found in the page's markup.
 */
public class ItemStylesheet {

	private final ObjectNode json;

	public ItemStylesheet(ObjectNode json) {
		// Keeps the node itself, so changes to it show here.
		this.json = json;
	}

	public static ItemStylesheet of(String href) {
		ObjectNode node = JsonNodeFactory.instance.objectNode();
		node.put("href", href);
		return new ItemStylesheet(node);
	}

	public String getHref() {
		// Null when the node has no "href".
		return json.path("href").asText(null);
	}

	public ObjectNode toJson() {
		return json;
	}
}
