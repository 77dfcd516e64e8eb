/*
 * Gives modules a base with an empty body for each lifecycle callback, so a subclass overrides
 * only the callbacks it uses. ApiSessionManager, for example, overrides create, destroy, configure
 * and getUser.
 */
package com.garlelio.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.garlelio.sdk.user.UserLifecycle;
import com.garlelio.sdk.util.ActivityHost;

public class AppModuleAdapter implements AppModule {

    @Override
    public void onAppCreate(AppContext context, Context appContext) {}

    @Override
    public void onAppStart(AppContext context, Context appContext) {}

    @Override
    public void onAppResume(AppContext context, Context appContext) {}

    @Override
    public void onAppPause(AppContext context, Context appContext) {}

    @Override
    public void onAppStop(AppContext context, Context appContext) {}

    @Override
    public void onAppDestroy(AppContext context, Context appContext) {}

    /**
     * forTest is handed to overriding modules; ApiSessionManager ignores it and restores the saved
     * user.
     */
    @Override
    public void onAppConfigure(AppContext context, Context appContext, boolean forTest) {}

    @Override
    public void onUserChanged(AppContext context, Context appContext) {}

    /**
     * Returns null, meaning the module has no per-user lifecycle. ApiSessionManager overrides it
     * with a lifecycle that shuts its client down and then clears it.
     */
    @Override
    public UserLifecycle getUser(AppContext context, Context appContext) {return null;}

    @Override
    public void onActivityStart(AppContext context, Activity activity) {}

    @Override
    public void onActivityStop(AppContext context, Activity activity) {}

    /** The app came to the foreground: its first activity started. */
    public void onForeground(AppContext context, Context appContext) {}

    /** The app went to the background: its last activity stopped. */
    public void onBackground(AppContext context, Context appContext) {}

    @Override
    public void onActivityResult(ActivityHost activityHost, int requestCode, int resultCode, Intent data) {}

    /**
     * Does nothing by default; subclasses that override it receive the minute counters and the
     * startup flag.
     */
    @Override
    public void onTick(Context context, int minute, int minutePassedSinceActive, boolean startup) {}
}
