/*
 * Fetches a Google token synchronously. It connects a newly created provider and waits on a latch
 * until the provider reports success or error, keeping the token and account email for later
 * reads. handleTokenRevoked clears the cached token when a request failed with one specific error
 * code, and records that this was done.
 */
package com.garlelio.app.auth.signin.google;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.garlelio.app.App;
import com.garlelio.sdk.api.ApiRequest;
import com.garlelio.sdk.debug.Log2;

import java.util.concurrent.CountDownLatch;

public class TokenFetcher {

    private String token;
    private boolean revocationHandled = false;
    private String accountName;

    /**
     * Fetch the auth token for the current google user.
     * Blocks until the provider has answered.
     */
    public String fetchToken() {
        final CountDownLatch latch = new CountDownLatch(1);
        AuthProviderFactory.createProvider().connect(new AuthProvider.AuthCallback() {
            @Override
            public void onError(GoogleClient.ErrorType errorType) {
                // On error the latch is released without setting the fields. fetchToken then
                // returns the token from an earlier call, or null if there was none.
                latch.countDown();
            }

            @Override
            public void onSuccess(AuthProvider.ProfileData profileData) {
                // token receives getToken and accountName receives getEmail from the profile.
                TokenFetcher.this.token = profileData.getToken();
                TokenFetcher.this.accountName = profileData.getEmail();
                latch.countDown();
            }
        });

        try {
            latch.await();
        } catch (Throwable t) {
            Log2.logException(t);
        }
        return token;
    }

    public void handleTokenRevoked(ApiRequest request) {
        // Any other error code leaves both the cached token and the handled flag unchanged.
        if (request.getErrorCode() != 5102) {
            return;
        }
        try {
            GoogleAuthUtil.clearToken(App.getApp().getContext(), token);
        } catch (Throwable t) {
            Log2.logException(t);
        }
        revocationHandled = true;
    }

    /**
     * @return Whether a revoked token has been handled
     */
    public boolean isRevocationHandled() {
        return revocationHandled;
    }

    public String getAccountName() {
        return accountName;
    }
}
