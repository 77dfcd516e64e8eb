package com.garlelio.sdk.api.notification;

import android.content.Intent;
import android.os.PowerManager;

import com.garlelio.app.App;
import com.garlelio.sdk.util.wakelock.WakeLockHold;
import com.garlelio.util.android.service.WakefulIntentService;

/**
 * Passes notification intents, such as clicks and dismissals, on to the app's notification handling.
 */
public class PktNotificationService extends WakefulIntentService {

    public PktNotificationService() {
        // A partial wake lock keeps the CPU running while an intent is handled.
        super(WakeLockHold.create("PktNotificationService", PowerManager.PARTIAL_WAKE_LOCK, 3, null));
    }

    @Override
    protected void processIntent(Intent intent) {
        // Click, dismiss and action intents built by PktNotificationShowService all arrive here.
        App.getNotificationManager().getPresenter().handleIntent(intent);
    }
}
