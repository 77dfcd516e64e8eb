/*
 * Routes add-overlay actions (opening the list, and sharing or tagging a stored item or an intent
 * link) to the activity currently in front, or to a freshly started activity in a new task when
 * none is tracked. Each public method asks getCurrentActivity for the tracked host and branches on
 * null. The hosted paths tag their request with a UiContext built from the ADD_OVERLAY trigger.
 */
package com.garlelio.app.add;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garlelio.app.App;
import com.garlelio.app.share.ShareLauncher;
import com.garlelio.app.tags.ItemsTaggingActivity;
import com.garlelio.app.tags.TagEditor;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.api.action.UiTrigger;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.sdk.util.LinkIntents;

import java.util.ArrayList;

/**
 * Add Pocket items/links from various places
 */
public class AddLauncher {

    /**
     * Returns null when the tracker has no current activity, which is the case every caller
     * branches on; a tracked activity that is not an ActivityHost would fail this cast.
     */
    private static ActivityHost getCurrentActivity(Context context) {
        return (ActivityHost) App.from(context).getActivityTracker().getCurrentActivity();
    }

    /**
     * Opens Pocket
     */
    public static void openList(Context context) {
        Intent intent = LinkIntents.newIntent(context);
        intent.putExtra("com.garlelio.extra.uiContext", UiContext.from(UiTrigger.ADD_OVERLAY));
        ActivityHost activityHost = getCurrentActivity(context);
        // A tracked host starts the list inside its own task, so no flags are needed.
        if (activityHost != null) {
            activityHost.startActivity(intent);
        } else {
            // Without an activity, context may be a non-activity context, which needs NEW_TASK to
            // start an activity. CLEAR_TASK together with NEW_TASK clears any existing task for
            // the list so it opens as a fresh root, and NO_ANIMATION skips the transition.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NO_ANIMATION
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Share pocket item.
     * If there is currently active activity,
     * shows share to friends dialog inside current task.
     */
    public static void shareItem(Context context, Item2 item) {
        ActivityHost activityHost = getCurrentActivity(context);
        if (activityHost != null) {
            ShareLauncher.shareItemToFriends(activityHost, item, UiContext.from(UiTrigger.ADD_OVERLAY));
        } else
            ShareLauncher.startShareActivity(context, item);
    }

    /**
     * Same branching as shareItem, but for a link from an incoming intent: the hosted path passes
     * only the url and subject and leaves the three other share fields null.
     */
    public static void shareIntentItem(Context context, IntentItem item) {
        ActivityHost activityHost = getCurrentActivity(context);
        if (activityHost != null) {
            ShareLauncher.shareLinkToFriends(activityHost, item.getUrl(), item.getSubject(), null, null, null,
                    UiContext.from(UiTrigger.ADD_OVERLAY));
        } else
            context.startActivity(ShareLauncher.createShareIntent(context, item));
    }

    /**
     * Tag the given item.
     * If there is currently active activity,
     * shows tag dialog inside current task.
     */
    public static void tagItem(Context context, Item2 item) {
        startTagging(context, TagEditor.createArgs(item, UiContext.from(UiTrigger.ADD_OVERLAY)));
    }

    /**
     * An intent link has no stored item, so the editor starts from its url with an empty tag list
     * and null for the second argument.
     */
    public static void tagIntentItem(Context context, IntentItem item) {
        startTagging(context, TagEditor.createArguments(item.getUrl(), null,
                new ArrayList<>(), UiContext.from(UiTrigger.ADD_OVERLAY)));
    }

    /**
     * Shared by both tag methods: shows the tag editor over the current host, or otherwise
     * launches the tagging screen on its own.
     */
    private static void startTagging(Context context, Bundle arguments) {
        ActivityHost activityHost = getCurrentActivity(context);
        if (activityHost != null) {
            TagEditor.show(activityHost, arguments);
        } else {
            Intent intent = ItemsTaggingActivity.createIntent(context, arguments, true);
            // Same as openList's fallback, plus EXCLUDE_FROM_RECENTS so the standalone tagging
            // task stays out of the recent-apps list.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    | Intent.FLAG_ACTIVITY_NO_ANIMATION
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }
}
