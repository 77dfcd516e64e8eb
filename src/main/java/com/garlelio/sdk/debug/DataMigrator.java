/*
 * Copies the app's whole data directory, the parent of its files dir, into a "transplant" folder
 * under external files storage, and can delete that folder again. The three include flags default
 * to false, so cache- and temp-named entries and the offline database file are filtered out. Any
 * failure is rethrown as a RuntimeException.
 */
package com.garlelio.sdk.debug;

import android.content.Context;

import com.garlelio.sdk.offline.cache.CacheManager;

import java.io.File;

public class DataMigrator {

    private final Context context;
    private boolean includeCaches;
    private boolean includeOfflineDb;
    private boolean includeEverything;

    public DataMigrator(Context context) {
        this.context = context;
    }

    private File getTransplantDir() {
        return new File(
                context.getExternalFilesDir(null),
                "transplant"
        );
    }

    public void exportData() {
        try {
            final File dataDir = getDataDir();
            final File offlineDB = new File(CacheManager.getStore().getPath());
            // The commons-io filter is applied to directories as well as files, so an excluded
            // directory is skipped along with its contents.
            org.apache.commons.io.FileUtils.copyDirectory(dataDir, getTransplantDir(), toCopy -> {
                String name = toCopy.getName();
                if (includeEverything) {
                    return true;
                }
                if (!includeCaches) {
                    // Matching ignores case and checks anywhere in the name, for example
                    // "WebViewCache" or "tempUploads".
                    if (org.apache.commons.lang3.StringUtils.containsIgnoreCase(name, "cache") || org.apache.commons.lang3.StringUtils.containsIgnoreCase(name, "temp")) {
                        return false;
                    }
                }
                if (!includeOfflineDb) {
                    // Only the exact offline store file is excluded; related files with other
                    // names are still copied.
                    return !toCopy.equals(offlineDB);
                }
                return true;
            });
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }

    private File getDataDir() {
        return context.getFilesDir().getParentFile();
    }

    public void clearTransplant() {
        try {
            org.apache.commons.io.FileUtils.deleteDirectory(getTransplantDir());
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }
}
