/*
 * Sends the user's approve or deny decision for a request token to the OAuth approve-access
 * endpoint and reports the outcome to an AuthorizeCallback. The response body is ignored, and
 * onResultCode counts only code 3 as success.
 */
package com.garlelio.sdk.api.request;

import com.garlelio.sdk.api.Api;
import com.garlelio.sdk.api.ApiEndpoints.ApiUrls;
import com.garlelio.sdk.api.ApiRequest;
import com.garlelio.sdk.api.ApiRequest.ResponseHandler;

import java.io.InputStream;

public class AuthorizeRequest extends ApiTask {

    private final boolean approved;
    private final String requestToken;
    private final String permission;
    private final AuthorizeCallback callback2;


    public AuthorizeRequest(boolean approved, String requestToken, String permission,
                            AuthorizeCallback callback, boolean urgent) {
        // The urgent flag picks which integer, 1 or 2, goes to ApiTask; the other requests here
        // always pass 1.
        super(urgent ? 1 : 2);
        this.approved = approved;
        this.requestToken = requestToken;
        this.permission = permission;
        this.callback2 = callback;
    }

    @Override
    protected ApiRequest buildRequest() {
        ApiRequest request = new ApiRequest(ApiUrls.oauthApproveAccessUrl, true);
        request.addParam("request_token", requestToken);
        // The boolean decision is sent as 1 or 0.
        request.addParam("approve_flag", approved ? 1 : 0);
        request.addParam("permission", permission);
        // The request token serves twice, as a parameter and as the token secret.
        request.setTokenSecret(requestToken);
        return request;
    }

    @Override
    protected ResponseHandler createResponseHandler() {
        return new ResponseHandler() {
            @Override
            public int handle(InputStream in, boolean hasData) throws Exception {
                // Never reads the stream; it returns 1 whatever hasData says.
                return 1;
            }
        };
    }

    @Override
    protected void onResultCode(int code) {
        boolean isok = (code == 3);
        if (!isok) {
            // The error is reported, but the callback below still runs.
            Api.handleError(code, error, type, offline, true);
        }

        // Called on success and failure alike, passing the original approve flag and whether the
        // code was 3.
        this.callback2.onAuthorized(approved, isok);
    }

    @Override
    protected boolean supportsRetry() {
        return false;
    }

    public interface AuthorizeCallback {
        void onAuthorized(boolean approveFlag, boolean success);
    }
}
