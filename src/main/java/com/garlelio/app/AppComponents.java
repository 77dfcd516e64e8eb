package com.garlelio.app;

import com.garlelio.app.callback.ActivityCallback;
import com.garlelio.app.storage.Storage;
import com.garlelio.sdk2.PocketApi;

/**
 * Lets callers reach the core services without depending on the full app context.
 */
public interface AppComponents {

    Storage getStorage();

    PocketApi getApi();

    /**
     * Retrieves the appMode this app is currently configured in
     */
    AppMode getAppMode();

    /** Takes the user to the app's store listing, from the instant reader's share action. */
    ActivityCallback activityCallback();
}
