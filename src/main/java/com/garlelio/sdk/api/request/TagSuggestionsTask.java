/*
 * Asks the server for tags that suit a url and parses the reply into two parallel lists: plain tag
 * strings and the JSON element each one came from. The response handler replaces both lists under
 * a lock on tags. The getters take the same lock and return copies, so callers on other threads
 * never see a half-filled result.
 */
package com.garlelio.sdk.api.request;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.garlelio.sdk.api.ApiEndpoints;
import com.garlelio.sdk.api.ApiRequest;
import com.garlelio.util.json.JsonComparator;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Asks the server which tags suit an item. The answer's "suggested_tags" is a list of tags, each
 * either a string or an object with a "tag"; accounts without premium get an error.
 */
public class TagSuggestionsTask extends ApiTask {

	private final String url;
	private final ArrayList<String> tags = new ArrayList<>();
	private final ArrayNode tagsJson = JsonNodeFactory.instance.arrayNode();

	/**
	 * @param url the item's url
	 */
	public TagSuggestionsTask(int priority, String url, TaskCallback callback) {
		super(priority);
		this.url = url;
		setCallback(callback);
	}

	@Override
	protected ApiRequest buildRequest() {
		ApiRequest request = new ApiRequest(ApiEndpoints.ApiUrls.suggestedTagsUrl, true);
		request.addParam("url", url);
		return request;
	}

	@Override
	protected ApiRequest.ResponseHandler createResponseHandler() {
		return new ApiRequest.ResponseHandler() {
			@Override
			public int handle(InputStream in, boolean gzipped) throws Exception {
				JsonNode root = JsonComparator.getObjectMapper().readTree(in);
				// With no body or no "suggested_tags", both lists are left empty.
				JsonNode list = root != null ? root.get("suggested_tags") : null;
				// One lock guards both lists, so they always change together.
				synchronized (tags) {
					tags.clear();
					tagsJson.removeAll();
					if (list != null) {
						for (JsonNode n : list) {
							// A string element is used as the tag, and an object gives its "tag"
							// field. Anything without a non-empty tag is skipped in both lists, so
							// they stay aligned; for example, ["a", {"tag":"b"}, {"x":1}] gives
							// ["a", "b"].
							String tag = n.isTextual() ? n.asText() : n.path("tag").asText(null);
							if (tag == null || tag.isEmpty()) continue;
							tags.add(tag);
							tagsJson.add(n);
						}
					}
				}
				return 1;
			}
		};
	}

	/** The suggested tags, in the server's order; empty until the answer came. */
	public ArrayList<String> getTags() {
		synchronized (tags) {
			// A copy, so the caller can change it without holding the lock.
			return new ArrayList<>(tags);
		}
	}

	/** The suggestions as the server sent them. */
	public ArrayNode getTagsJson() {
		synchronized (tags) {
			return tagsJson.deepCopy();
		}
	}
}
