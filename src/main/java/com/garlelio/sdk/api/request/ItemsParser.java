package com.garlelio.sdk.api.request;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.item.ItemList;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Reads the items of a "get" answer ({status, complete, list:{id: item}}), in the order the
 * server gave them ("sort_id").
 */
public class ItemsParser {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private final InputStream in;
	private final boolean paged;
	private ItemList items;
	private Boolean hasMore;

	/**
	 * @param paged whether the answer is one page of a longer list, which says if more follow
	 */
	public ItemsParser(InputStream in, boolean paged) {
		this.in = in;
		this.paged = paged;
	}

	/** @return 4 when the answer was read, 2 when it was not an item list */
	public int parse() throws IOException {
		JsonNode answer = MAPPER.readTree(in);
		// An answer that is not an object leaves items and hasMore null.
		if (answer == null || !answer.isObject()) return 2;
		List<JsonNode> nodes = new ArrayList<>();
		Iterator<JsonNode> it = answer.path("list").elements();
		while (it.hasNext()) nodes.add(it.next());
		// A missing "sort_id" counts as 0 and sorts first; the sort is stable, so ties keep the
		// server's order.
		Collections.sort(nodes, (a, b) -> Integer.compare(a.path("sort_id").asInt(0), b.path("sort_id").asInt(0)));
		items = new ItemList();
		for (JsonNode n : nodes) {
			// Entries that are not objects are skipped here but still count for hasMore.
			if (n instanceof ObjectNode) items.add(new Item2(((ObjectNode) n).deepCopy()));
		}
		// More follow only on a paged answer with "complete" 0 and at least one entry; a missing
		// "complete" counts as complete. An answer that is not paged never has more.
		hasMore = paged ? answer.path("complete").asInt(1) == 0 && !nodes.isEmpty() : Boolean.FALSE;
		return 4;
	}

	public ItemList getItems() {
		return items;
	}

	public Boolean hasMore() {
		return hasMore;
	}
}
