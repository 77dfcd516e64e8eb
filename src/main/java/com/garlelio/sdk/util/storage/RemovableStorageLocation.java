/*
 * Models a removable volume given by one directory: the path is fixed at construction, and state
 * is ready only when that directory's volume is mounted and permission is granted.
 */
package com.garlelio.sdk.util.storage;

import android.content.Context;
import android.os.Environment;
import android.support.v4.os.EnvironmentCompat;

import java.io.File;

/**
 * A storage location on a removable volume.
 */
public class RemovableStorageLocation extends StorageVolume {

    private final File directory;
    private final String path;

    protected RemovableStorageLocation(Context context, File directory) {
        super(context, StorageType.REMOVABLE);
        this.directory = directory;
        // Cached once, so getPath returns it whether or not the volume is currently mounted.
        this.path = directory.getAbsolutePath();
    }

    @Override
    public StorageManager.PermissionState getPermission() {
        return StorageManager.checkPermission(this);
    }

    @Override
    public AvailabilityState getState() {
        // The state comes from the volume holding this directory, not from the primary external
        // storage.
        if (Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(directory))) {
            if (getPermission() == StorageManager.PermissionState.GRANTED) {
                return AvailabilityState.READY;
            } else {
                return AvailabilityState.MISSING_PERMISSION;
            }
        }
        return AvailabilityState.UNAVAILABLE;
    }

    @Override
    public String getPath() {
        return path;
    }

}
