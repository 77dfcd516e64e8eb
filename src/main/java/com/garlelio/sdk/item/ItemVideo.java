package com.garlelio.sdk.item;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * One video of an item: "src", "type", "width", "height" and "vid" as the server sends them
 * under "videos".
 */
public class ItemVideo {

	private final ObjectNode json;

	public ItemVideo(ObjectNode json) {
		this.json = json;
	}

	public static ItemVideo of(String src) {
		ObjectNode node = JsonNodeFactory.instance.objectNode();
		node.put("src", src);
		return new ItemVideo(node);
	}

	public String getSrc() {
		return json.path("src").asText(null);
	}

	public int getType() {
		// A missing type or size reads as 0; a missing src or vid as null.
		return json.path("type").asInt(0);
	}

	public String getVideoId() {
		return json.path("vid").asText(null);
	}

	public int getWidth() {
		return json.path("width").asInt(0);
	}

	public int getHeight() {
		return json.path("height").asInt(0);
	}

	public ObjectNode toJson() {
		// The node itself, so changes to it change this video.
		return json;
	}
}
