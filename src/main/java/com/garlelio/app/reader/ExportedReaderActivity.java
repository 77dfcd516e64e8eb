/*
 * Opens the reader for an item named by URL or by item id in the intent, after checking that a
 * user is logged in and a UiContext is present. The URL wins when both extras are set, and it is
 * only checked for being non-blank and parseable before ItemFetcher looks it up. Each failed check
 * or lookup logs one error line and closes the activity without showing anything; on success it
 * starts the reader and finishes.
 */
package com.garlelio.app.reader;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.db.task.ItemFetcher;
import com.garlelio.sdk.user.UserSession;
import com.garlelio.sdk.util.ActivityHost;

import org.jsoup.helper.StringUtil;

public class ExportedReaderActivity extends ActivityHost {

    @Override
    protected LoginRequirement getLoginRequirement() {
        return LoginRequirement.REQUIRES_LOGIN;
    }

    @Override protected boolean usesActionBar() {
        return false;
    }

    @Override
    public String getScreenName() {
        return null;
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        return new ColorDrawable(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null UiContext ends the activity before any lookup runs.
        final UiContext uiContext = getUiContext();
        String url = getIntent().getStringExtra("com.garlelio.reader.external.extra.url");
        String itemId = getIntent().getStringExtra("com.garlelio.reader.external.extra.itemId");
        // Login is checked first, so a logged-out session fails even when the extras are valid.
        if (!UserSession.isLoggedIn()) {
            failAndFinish();
        } else if (uiContext == null) {
            failAndFinish();
        } else if (url != null) {
            if (!isValidUrl(url)) {
                failAndFinish();
            } else {
                ItemFetcher.loadByUrl(url,new ItemFetcher.ItemCallback() {
                    @Override
                    public void onItemLoaded(Item2 item) {
                        // Finishing right after starting the reader keeps this transparent
                        // activity from staying behind it.
                        if (item != null) {
                            InternalReaderActivity.open(ExportedReaderActivity.this, item, uiContext);
                            finish();
                        } else {
                            failAndFinish();
                        }
                    }
                });
            }
        } else if (itemId != null) {
            // Reached only when no URL extra is given; the item id is looked up in the same way as
            // the URL and has the same success and failure handling.
            ItemFetcher.loadById(itemId, new ItemFetcher.ItemCallback() {
                @Override
                public void onItemLoaded(Item2 item) {
                    if (item != null) {
                        InternalReaderActivity.open(ExportedReaderActivity.this, item, uiContext);
                        finish();
                    } else {
                        failAndFinish();
                    }
                }
            });
        } else {
            failAndFinish();
        }
    }

    private boolean isValidUrl(String url) {
        // A blank string fails at once. Otherwise the result depends only on Uri.parse returning
        // non-null without throwing, and any Throwable counts as invalid.
        if (StringUtil.isBlank(url)) {
            return false;
        } else {
            try {
                if (Uri.parse(url) == null) {
                    return false;
                } else {
                    return true;
                }
            } catch (Throwable t) {
                return false;
            }
        }
    }

    private void failAndFinish() {
        // Logged at error level under the tag "Reader"; no result is set, so the caller gets
        // nothing back but this log line.
        Log.e("Reader", "Could not open in Reader. Check documentation for correct implementation.");
        finish();
    }
}
