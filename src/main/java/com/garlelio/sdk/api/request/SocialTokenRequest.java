/*
 * Posts a social service name and its token info to the social-token registration endpoint,
 * without retrying when the server answers unauthorized.
 */
package com.garlelio.sdk.api.request;

import com.fasterxml.jackson.databind.JsonNode;
import com.garlelio.sdk.api.ApiEndpoints;
import com.garlelio.sdk.api.ApiRequest;

/**
 * {@link ApiTask} for posting new social tokens to the server.
 */
public class SocialTokenRequest extends ApiTask {

    private final String socialService;
    private final JsonNode tokenInfo;

    public SocialTokenRequest(String socialService, JsonNode tokenInfo) {
        super(2);
        this.socialService = socialService;
        this.tokenInfo = tokenInfo;
    }

    @Override
    protected ApiRequest buildRequest() {
        ApiRequest r = new ApiRequest(ApiEndpoints.ApiUrls.registerSocialTokenUrl, true);
        r.setRetryOnUnauthorized(false);
        r.addParam("social_service", socialService);
        // The token info JSON goes out in serialized string form as a single parameter.
        r.addParam("token_info", tokenInfo.toString());
        return r;
    }

    @Override
    protected ApiRequest.ResponseHandler createResponseHandler() {
        // Returning null gives the task no handler, so nothing in the response is read here.
        return null;
    }
}
