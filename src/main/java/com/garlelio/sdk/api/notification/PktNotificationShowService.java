/*
 * Shows one PktNotification as a system notification from a background job. show parcels the
 * notification into an intent and enqueues it; onHandleWork reads it back, builds it, posts it
 * under one fixed id so a newer one replaces the last, and then tracks it as published. Building
 * sets the text, the time, and click and dismiss intents routed to PktNotificationService, and
 * adds the first action if it is enabled. It loads the avatar as the large icon and, for a post,
 * finds the matching feed item to show its image in a big picture style. All loads run
 * synchronously in onHandleWork.
 */
package com.garlelio.sdk.api.notification;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.owen.AgainPro.R;
import com.garlelio.app.add.v2.AddActivity2;
import com.garlelio.sdk.api.FeedItem;
import com.garlelio.sdk.api.SocialPost;
import com.garlelio.sdk.api.SocialProfile;
import com.garlelio.sdk.api.social.feed.ProfileFeedAction;
import com.garlelio.sdk.debug.Log2;
import com.garlelio.sdk.image.ImageLoader;
import com.garlelio.sdk.notification.NotificationFactory;
import com.garlelio.sdk.offline.cache.OfflineSource;
import com.garlelio.sdk.offline.cache.ProfileImageOptions;
import com.garlelio.sdk.util.paging.PageLoader;
import com.garlelio.util.android.BundleArgs;
import com.garlelio.util.android.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds and shows a PktNotification in the background, loading its images first.
 */
public class PktNotificationShowService extends JobIntentService {

    /**
     * Show notification from a background job
     */
    public static void show(Context context, PktNotification notification) {
        // The job id comes from a resource id, so every enqueue for this service uses the same job
        // id, as JobIntentService requires.
        enqueueWork(context,
                PktNotificationShowService.class,
                R.id.job_show_notification,
                new Intent(context, PktNotificationShowService.class)
                        .putExtra("notification", notification)
        );
    }

    @Override
    protected void onHandleWork(Intent intent) {

        PktNotification notification = BundleArgs.getParcelable(intent, "notification", PktNotification.class);

        NotificationCompat.Builder builder = buildNotification(notification);

        NotificationManagerCompat.from(this)
                .notify(98471038, builder.build());

        // Tracking happens only after notify returns, so a failure while building skips it.
        notification.getHelper().trackPublished(false);
    }

    private NotificationCompat.Builder buildNotification(PktNotification notification) {
        NotificationCompat.Builder builder = NotificationFactory.newBuilder();

        // Uses the time the notification was added, in milliseconds, not the moment it is shown.
        builder.setWhen(notification.getTimeAdded());

        String contentTitle = getResources().getString(R.string.nm_app);
        String text = notification.getText().getText();
        builder.setTicker(text)
                .setContentTitle(contentTitle)
                .setContentText(text);


        // Click + Dismiss
        PendingIntent clickIntent = pendingIntentFor("com.garlelio.action.CLICK_PKT_NOTIFICATION", 1, notification, null);
        // Click, dismiss and action intents use request codes 1, 3 and 2, so their PendingIntents
        // stay distinct even though all of them target the same service.
        PendingIntent dismissIntent = pendingIntentFor("com.garlelio.action.DISMISS_PKT_NOTIFICATION", 3, notification, null);

        builder.setContentIntent(clickIntent)
                .setDeleteIntent(dismissIntent);


        // Action
        List<PktNotification.Action> actions = notification.getActions();
        // Only the first action is offered, even when there are several; a disabled first action
        // adds no button.
        PktNotification.Action singleAction = (actions != null && !actions.isEmpty()) ? actions.get(0) : null;
        if (singleAction != null && singleAction.isEnabled()) {

            // Track which one was clicked
            Bundle extras = new Bundle();
            // Index 0 tells the handling service which action was pressed, matching the first
            // action chosen above.
            extras.putInt("com.garlelio.extra.PKT_NOTIFICATION_ACTION", 0);

            PendingIntent intent = pendingIntentFor(
                    "com.garlelio.action.CLICK_PKT_NOTIFICATION_ACTION", 2, notification, extras);

            builder.addAction(0, singleAction.getText(), intent);
        }

        SocialProfile profile = notification.getProfile();
        if (profile != null) {
            String profileUrl = profile.getAvatarUrl();

            int largeIconHeight = getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height);
            int largeIconWidth = getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width);

            Bitmap bitmap = ImageLoader.newSource(profileUrl, ProfileImageOptions.temp())
                    .resize(largeIconWidth, largeIconHeight)
                    .setCachePolicy(OfflineSource.ALWAYS)
                    .getBitmap();

            builder.setLargeIcon(bitmap);
        }



        SocialPost post = notification.getPost();
        if (post != null) {


            // Loads up to 30 items of the post author's profile feed, looked up by display name,
            // to find the feed item that carries this post.
            PageLoader.PageResult<FeedItem> profileFeedResult = new ProfileFeedAction(post.getProfile().getDisplayName()).loadPage(null, 30);

            FeedItem largeItem = null;
            if (profileFeedResult.isSuccess()) {
                // Items are type-checked before the cast and the first one whose post has the same
                // id is used. A failed page or no match leaves largeItem null, so no big picture
                // is shown.
                for (Object o : profileFeedResult.getItems()) {
                    if (o instanceof FeedItem) {
                        FeedItem feedItem = (FeedItem) o;
                        SocialPost post2 = feedItem.getPost();
                        if (post2 != null && post2.getPostId() == post.getPostId()) {
                            largeItem = feedItem;
                            break;
                        }
                    }
                }
            }


            String url = null;
            if (largeItem != null) {
                // The feed item's own image URL is tried first, then the item's top image; with
                // neither, the notification keeps its plain text style.
                if (largeItem.getImageUrl() != null) {
                    url = largeItem.getImageUrl();
                } else if (largeItem.getItem().hasImage(false)) {
                    url = largeItem.getItem().getTopImage().getSrc();
                }


                if (url != null) {

                    int maxWidth = DensityUtils.dpToPx(500.0F);
                    Bitmap bitmap = ImageLoader.newSource(url, ProfileImageOptions.temp())
                            .fitTo(maxWidth, false)
                            .setCachePolicy(OfflineSource.ALWAYS)
                            .getBitmap();

                    // One retry after a one-second pause; an interrupt during the pause is logged
                    // and the retry still runs. If both loads return null, the big picture style
                    // is applied with a null bitmap.
                    if (bitmap == null) {
                        // Try again
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            Log2.logException(e);
                        }
                        bitmap = ImageLoader.newSource(url, ProfileImageOptions.temp())
                                .fitTo(maxWidth, false)
                                .setCachePolicy(OfflineSource.ALWAYS)
                                .getBitmap();
                    }

                    String summary = notification.getText().getText();
                    // The expanded view uses the notification text as its summary and the feed
                    // item's display title as its heading.
                    String bigTitle = largeItem.getItem().getDisplayTitle();


                    builder.setStyle(new NotificationCompat.BigPictureStyle().setSummaryText(summary).setBigContentTitle(bigTitle).bigPicture(bitmap));


                    // Reads the builder's action list directly; the save action is added only when
                    // no action exists yet, so an enabled notification action takes precedence.
                    if (builder.mActions == null || builder.mActions.isEmpty()) {
                        // No actions yet, so add one for saving the item
                        Bundle extras2 = new Bundle();
                        extras2.putInt("com.garlelio.extra.PKT_NOTIFICATION_ACTION", 0);
                        // Opens the add screen through an ACTION_SEND intent that carries the item
                        // URL and the feed item; request code 4 keeps it apart from the service
                        // intents.
                        PendingIntent pIntent = PendingIntent.getActivity(this, 4,
                                new Intent(Intent.ACTION_SEND)
                                        .setComponent(new ComponentName(this, AddActivity2.class))
                                        .putExtra(Intent.EXTRA_TEXT, largeItem.getItem().getUrl())
                                        .putExtra("feeditem", largeItem),
                                PendingIntent.FLAG_UPDATE_CURRENT);

                        builder.addAction(R.drawable.ic_notification_add, getString(R.string.ac_save_to_pocket), pIntent);
                    }

                }
            }

        }


        return builder;
    }


    /**
     * Helper for creating standard notification click actions that goes to the
     * PktNotificationService of the notification.
     *
     * @param serviceAction standard service action
     * @param notification  notification to track
     * @param extras        extra args, for example different actions
     */
    private PendingIntent pendingIntentFor(String serviceAction, int requestCode, PktNotification notification, Bundle extras) {
        // Wraps the single notification in a list because the service intent always carries a list
        // extra.
        ArrayList<PktNotification> notifications = new ArrayList<>(1);
        notifications.add(notification);

        return pendingServiceIntent(serviceAction, requestCode, notifications, extras);
    }

    private PendingIntent pendingServiceIntent(String serviceAction, int requestCode, List<PktNotification> notifications, Bundle extras) {
        ArrayList<Parcelable> notificationsList = new ArrayList<>(notifications);
        Intent intent = new Intent(this, PktNotificationService.class);
        intent.setAction(serviceAction);
        // Notifications travel as a parcelable list under one extra key; any extra bundle, such as
        // the action index, is merged in afterwards.
        intent.putParcelableArrayListExtra("com.garlelio.extra.PKT_NOTIFICATIONS", notificationsList);

        if (extras != null) {
            intent.putExtras(extras);
        }

        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so the
        // service receives the latest notification's data.
        return PendingIntent.getService(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
