/*
 * Fetches one category's settings from the user settings endpoint, sending the category as the
 * "category_id" parameter, and parses the response into UserSetting items.
 */
package com.garlelio.app.settings.remote;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk.api.ApiEndpoints;
import com.garlelio.sdk.api.ApiRequest;
import com.garlelio.sdk.util.paging.ApiPageLoader;
import com.garlelio.util.json.JsonComparator;

import java.io.InputStream;
import java.util.List;

public class UserSettingsRequest extends ApiPageLoader<UserSetting> {

	private final String categoryId;

	public UserSettingsRequest(String categoryId) {
		super(ApiEndpoints.ApiUrls.userSettingsUrl, 1, false);
		this.categoryId = categoryId;
	}

	@Override
	protected void configureRequest(ApiRequest request) {
		request.addParam("category_id", categoryId);
	}

	@Override
	protected void onItemsParsed(List<UserSetting> items) {
	}

	@Override
	protected void parseItems(List<UserSetting> items, InputStream in) throws Exception {
		ObjectMapper mapper = JsonComparator.getObjectMapper();
		JsonNode rootNode = mapper.readTree(in);
		// The response root must have a "settings" field holding an array of objects; each element
		// becomes one UserSetting, in response order.
		ArrayNode components = (ArrayNode) rootNode.get("settings");
		for (JsonNode node : components) {
			items.add(new UserSetting((ObjectNode) node));
		}
	}
}
