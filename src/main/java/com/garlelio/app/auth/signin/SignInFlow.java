/*
 * Base for sign in flows. A subclass implements doSignIn, and start hands it the user type and the
 * listener fixed at construction. setUserType must be called before start whenever a subclass
 * reads the mode, because userType is otherwise null.
 */
package com.garlelio.app.auth.signin;

import android.content.Context;

import com.garlelio.sdk.api.request.LoginTask;

/**
 * Abstract class for performing a sign in, either a new user or existing user.
 */
public abstract class SignInFlow {

    /**
     * onFlowBegin comes first, onStarted follows when work begins, and onFlowEnd carries the
     * finished request and its success flag.
     */
    public interface FlowListener {
        void onStarted();
        void onFlowBegin(SignInFlow flow);
        void onFlowEnd(SignInFlow flow, LoginTask request, boolean success);
    }

    private final Context context;
    private final FlowListener listener;
    private final String sourceName;

    /**
     * Protected so subclasses can read it directly; start passes the same value to doSignIn.
     */
    protected LoginTask.SignInMode userType;

    public SignInFlow(Context context, FlowListener listener, String sourceName) {
        this.context = context;
        this.listener = listener;
        this.sourceName = sourceName;
    }

    public void setUserType(LoginTask.SignInMode userType) {
        this.userType = userType;
    }

    public void start() {
        doSignIn(userType, listener);
    }

    protected abstract void doSignIn(LoginTask.SignInMode userType, FlowListener listener);

    protected Context getContext() {
        return context;
    }

    protected String getSourceName() {
        return sourceName;
    }
}
