package com.garlelio.app.gsf.setup;

import com.garlelio.app.gsf.GsfPrefs;

/**
 * Sets up the getting-started flow after an upgrade: a user who was already logged in has used
 * the app, so is not walked through it again; anyone else starts it fresh.
 */
public class GsfSetup {

    private static final GsfSetup instance = new GsfSetup();

    public static GsfSetup getInstance() {
        return instance;
    }

    /**
     * Overwrites both keys on each call. The walkthrough counts as done only for a logged-in user,
     * and the find-followers prompt is reset so the feed asks again.
     */
    public void setup(boolean userLoggedIn) {
        GsfPrefs.get().edit()
                .putBoolean("walkthrough_done", userLoggedIn)
                .putBoolean("find_followers_prompted", false)
                .apply();
    }
}
