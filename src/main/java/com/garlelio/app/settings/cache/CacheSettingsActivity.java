/*
 * Opens the cache settings screen as a full activity that needs a logged-in user and holds a
 * single CacheSettingsFragment.
 */
package com.garlelio.app.settings.cache;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garlelio.sdk.util.ActivityHost;

/**
 * Activity for managing cache settings.
 */
public class CacheSettingsActivity extends ActivityHost {

    /**
     * Callers can use start directly, or use newStartIntent when they must launch the intent
     * themselves.
     */
    public static void start(Context context) {
        context.startActivity(newStartIntent(context));
    }

    public static Intent newStartIntent(Context context) {
        return new Intent(context, CacheSettingsActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment is added only on a fresh start, because on recreation the framework
        // restores it from the saved state.
        if (savedInstanceState == null) {
            setContentFragment(CacheSettingsFragment.newInstance());
        }
    }

    @Override
    protected LoginRequirement getLoginRequirement() {
        return LoginRequirement.REQUIRES_LOGIN;
    }

    @Override
    public String getScreenName() {
        return "cache_settings";
    }
}
