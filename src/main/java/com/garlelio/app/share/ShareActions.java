package com.garlelio.app.share;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.garlelio.app.App;
import com.garlelio.sdk.api.action.SharedAction;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.util.ActivityHost;

/**
 * Sharing a link to another app through the system's share chooser, and the share targets the
 * app remembers.
 */
public final class ShareActions {

    /** The share target that older versions stored by position, in their order. */
    private static final String[] LEGACY_TARGETS = {"email", "twitter", "facebook", "sms", "other"};

    private ShareActions() {}

    /** Share content given by its parts. */
    public static class ShareContent extends ShareData.Item {
        public ShareContent(String url, String title, String topic, String snapshotUrl, String message) {
            super(url, title, topic, snapshotUrl, message);
        }

        public ShareContent(Item2 item, String quote) {
            super(item, quote);
        }
    }

    /** An item being shared or reposted. */
    public static class ShareItem extends ShareData.Item {
        public ShareItem(Item2 item, String quote) {
            super(item, quote);
        }

        public ShareItem(Bundle bundle) {
            super(bundle);
        }
    }

    public interface ShareListener {
        void onShare(ShareData.Item item);
    }

    public static void share(ActivityHost activity, String url, String title, String topic, String snapshotUrl, String message, UiContext uiContext) {
        StringBuilder text = new StringBuilder();
        // The message, if any, goes above the link with a blank line between them.
        if (!TextUtils.isEmpty(message)) text.append(message).append("\n\n");
        text.append(url);
        // The subject falls back to the url when there is no title.
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title != null ? title : url)
                .putExtra(Intent.EXTRA_TEXT, text.toString());
        activity.startActivity(Intent.createChooser(send, title));
        // Recorded as shared with "system" as the target as soon as the chooser opens. Which app
        // the user picks is not known here.
        new SharedAction(url, "system", uiContext).send();
    }

    /** Older versions kept the last share target as its position in their list. */
    public static void migrateLegacyIndex(int index) {
        // Out-of-range positions are ignored and store nothing. e.g. 1 stores "twitter".
        if (index >= 0 && index < LEGACY_TARGETS.length) migrateLegacyName(LEGACY_TARGETS[index]);
    }

    public static void migrateLegacyName(String name) {
        // apply writes to disk in the background, but a read in this process sees the value at
        // once.
        prefs().edit().putString("last_target", name).apply();
    }

    private static SharedPreferences prefs() {
        // Share targets are kept in their own preferences file, "share_targets".
        return App.getApp().getSharedPreferences("share_targets", Context.MODE_PRIVATE);
    }
}
