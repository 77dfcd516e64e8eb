package com.garlelio.app.gsf.session;

import com.garlelio.app.gsf.GsfPrefs;

/**
 * The user's progress through the social features of the getting-started flow, such as whether
 * the prompt after the first public post has been shown.
 */
public class SessionManager {

    /**
     * Created on first use of the class, and reads the stored flag at once.
     */
    private static final SessionManager instance = new SessionManager();

    /**
     * Cached copy of the stored flag. Call refresh after anything else writes the key.
     */
    private boolean firstPostPromptShown;

    public static SessionManager getInstance() {
        return instance;
    }

    private SessionManager() {
        refresh();
    }

    /** Reads the stored progress again, for example after the user found people to follow. */
    public void refresh() {
        firstPostPromptShown = GsfPrefs.get().getBoolean("first_post_prompt_shown", false);
    }

    public boolean shouldShowFirstPostPrompt() {
        return !firstPostPromptShown;
    }

    public void setFirstPostPromptShown() {
        firstPostPromptShown = true;
        GsfPrefs.get().edit().putBoolean("first_post_prompt_shown", true).apply();
    }
}
