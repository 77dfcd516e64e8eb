/*
 * Fetches one post by post id and profile key, calling Api.ensureReady before the request is
 * dispatched. The handler parses the response's "post" object into a FeedItem; feedItem stays null
 * until that parse succeeds.
 */
package com.garlelio.sdk.api.request;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk.api.Api;
import com.garlelio.sdk.api.ApiEndpoints.ApiUrls;
import com.garlelio.sdk.api.ApiRequest;
import com.garlelio.sdk.api.FeedItem;
import com.garlelio.util.json.JsonComparator;

/**
 * Fetches a feed item from the API.
 * */
public final class FeedItemTask extends ApiTask {

    private final String postId;
    private final String profileKey;
    private FeedItem feedItem;

    public FeedItemTask(String postId, String profileKey) {
        super(2);
        this.postId = postId;
        this.profileKey = profileKey;
    }

    @Override
    protected ApiRequest buildRequest() {
        ApiRequest request = new ApiRequest(ApiUrls.postUrl, true);
        request.addParam("post_id", postId);
        request.addParam("profile_key", profileKey);
        return request;
    }

    @Override
    protected int dispatchRequest(ApiRequest request) {
        Api.ensureReady();
        return super.dispatchRequest(request);
    }

    @Override
    protected ApiRequest.ResponseHandler createResponseHandler() {
        return (inputStream, api) -> {
            // When api is false the handler returns 2 without reading the stream, so feedItem
            // stays null.
            if (!api) return 2;
            else {
                JsonNode node = JsonComparator.getObjectMapper().readTree(inputStream);
                // A missing "post" field passes null to FeedItem; a non-object value fails the
                // cast.
                feedItem = new FeedItem((ObjectNode) node.get("post"));
                return 1;
            }
        };
    }

    public FeedItem getFeedItem() {
        return feedItem;
    }
}
