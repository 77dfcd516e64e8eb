package com.garlelio.app.gsf;

import android.content.Context;
import android.content.SharedPreferences;

import com.garlelio.app.App;

/**
 * Where the getting-started flow keeps what the user has already seen.
 */
public final class GsfPrefs {

    private GsfPrefs() {}

    /**
     * One private file, "gsf", holds the setup, session and walkthrough keys alike.
     */
    public static SharedPreferences get() {
        return App.getApp().getSharedPreferences("gsf", Context.MODE_PRIVATE);
    }
}
