/*
 * An empty started service that does no work and returns START_STICKY, so the system may recreate
 * it after killing it. WakefulListener starts and stops it based on two inputs: whether the app is
 * backgrounded and whether the wake-lock manager is active.
 */
package com.garlelio.sdk.util.wakelock;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.garlelio.app.AppContext;
import com.garlelio.app.AppModuleAdapter;
import com.garlelio.util.android.ContextUtil;

public class WakefulAppService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only ever started or stopped.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    /**
     * A lifecycle listener that is responsible for starting/stopping the background service.
     */
    public static class WakefulListener extends AppModuleAdapter {
        private AppContext app;
        private boolean enabled;
        private boolean backgrounded;
        private boolean serviceRunning;

        @Override
        public void onAppStart(AppContext app, Context context) {
            this.app = app;
            // Syncs once with the current active flag before registering, so a hold taken before
            // app start is not missed.
            onEnabledChanged(app.getWakeLocks().isActive(), context);
            // This replaces any listener already set on the manager, which keeps just one.
            app.getWakeLocks().setListener(enabled -> {
                onEnabledChanged(enabled, context);
            });
        }

        private void onEnabledChanged(boolean enabled, Context context) {
            this.enabled = enabled;
            updateService(context);
        }

        @Override
        public void onForeground(AppContext app, Context context) {
            backgrounded = false;
            updateService(context);
        }

        @Override
        public void onBackground(AppContext app, Context context) {
            backgrounded = true;
            updateService(context);
        }

        private void updateService(Context context) {

            // Once running, the service keeps running while enabled;
            // otherwise it only starts when enabled and backgrounded.
            boolean hasPermissionToRun = serviceRunning ? enabled : enabled && backgrounded;

            Intent intent = new Intent(context, WakefulAppService.class);
            if (hasPermissionToRun) {
                serviceRunning = true;
                // Picks a context to start from: the activity behind the given context, then the
                // tracked current activity, then the given context itself.
                Context serviceContext = ContextUtil.getActivity(context);

                if (serviceContext == null) {
                    serviceContext = app.getActivityTracker().getCurrentActivity();
                }

                if (serviceContext == null) {
                    serviceContext = context;
                }

                // Each call that passes the check starts the service again, which delivers another
                // onStartCommand to a running service.
                serviceContext.startService(intent);

            } else {
                serviceRunning = false;
                // Also called when the service is not running; stopService then just returns
                // false.
                context.stopService(intent);
            }
        }


    }

}
