package com.garlelio.app.settings.account;

import android.content.Context;

/**
 * Opens the avatar settings.
 */
public final class AvatarSettings {

    private AvatarSettings() {}

    public static void show(Context context) {
        // Opens the same screen as AccountSettings.editPhoto, from any context.
        EditAvatarActivity.start(context);
    }
}
