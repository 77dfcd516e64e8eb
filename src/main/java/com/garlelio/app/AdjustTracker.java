package com.garlelio.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustReferrerReceiver;
import com.garlelio.sdk.debug.Log2;

public class AdjustTracker extends AppModuleAdapter {

    private AppMode adjustEnvironment;

    @Override
    public void onAppCreate(AppContext context, Context appContext) {
        super.onAppCreate(context, appContext);

        // The app mode is kept here because onAppStart and reportError use it to pick the
        // environment and decide whether to rethrow.
        adjustEnvironment = context.getAppMode();
    }

    @Override
    public void onAppStart(AppContext context, Context appContext) {
        try {
            // Environment can be either sandbox or production, where production is the
            // live environment and sandbox is for testing puposes.
            // We decide what to use based on the build
            String environment = adjustEnvironment == AppMode.DEV || adjustEnvironment == AppMode.TEAM_BETA
                    ? AdjustConfig.ENVIRONMENT_SANDBOX
                    : AdjustConfig.ENVIRONMENT_PRODUCTION;

            // The final argument turns on Adjust's own event-buffering option.
            Adjust.onCreate(new AdjustConfig(
                    appContext, "YOUR_ADJUST_APP_TOKEN", environment, true
            ));

            // Forward activity resume and pause events to Adjust
            registerLifecycle(App.from(appContext));
        } catch (Exception e) {
            reportError(e);
        }
    }

    /**
     * Passes install-referrer broadcasts to Adjust, which reports errors the same way as other
     * Adjust calls.
     */
    public void onReferrer(Context context, Intent intent) {
        try {
            new AdjustReferrerReceiver().onReceive(context, intent);
        } catch (Exception e) {
            reportError(e);
        }
    }

    private void registerLifecycle(App app) {
        // Adjust needs resume and pause for each activity; the other callbacks do nothing on
        // purpose.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Do nothing
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Do nothing
            }

            @Override
            public void onActivityResumed(Activity activity) {
                try {
                    Adjust.onResume();
                } catch (Exception e) {
                    reportError(e);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                try {
                    Adjust.onPause();
                } catch (Exception e) {
                    reportError(e);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Do nothing
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                // Do nothing
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Do nothing
            }
        });
    }

    /**
     * In production an error is only logged. In dev, team beta and public beta it is rethrown, so
     * failures show up in testing, including inside lifecycle callbacks.
     */
    private void reportError(Exception e) {
        Log2.logException(e);

        // If we're running in public beta, team beta, or dev, re-throw so the error is seen
        if (adjustEnvironment == AppMode.DEV || adjustEnvironment == AppMode.TEAM_BETA || adjustEnvironment == AppMode.PUBLIC_BETA) {
            throw new RuntimeException(e);
        }
    }

}
