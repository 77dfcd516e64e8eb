/*
 * Posts an email address to one of three account endpoints (delete alias, resend confirmation, add
 * alias), chosen by the URL the caller passes.
 */
package com.garlelio.sdk.api.request;

import com.garlelio.sdk.api.Api;
import com.garlelio.sdk.api.ApiEndpoints.ApiUrls;
import com.garlelio.sdk.api.ApiRequest;
import com.garlelio.sdk.api.ApiRequest.ResponseHandler;

public class EmailRequest extends ApiTask {

    private final String email;
    private final String method;

    public EmailRequest(String email, String method) {
        super(1);
        this.email = email;
        // Any other URL fails at construction with IllegalArgumentException, so buildRequest never
        // sees an unlisted endpoint.
        if (!(method.equals(ApiUrls.deleteAliasUrl) || method.equals(ApiUrls.resendEmailConfirmationUrl) || method.equals(ApiUrls.addAliasUrl))) {
            throw new IllegalArgumentException("invalid method" + method);
        }
        this.method = method;
    }

    @Override
    protected ApiRequest buildRequest() {
        ApiRequest request = new ApiRequest(method, true);
        request.addParam("email", email);
        request.setRetryOnUnauthorized(false);
        return request;
    }

    @Override
    protected ResponseHandler createResponseHandler() {
        // No handler is supplied, so no response body is parsed here.
        return null;
    }

    @Override
    protected void onResultCode(int code) {
        // Only code 3 counts as success; other codes go to Api.handleError, and there is no
        // callback to notify.
        boolean isok = (code == 3);
        if (!isok) {
            Api.handleError(code, error, type, offline, true);
        }
    }

    @Override
    protected boolean supportsRetry() {
        return false;
    }
}
