/*
 * Fetches a social profile by profile key with request version 2, calling Api.ensureReady before
 * dispatch. The handler parses the response's "profile" object into a SocialProfile, and the
 * callback given to the constructor receives the finished task.
 */
package com.garlelio.sdk.api.request;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk.api.Api;
import com.garlelio.sdk.api.ApiEndpoints.ApiUrls;
import com.garlelio.sdk.api.ApiRequest;
import com.garlelio.sdk.api.SocialProfile;
import com.garlelio.util.json.JsonComparator;

import java.io.InputStream;

/**
 * Fetches a social profile from the API.
 * */
public class SocialProfileTask  extends ApiTask {

    private final String profileKey;
    private SocialProfile socialProfile;

    public SocialProfileTask(TaskCallback callback, String profileKey) {
        super(2);
        // Set at construction, so onWorkFinished calls it after the run; the callback can read
        // getSocialProfile from the task.
        setCallback(callback);
        this.profileKey = profileKey;
    }

    @Override
    protected ApiRequest buildRequest() {
        ApiRequest request = new ApiRequest(ApiUrls.profileUrl, true);
        request.addParam("version", 2);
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
        return new ApiRequest.ResponseHandler() {
            @Override
            public int handle(InputStream inputStream, boolean api) throws Exception {
                // When api is false nothing is parsed and socialProfile stays null.
                if (!api) return 2;
                else {
                    JsonNode node = JsonComparator.getObjectMapper().readTree(inputStream);
                    // A missing "profile" field passes null to SocialProfile; a non-object value
                    // fails the cast.
                    socialProfile = new SocialProfile((ObjectNode) node.get("profile"));
                    return 1;
                }
            }
        };
    }

    public SocialProfile getSocialProfile() {
        return socialProfile;
    }
}
