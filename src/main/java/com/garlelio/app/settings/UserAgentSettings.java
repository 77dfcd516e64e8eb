package com.garlelio.app.settings;

import android.content.Context;
import android.os.Build;

/**
 * The user agents pages are fetched with when saving them for offline reading.
 */
public class UserAgentSettings {

    /**
     * Fixed at construction, so later changes to the property are not seen.
     */
    private final String mobile;

    public UserAgentSettings(Context context) {
        // http.agent holds the platform's default agent. The composed string is used only when
        // that property is unset.
        String agent = System.getProperty("http.agent");
        mobile = agent != null ? agent : "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ") Mobile";
    }

    public String getMobileUserAgent() {
        return mobile;
    }

    /** A desktop browser's agent, for pages whose mobile version lacks the article. */
    public String getDesktopUserAgent() {
        return "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/70.0 Safari/537.36";
    }
}
