/*
 * Asks the OAuth request-metadata endpoint about a request token, parses the JSON reply and passes
 * the results to a TokenCheckCallback. The response handler writes validity, access-token state
 * and app details into instance fields. onResultCode later reads those fields, so they hold parsed
 * data only if the handler ran first.
 */
package com.garlelio.sdk.api.request;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk.api.Api;
import com.garlelio.sdk.api.ApiEndpoints.ApiUrls;
import com.garlelio.sdk.api.ApiRequest;
import com.garlelio.sdk.api.ApiRequest.ResponseHandler;
import com.garlelio.util.json.JsonComparator;

import java.io.InputStream;

public class TokenCheckRequest extends ApiTask {

    private final String requestToken;

    private final TokenCheckCallback callback3;
    /**
     * These fields are set by the response handler; until it runs they keep their defaults, false
     * or null.
     */
    private boolean valid;
    private String appName;
    private String appDescription;
    private String appIcon;
    private String appPermission;
    private boolean hasAccessToken;

    public TokenCheckRequest(String requestToken, TokenCheckCallback callback) {
        super(1);
        this.requestToken = requestToken;
        this.callback3 = callback;
    }

    @Override
    protected ApiRequest buildRequest() {
        ApiRequest request = new ApiRequest(ApiUrls.oauthRequestMetaUrl, true);
        request.addParam("request_token", requestToken);
        // As in the authorize request, the request token doubles as the token secret.
        request.setTokenSecret(requestToken);
        return request;
    }

    @Override
    protected ResponseHandler createResponseHandler() {
        return new ResponseHandler() {
            @Override
            public int handle(InputStream in, boolean hasData) throws Exception {
                // Get the results and parse out the relevant data.
                ObjectNode result = (ObjectNode) JsonComparator.getObjectMapper().readTree(in);
                valid = result.get("is_valid").asBoolean();
                hasAccessToken = result.get("has_access_token").asBoolean();
                // App details are read only when the token is invalid or has no access token. With
                // valid=true and hasAccessToken=true, all four app fields stay null.
                if (!valid || !hasAccessToken) {
                    appName = result.get("app_name").asText();
                    appDescription = result.get("app_description").asText();
                    appIcon = result.get("app_icon").asText();
                    appPermission = result.get("permission").asText();
                }
                // Returns 1 once parsing is done, like the authorize handler.
                return 1;
            }
        };
    }

    @Override
    protected void onResultCode(int code) {
        // Code 3 is the only success value.
        boolean isok = (code == 3);
        if (!isok) {
            Api.handleError(code, error, type, offline, true);
            // On failure only onNotAuthorized fires, and none of the parsed fields reach the
            // caller.
            callback3.onNotAuthorized();
        } else {
            // The parsed fields go out as they are, including nulls for app details that were
            // skipped.
            callback3.onValidated(valid, appName, appDescription, appIcon, appPermission, hasAccessToken);
        }

    }

    @Override
    protected boolean supportsRetry() {
        // Retrying is turned off here, as it is in the other two requests.
        return false;
    }

    public interface TokenCheckCallback {
        void onValidated(boolean valid, String appName, String appDescription, String appIcon, String appPermission, boolean hasAccessToken);
        void onNotAuthorized();
    }

}
