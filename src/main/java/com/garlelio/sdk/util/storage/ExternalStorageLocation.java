/*
 * Represents the primary external storage: ready only when the medium is mounted and
 * StorageManager reports the permission granted, missing-permission when mounted without it, and
 * unavailable otherwise; its path is the app's external files directory.
 */
package com.garlelio.sdk.util.storage;

import android.content.Context;
import android.os.Environment;

import com.garlelio.app.App;
import com.garlelio.sdk.offline.cache.CacheException;

import java.io.File;

/**
 * The device's primary external storage.
 */
public class ExternalStorageLocation extends StorageVolume {

    // Path of this app's files directory on the primary external storage.
    public static final String externalPath = Environment.getExternalStorageDirectory().toString()
            + "/Android/data/" + App.getApp().getPackageName() + "/files";

    protected ExternalStorageLocation(Context context) {
        super(context, StorageType.EXTERNAL);
    }

    @Override
    public StorageManager.PermissionState getPermission() {
        return StorageManager.checkPermission(this);
    }

    @Override
    public AvailabilityState getState() {
        // Only the plain mounted state counts; a read-only mount falls through to unavailable.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (getPermission() == StorageManager.PermissionState.GRANTED) {
                return AvailabilityState.READY;
            } else {
                return AvailabilityState.MISSING_PERMISSION;
            }
        }
        return AvailabilityState.UNAVAILABLE;
    }

    @Override
    public String getPath() throws CacheException {
        // getExternalFilesDir returns null when shared storage is not available, which surfaces as
        // a CacheException.
        File f = getContext().getExternalFilesDir(null);
        if (f == null) throw new CacheException("");
        return f.getAbsolutePath();
    }

    public boolean isEmulated() {
        return Environment.isExternalStorageEmulated();
    }

}
