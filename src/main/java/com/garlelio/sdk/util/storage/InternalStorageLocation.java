/*
 * Models the app's private internal storage, always reported as ready with permission granted, at
 * the context's files directory.
 */
package com.garlelio.sdk.util.storage;

import android.content.Context;

public class InternalStorageLocation extends StorageVolume {

    protected InternalStorageLocation(Context context) {
        super(context, StorageType.INTERNAL);
    }

    @Override
    public String getPath() {
        // getFilesDir is resolved on each call rather than cached.
        return getContext().getFilesDir().getAbsolutePath();
    }

    @Override
    public AvailabilityState getState() {
        return AvailabilityState.READY;
    }

    @Override
    public StorageManager.PermissionState getPermission() {
        // The app's internal storage is always accessible without a permission.
        return StorageManager.PermissionState.GRANTED;
    }

}
