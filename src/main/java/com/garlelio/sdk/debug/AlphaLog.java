/*
 * Verbose logging gated on an internal app mode together with a stored preference.
 */
package com.garlelio.sdk.debug;

import android.util.Log;

import com.garlelio.app.AppMode;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.util.json.JsonComparator;

public class AlphaLog {

    public static boolean isAlphaLoggingEnabled() {
        return AppMode.isInternal() && ApiPreferences.dcfigLgAct.get();
    }

    public static void logVerbose(String id, String m) {
        if(!AlphaLog.isAlphaLoggingEnabled()) {
            return;
        }

        Log.v("PocketAlpha-" + id, m);
    }

    public static void logVerboseFormatted(String id, String m) {
        // The message is formatted as JSON before the enabled check in logVerbose runs, so
        // formatting happens even when logging is off.
        logVerbose(id, JsonComparator.format(m));
    }

}
