/*
 * Runs a sign in from string values carried in a Bundle. The static put helpers write fixed keys,
 * setArgs hands the Bundle over, and start reaches doSignIn through SignInFlow. doSignIn reads the
 * keys back and builds one LoginRequest. The request stays in a field until its callback clears
 * it, so a start made while one is pending does nothing. setArgs must be called before start,
 * because doSignIn reads args without a null check.
 */
package com.garlelio.app.auth.signin;

import android.content.Context;
import android.os.Bundle;

import com.garlelio.sdk.api.request.LoginTask;
import com.garlelio.sdk.api.request.ApiTask;
import com.garlelio.sdk.api.request.LoginRequest;

import org.apache.commons.lang3.StringUtils;

public class BundleSignIn extends SignInFlow {

    private Bundle args;
    private LoginRequest loginRequest;

    public BundleSignIn(Context context, FlowListener listener, String sourceName) {
        super(context, listener, sourceName);
    }

    public BundleSignIn setArgs(Bundle args) {
        this.args = args;
        return this;
    }

    @Override
    public void start() {
        super.start();
    }

    @Override
    protected void doSignIn(final LoginTask.SignInMode userType, final FlowListener listener) {
        // A pending request blocks a new one. The field is cleared in the completion callback
        // below, so a later start can try again.
        if (loginRequest != null) {
            return;
        }
        listener.onFlowBegin(this);
        listener.onStarted();

        // Each Bundle value goes through StringUtils.defaultString before use, so a missing key does not reach the
        // request as a bare null from getString.
        String username = StringUtils.defaultString(args.getString("username"));
        String password = StringUtils.defaultString(args.getString("password"));
        String email = StringUtils.defaultString(args.getString("email"));
        String firstname = StringUtils.defaultString(args.getString("firstname"));
        String lastname = StringUtils.defaultString(args.getString("lastname"));

        // The listener gets onFlowEnd before loginRequest is reset. A start called from inside
        // onFlowEnd is therefore ignored by the check above.
        ApiTask.TaskCallback taskCallback = new ApiTask.TaskCallback() {
            @Override
            public void onComplete(ApiTask task, boolean success) {
                listener.onFlowEnd(BundleSignIn.this, (LoginTask) task, success);
                loginRequest = null;
            }
        };
        // The branch reads the userType field set through setUserType. EXISTING_USER sends
        // username and password. Any other value, null included, sends email, password and both
        // names.
        if (this.userType == LoginTask.SignInMode.EXISTING_USER) {
            this.loginRequest = LoginRequest.create(username, password, 1, taskCallback);
        } else {
            this.loginRequest = LoginRequest.create(email, password, firstname, lastname, 1, taskCallback);
        }
        loginRequest.setSource(getSourceName());
        loginRequest.execute();
    }

    /**
     * Each put helper writes one of the keys that doSignIn reads. A key left unset reaches the
     * request as an empty string.
     */
    public static void putUsername(Bundle args, String username) {
        args.putString("username", username);
    }

    public static void putEmail(Bundle args, String email) {
        args.putString("email", email);
    }

    public static void putFirstName(Bundle args, String firstName) {
        args.putString("firstname", firstName);
    }

    public static void putLastName(Bundle args, String lastName) {
        args.putString("lastname", lastName);
    }

    public static void putPassword(Bundle args, String password) {
        args.putString("password", password);
    }

    public static String defaultSignInArgs(Context context) {
        return null;
    }
}
