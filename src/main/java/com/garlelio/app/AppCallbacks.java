/*
 * Declares the hooks a component implements to follow the app and its activities through their
 * lifecycle, plus a periodic tick and a way to supply the current user. Most hooks take the
 * AppContext with an Android Context or Activity; onActivityResult gets an ActivityHost instead.
 */
package com.garlelio.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.garlelio.sdk.user.UserLifecycle;
import com.garlelio.sdk.util.ActivityHost;

public interface AppCallbacks {
    void onAppConfigure(AppContext app, Context context, boolean initialConfiguration);

    void onAppCreate(AppContext app, Context context);

    void onUserChanged(AppContext app, Context context);

    void onAppStart(AppContext app, Context context);

    void onAppPause(AppContext app, Context context);

    void onAppResume(AppContext app, Context context);

    void onAppStop(AppContext app, Context context);

    void onAppDestroy(AppContext app, Context context);

    void onTick(Context context, int minuteOfDay, int dayOfWeek, boolean newDay);

    void onActivityResult(ActivityHost activity, int request, int result, Intent data);

    void onActivityStart(AppContext app, Activity activity);

    void onActivityStop(AppContext app, Activity activity);

    UserLifecycle getUser(AppContext app, Context context);
}
