package com.garlelio.app.gsf.walkthrough;

import com.garlelio.app.gsf.GsfPrefs;

/**
 * Decides when the feed asks the user to find people to follow: once, the first time the feed is
 * shown.
 */
public class WalkthroughManager {

    private static final WalkthroughManager instance = new WalkthroughManager();

    public static WalkthroughManager getInstance() {
        return instance;
    }

    /**
     * True until onFeedShown stores the flag. GsfSetup.setup clears the flag, so the prompt shows
     * once more after an upgrade.
     */
    public boolean shouldPromptFindFollowers() {
        return !GsfPrefs.get().getBoolean("find_followers_prompted", false);
    }

    public void onFeedShown() {
        GsfPrefs.get().edit().putBoolean("find_followers_prompted", true).apply();
    }
}
