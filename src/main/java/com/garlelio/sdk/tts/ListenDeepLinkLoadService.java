/*
 * Loads an item by URL on a background worker held under a wake lock and passes it to the text to
 * speech player, or plays the item already loaded when no URL is given. start queues the work, and
 * onHandleIntent runs it.
 */
package com.garlelio.sdk.tts;

import android.content.Context;
import android.content.Intent;

import com.garlelio.app.App;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.api.action.UiTrigger;
import com.garlelio.sdk.db.task.ItemFetcher;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.util.wakelock.WakeLockHold;
import com.garlelio.util.android.service.WakeLockIntentService;

public class ListenDeepLinkLoadService extends WakeLockIntentService {

    /**
     * One static hold is shared, so the lock that enqueue takes is the same one that the service
     * constructor passes to its superclass.
     */
    private static final WakeLockHold wakeLock = WakeLockHold.create("ListenDeepLinkLoadService", 0, 3, null);

    public ListenDeepLinkLoadService() {
        super(wakeLock);
    }

    public static void start(Context context, String itemId, UiContext uiContext) {
        enqueue(wakeLock, context, new Intent(context, ListenDeepLinkLoadService.class)
                .putExtra("itemId", itemId)
                .putExtra("uiContext", uiContext));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String uri = intent.getStringExtra("itemId");

        App app = App.from(this);
        TtsPlayer player = app.getTextToSpeech().buildView(null, UiTrigger.LISTEN_DEEP_LINK);

        if (uri == null) {
            // Play the current loaded article directly
            player.play();
        } else {
            // Blocks the worker thread until the fetch finishes; when it yields null, nothing is
            // spoken.
            Item2 item = ItemFetcher.loadByUrl(uri, null).awaitItem();
            if (item != null) {
                player.speak(item.getUrl());
            }
        }
    }
}
