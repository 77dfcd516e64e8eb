/*
 * Posts an email address to the validation endpoint and reports the outcome through an
 * EmailCallback. Instances come only from send. The constructor wraps the EmailCallback in a
 * TaskCallback that calls onSuccess, or calls onError with the report's message.
 */
package com.garlelio.sdk.api.request;

import com.garlelio.sdk.api.ApiEndpoints.ApiUrls;
import com.garlelio.sdk.api.ApiRequest;
import com.garlelio.sdk.util.ErrorReport;

/**
 * Sends an email address to the api
 */
public class SendEmailTask extends ApiTask {
    private final String email;

    public static void send(String email, EmailCallback callback) {
        new SendEmailTask(email, callback).execute();
    }

    private SendEmailTask(final String email, final EmailCallback callback) {
        super(1);
        this.email = email;

        setCallback(new TaskCallback() {
            @Override
            public void onComplete(ApiTask task, boolean success) {
                if (success) {
                    callback.onSuccess();
                } else {
                    // onError receives null when the task has no ErrorReport.
                    ErrorReport err = task.getError();
                    if (err != null) {
                        callback.onError(err.getMessageOr(null));
                    } else {
                        callback.onError(null);
                    }
                }
            }
        });
    }

    @Override
    protected ApiRequest buildRequest() {
        ApiRequest request = new ApiRequest(ApiUrls.validateEmailUrl, false);
        // supportsRetry also returns false, so doWork sets this again and handleRetry reports a
        // retry result as an error.
        request.setRetryOnUnauthorized(false);
        request.addParam("email", email);
        return request;
    }

    @Override
    protected ApiRequest.ResponseHandler createResponseHandler() {
        // Returning null leaves doWork attaching no handler.
        return null;
    }

    @Override
    protected boolean supportsRetry() {
        return false;
    }

    public static interface EmailCallback {
        public void onSuccess();
        public void onError(String message);
    }
}
