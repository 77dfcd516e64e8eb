/*
 * Static entry points that route an item or link into one of several share flows: a direct share
 * through ShareActions, a ShareSheetFragment in one of two modes, or an Intent for ShareActivity
 * in friend mode. The item-based methods pull url, title, topic and an offline snapshot URL from
 * the Item2 and hand them to the matching link-based method, so both paths end in the same call.
 * No state is kept between calls; each method works only through the host or context passed in.
 * removeOrRepost either asks for confirmation and sends a RepostAction, or opens the repost
 * screen.
 */
package com.garlelio.app.share;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.owen.AgainPro.R;
import com.garlelio.app.add.IntentItem;
import com.garlelio.sdk.api.SocialPost;
import com.garlelio.sdk.api.action.RepostAction;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.api.action.UiTrigger;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.offline.cache.OfflineItemInfo;
import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.util.android.fragment.FragmentLauncher;

/**
 * Utility class for launching share links
 */
public class ShareLauncher {

    public static void shareItem(ActivityHost activity, Item2 item, String message, UiContext uiContext) {
        // Use the offline snapshot url when one is available
        OfflineItemInfo offlineInfo = item.getOfflineInfo();
        // snapshotUrl stays null when the item has no offline info, and the null is passed on as
        // is.
        String snapshotUrl = offlineInfo != null? offlineInfo.getSnapshotUrl(): null;

        shareLink(activity, item.getUrl(), item.getTitle(), item.getTopic(), snapshotUrl, message, uiContext);
    }

    public static void shareLink(ActivityHost activity, String url, String title,
            String topic, String snapshotUrl, String message, UiContext uiContext) {
        // Shares directly without showing the share sheet; item-based sharing reaches this through
        // shareItem.
        ShareActions.share(activity, url, title, topic, snapshotUrl, message, uiContext);
    }

    public static void shareItemToApp(ActivityHost activity, Item2 item, String message, UiContext uiContext) {
        // Use the offline snapshot url when one is available
        OfflineItemInfo offlineInfo = item.getOfflineInfo();
        String snapshotUrl = offlineInfo != null? offlineInfo.getSnapshotUrl(): null;

        shareLinkToApp(activity, item.getUrl(), item.getTitle(), item.getTopic(), snapshotUrl, message, uiContext);
    }

    /**
     * Opens the share sheet with option type 2.
     */
    public static void shareLinkToApp(ActivityHost activity, String url, String title,
            String topic, String snapshotUrl, String message, UiContext uiContext) {
        // Shows the share sheet in its recommend mode, with the five link fields packed into a
        // single ShareContent.
        ShareSheetFragment.show(activity, ShareSheetFragment.ShareSheetMode.RECOMMEND_TO_POCKET,
                new ShareActions.ShareContent(url, title, topic, snapshotUrl, message), uiContext);
    }

    public static void shareLinkToFriends(ActivityHost activity, String url, String title,
            String topic, String snapshotUrl, String message, UiContext uiContext) {
        ShareSheetFragment.show(activity, ShareSheetFragment.ShareSheetMode.SEND_TO_FRIEND,
                new ShareActions.ShareContent(url, title, topic, snapshotUrl, message), uiContext);
    }

    public static void shareItemToFriends(ActivityHost activity, Item2 item, UiContext uiContext) {
        // Unlike shareItem, this builds ShareContent from the Item2 itself instead of reading the
        // fields and snapshot URL here.
        ShareSheetFragment.show(activity, ShareSheetFragment.ShareSheetMode.SEND_TO_FRIEND, new ShareActions.ShareContent(item, null), uiContext);
    }

    public static void startShareActivity(Context context, Item2 item2) {
        Intent intent = ShareActivity.createIntent(context, ShareSheetFragment.ShareSheetMode.SEND_TO_FRIEND,
                new ShareActions.ShareContent(item2, null), UiContext.from(UiTrigger.EXTERNAL));
        // NEW_TASK is needed because context may not be an Activity, and together with CLEAR_TASK
        // the share screen starts in a fresh task, with no window animation.
        intent.addFlags(
                /* Don't keep in recents */
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NO_ANIMATION
        );
        context.startActivity(intent);
    }

    public static Intent createShareIntent(Context context, IntentItem intentItem) {
        // Only the url and subject from the IntentItem are used; topic, snapshot URL and message
        // are all null.
        Intent intent = ShareActivity.createIntent(context, ShareSheetFragment.ShareSheetMode.SEND_TO_FRIEND,
                new ShareActions.ShareContent(intentItem.getUrl(), intentItem.getSubject(), null, null, null), UiContext.from(UiTrigger.EXTERNAL));
        intent.addFlags(
                /* Don't keep in recents */
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NO_ANIMATION
        );
        // The caller must start the returned intent itself, unlike startShareActivity.
        return intent;
    }

    private static void showRepost(ActivityHost activity, SocialPost post, Item2 item, UiContext uiContext) {
        RepostArgs args = RepostArgs.create(post, item, uiContext);
        // The repost screen opens as a dialog fragment or as a separate activity, depending on the
        // display mode for this host.
        if (RepostFragment.getDisplayMode(activity) == FragmentLauncher.PresentationMode.DIALOG) {
            FragmentLauncher.show(RepostFragment.newInstance(args), activity, null, false);
        } else {
            RepostActivity.start(activity, args);
        }
    }

    /**
     * When canUnrepost is true a confirmation dialog appears, where Cancel only dismisses it;
     * otherwise the repost screen opens, and that is the only path that uses item.
     */
    public static void removeOrRepost(boolean canUnrepost, final ActivityHost activity, final SocialPost post, Item2 item, final UiContext uiContext) {
        if (canUnrepost) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.remove_repost_prompt_t)
                    .setMessage(R.string.remove_repost_prompt_m)
                    .setNegativeButton(R.string.ac_cancel, null)
                    .setPositiveButton(R.string.remove_repost_prompt_b, new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            // Runs only after the user confirms, sending a RepostAction with false
                            // as its first argument.
                            new RepostAction(false, post, uiContext).send();
                        }
                    })
                    .show();
        } else {
            showRepost(activity, post, item, uiContext);
        }
    }
}
