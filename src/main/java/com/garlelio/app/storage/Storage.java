package com.garlelio.app.storage;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps its files: the private files and cache folders of this install.
 */
public class Storage {

    private final Context context;

    public Storage(Context context) {
        // Keeps the application context when there is one, so a long-lived Storage does not hold
        // on to an activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public File getFilesDir() {
        return context.getFilesDir();
    }

    public File getCacheDir() {
        return context.getCacheDir();
    }
}
