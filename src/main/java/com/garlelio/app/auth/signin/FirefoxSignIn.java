/*
 * Signs a user in through an embedded login view followed by a token request. doSignIn shows the
 * view, building it and adding it to the container on first use and reusing it afterwards. When
 * the view reports a result, signInWithToken turns the returned code and state into a
 * SignInRequest for an existing user. Two things keep one attempt at a time: the signInRequest
 * field while the network call runs, and the view's expanded state while the user is in it. The
 * listener gets onFlowBegin when the view opens and onStarted only once the token request starts.
 */
package com.garlelio.app.auth.signin;

import android.view.ViewGroup;
import android.widget.Toast;

import com.owen.AgainPro.R;
import com.garlelio.app.App;
import com.garlelio.app.auth.login.FirefoxLoginFlow;
import com.garlelio.sdk.analytics.events.SignInAnalytics;
import com.garlelio.sdk.api.request.LoginTask;
import com.garlelio.sdk.api.request.ApiTask;
import com.garlelio.sdk.api.request.SignInRequest;
import com.garlelio.sdk.util.ActivityHost;

import java.util.Map;

/**
 * Signs in through a Firefox account login view.
 */

public class FirefoxSignIn extends SignInFlow {

    private FirefoxLoginFlow firefoxLogin;
    private SignInRequest signInRequest;
    private ViewGroup container;
    private final ActivityHost activity;

    public FirefoxSignIn(ActivityHost activity, ViewGroup container, FlowListener listener, String sourceName) {
        super(activity, listener, sourceName);
        this.activity = activity;
        this.container = container;
    }

    @Override
    protected void doSignIn(final LoginTask.SignInMode userType, final FlowListener listener) {
        // The call is ignored while a token request is pending or the login view is open, so
        // repeated calls stack neither views nor requests.
        if (signInRequest != null || (firefoxLogin != null && firefoxLogin.isExpanded())) {
            return;
        }
        // When offline, the flow stops before onFlowBegin, so the listener hears nothing and only
        // the toast appears.
        if (!App.isOnline()) {
            Toast.makeText(getContext(), R.string.login_firefox_no_connection, Toast.LENGTH_LONG)
                    .show();
            return;
        }
        listener.onFlowBegin(this);
        // The view is created and attached only once; later calls just show it again. Its
        // callbacks keep the listener passed on this first call.
        if (firefoxLogin == null) {
            firefoxLogin = new FirefoxLoginFlow(getContext(), new FirefoxLoginFlow.FirefoxLoginListener() {
                @Override
                public void onLoginResult(Map<String, String> result) {
                    // The view is hidden first, then the code and state from the result map are
                    // exchanged. A missing key is passed on as null.
                    firefoxLogin.hide();
                    signInWithToken("YOUR_FIREFOX_CLIENT_ID", result.get("code"), result.get("state"), listener);
                    SignInAnalytics.FIREFOX_LOGIN_SUCCESS.send();
                }

                @Override
                public void onCancel() {
                    // Cancel and load errors only hide the view and send analytics; neither calls
                    // onFlowEnd.
                    firefoxLogin.hide();
                    SignInAnalytics.AUTH_DENIED_FIREFOX_LOGIN.send();
                }

                @Override
                public void onLoadError() {
                    Toast.makeText(getContext(), R.string.login_firefox_no_connection, Toast.LENGTH_LONG)
                            .show();
                    firefoxLogin.hide();
                    SignInAnalytics.AUTH_DENIED_FIREFOX_LOGIN.send();
                }
            });
            container.addView(firefoxLogin);
        }
        firefoxLogin.show();
    }


    private void signInWithToken(String clientId, String code, String state,
                                 final FlowListener listener) {
        // A second result that arrives while a request is pending is dropped.
        if (signInRequest != null) {
            return;
        }
        signInRequest = new SignInRequest(LoginTask.SignInMode.EXISTING_USER, clientId, code, state, 1, new ApiTask.TaskCallback() {
            @Override
            public void onComplete(ApiTask task, boolean success) {
                listener.onFlowEnd(FirefoxSignIn.this, (LoginTask)task, success);
                // The field is cleared after onFlowEnd, so another sign in can start once this one
                // has been reported.
                signInRequest = null;
            }
        });
        listener.onStarted();
        signInRequest.setSource(getSourceName());
        signInRequest.execute();
    }

    /**
     * @return true if canceled.
     */
    public boolean cancelFirefoxLogin() {
        // Returns true only when an open view was hidden, and false when no view exists or it is
        // not expanded.
        if (firefoxLogin != null && firefoxLogin.isExpanded()) {
            firefoxLogin.hide();
            return true;
        }
        return false;
    }
}
