/*
 * Lists the notifications held by the app's notification manager in a RecyclerView, showing only
 * those meant for in-app display. The list is capped in width, divided by lines, and reports
 * impressions as it scrolls. Each row shows an avatar and linked summary text ending in a relative
 * time. When the notification has an item, the row also shows its title and domain, plus either a
 * button for the first action or that action's taken text. A row tap opens the destination URL.
 * The action button hands the first action back to the manager.
 */
package com.garlelio.app.notification;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.owen.AgainPro.R;
import com.garlelio.app.App;
import com.garlelio.app.AppMode;
import com.garlelio.app.PocketUrlHandlerActivity;
import com.garlelio.app.ToastUtil;
import com.garlelio.app.list.TileDrawable;
import com.garlelio.app.profile.follow.FollowNavigator;
import com.garlelio.sdk.api.LinkedText;
import com.garlelio.sdk.api.SocialProfile;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.api.feed.MaxWidthCenterDecoration;
import com.garlelio.sdk.api.notification.NotificationImpressions;
import com.garlelio.sdk.api.notification.PktNotification;
import com.garlelio.sdk.api.notification.PktNotificationShowService;
import com.garlelio.sdk.attribution.AttributionUtil;
import com.garlelio.sdk.attribution.view.AvatarView;
import com.garlelio.sdk.offline.cache.ProfileImageOptions;
import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.sdk.util.LinkIntents;
import com.garlelio.sdk.util.loading.FeedColors;
import com.garlelio.sdk.util.view.list.DataListAdapter;
import com.garlelio.sdk.util.view.list.DataListView;
import com.garlelio.util.android.DensityUtils;
import com.garlelio.util.android.FontUtil;
import com.garlelio.util.android.drawable.ColorDivider;
import com.garlelio.util.android.text.PlainStyleSpan;
import com.garlelio.util.android.view.DrawableHolder;
import com.garlelio.util.android.view.ItemDecorationWrapper;
import com.garlelio.util.android.view.ThemedTextView;

import java.util.List;

/**
 * View that lists notifications.
 */
public class PktNotificationsView extends DataListView<PktNotification> {

    public PktNotificationsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PktNotificationsView(Context context) {
        super(context);
    }

    @Override
    protected void configureRecyclerView(RecyclerView rv) {
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        // Rows are no wider than 460dp and are centred when the list is wider.
        rv.addItemDecoration(new MaxWidthCenterDecoration(DensityUtils.dpToPx(460)));
        rv.addItemDecoration(new ItemDecorationWrapper(new ColorDivider(getContext(), R.color.divider, 1)));
        // Impression tracking hangs off scrolling, so it sees rows as they move into view.
        rv.addOnScrollListener(new NotificationImpressions(this));
    }

    @Override
    protected UserMessaging createUserMessaging() {
        return new UserMessaging() {

            @Override
            public CharSequence getTitle(boolean empty) {
                // The same text is returned whether or not the list is empty.
                return getResources().getText(R.string.notifications_error_append);
            }

            @Override
            public void configure(EmptyStateBuilder builder) {
                // The empty state's call-to-action sends the user to find people to follow.
                builder.setTextResIds(R.string.notification_empty_t,
                        R.string.notification_empty_m,
                        R.string.notification_empty_cta,
                        new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FollowNavigator.openFindFollowers(ActivityHost.from(getContext()));
                    }
                });
            }

            @Override
            public void configureError(EmptyStateBuilder builder, String error) {
                // Errors show fixed title and message resources with the standard retry button;
                // the error string passed in is not shown.
                builder.setTitleAndMessageRes(R.string.notifications_error_t,
                        R.string.notifications_error_m).setDefaultRetryButton();
            }


        };
    }

    @Override
    protected DataListAdapter<PktNotification> createDataAdapter() {
        // The adapter reads the manager's shared notification list directly; the filter keeps only
        // notifications whose display locations include INAPP, so any other notification never
        // gets a row.
        DataListAdapter<PktNotification> adapter = new DataListAdapter<>(App.getNotificationManager().getNotificationList(), new NotificationAdapter());
        adapter.setFilter(new DataListAdapter.Filter<PktNotification>() {
            @Override
            public boolean accept(PktNotification notification) {
                return notification.getDisplayLocs().contains(PktNotification.DisplayLoc.INAPP);
            }
        });
        return adapter;
    }

    private class NotificationAdapter implements DataListAdapter.ViewModeler<PktNotification> {
        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
            return new NotificationViewHolder(parent);
        }

        @Override
        public void bindViewHolder(RecyclerView.ViewHolder holder, PktNotification data, int position) {
            ((NotificationViewHolder) holder).bind(data, position);
        }

        @Override
        public int getItemViewType(PktNotification data, int position) {
            // Every row uses one layout, so a single constant view type is enough.
            return 1;
        }
    }

    private class NotificationViewHolder extends RecyclerView.ViewHolder {

        /**
         * notification and position are overwritten on each bind; the click listeners and link
         * handler are built once per holder and read these fields at event time, so they always
         * act on the row currently bound.
         */
        private PktNotification notification;
        private int position;

        private final AvatarView avatarView;
        private final ThemedTextView summaryText;
        private final TextView titleView;
        private final TextView domainView;
        private final TextView actionButton;
        private final TextView takenButton;

        public NotificationViewHolder(ViewGroup parent) {
            super(inflateItem(parent));
            avatarView = (AvatarView) itemView.findViewById(R.id.avatar);
            summaryText = (ThemedTextView) itemView.findViewById(R.id.text);
            summaryText.enableLinkMovement();
            titleView = (TextView) itemView.findViewById(R.id.item_title);
            domainView = (TextView) itemView.findViewById(R.id.item_domain);
            actionButton = (TextView) itemView.findViewById(R.id.button);
            takenButton = (TextView) itemView.findViewById(R.id.button_taken);
            // The inflated row root must implement ForegroundHost, or this cast throws while the
            // holder is being created.
            TileDrawable.applyTo((DrawableHolder.ForegroundHost) itemView, false);

            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If LinkIntents can resolve an intent for the URL it is launched; otherwise
                    // the URL is opened in the app's own web handler.
                    Intent intent = LinkIntents.intentFor(getContext(), notification.getDestinationUrl(),  UiContext.forNotification(position, notification));
                    if (intent != null) {
                        getContext().startActivity(intent);
                    } else {
                        // just open the web content in the app
                        PocketUrlHandlerActivity.openInApp(ActivityHost.from(v.getContext()), notification.getDestinationUrl(), false);
                    }

                    // The open is tracked after either route is taken.
                    notification.getHelper().trackMainOpened();
                }
            });
            itemView.setFocusable(true);

            // The long press that pushes a row to the system tray exists only in internal mode.
            if (AppMode.isInternal()) {
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        ToastUtil.show("Notification sent to system tray.");
                        PktNotificationShowService.show(v.getContext(), notification);
                        return true;
                    }
                });
            }

            actionButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Index 0 is the same first action that updateButtons shows, so the button
                    // always triggers the action it displays.
                    App.getNotificationManager().handleAction(getContext(), notification, 0, PktNotification.DisplayLoc.INAPP);
                }
            });
        }

        public void bind(PktNotification data, int position) {
            this.notification = data;
            this.position = position;
            SocialProfile profile = data.getProfile();

            // Without a profile the avatar is INVISIBLE rather than GONE, so it keeps its space
            // and the text stays aligned; clear() drops any image left over from a recycled row.
            if (profile != null) {
                avatarView.setVisibility(VISIBLE);
                avatarView.setAvatar(profile.getAvatarUrl(), ProfileImageOptions.forProfile(profile));
            } else {
                avatarView.setVisibility(INVISIBLE);
                avatarView.clear();
            }

            CharSequence text = buildText(data);
            summaryText.setText(text);

            if (data.hasItem()) {
                titleView.setVisibility(VISIBLE);
                titleView.setText(data.getItemTitle());
                domainView.setVisibility(VISIBLE);
                domainView.setText(data.getItemDomain());
            } else {
                // Both item views are hidden together because a recycled holder may still show the
                // previous row's item.
                titleView.setVisibility(GONE);
                domainView.setVisibility(GONE);
            }

            updateButtons(data);
        }

        private void updateButtons(PktNotification data) {
            List<PktNotification.Action> actions = data.getActions();
            // Only the first action counts; any later actions are ignored here.
            PktNotification.Action actionOrNull = actions.isEmpty() ? null : actions.get(0);
            if (actionOrNull == null) {
                // no action exists.
                // hide all.
                actionButton.setVisibility(GONE);
                takenButton.setVisibility(GONE);
            } else if (!actionOrNull.isEnabled() && App.getNotificationManager().isHandled(data, actionOrNull)) {
                // action exists, but not enabled and is taken.
                // show taken text.
                actionButton.setVisibility(GONE);
                takenButton.setVisibility(VISIBLE);
                takenButton.setText(actionOrNull.getTakenText());
            } else if (!actionOrNull.isEnabled()) {
                // action exists, but not enabled and not taken.
                // hide all.
                actionButton.setVisibility(GONE);
                takenButton.setVisibility(GONE);
            } else {
                // action exists and is enabled (regardless of if taken or not).
                // show action button.
                actionButton.setVisibility(VISIBLE);
                actionButton.setText(actionOrNull.getText());
                takenButton.setVisibility(GONE);
            }
        }

        private CharSequence buildText(final PktNotification data) {
            // The body is rendered through a link handler whose UiContext is built on demand from
            // the holder's current position and notification.
            SpannableStringBuilder result = data.getText().render(new LinkedText.ContextLinkHandler(getContext(), new LinkedText.ContextLinkHandler.UiContextProvider() {

                @Override
                public UiContext getUiContext() {
                    return UiContext.forNotification(position, notification);
                }
            }) {
                @Override
                public void styleSpan(final PlainStyleSpan span) {
                    super.styleSpan(span);
                    // After the default styling, every link span is coloured blue.
                    span.setTextColor(FeedColors.BLUE);
                }

                @Override
                public boolean openUrl(final String url) {
                    // The body link open is tracked before the default handler opens the URL, and
                    // the handler's result is passed back unchanged.
                    data.getHelper().trackBodyOpened(url);
                    return super.openUrl(url);
                }
            });

            CharSequence relativeTime = AttributionUtil.getRelativeTime(data.getTimeAdded());
            // A space separates the time from the body; spaceStart is taken after that space, so
            // the span covers only the time. Example: a 10-character body becomes 11 with the
            // space, so spaceStart is 11, and appending "3d" makes spaceEnd 13, styling [11,13).
            result.append(" ");
            int spaceStart = result.length();
            result.append(relativeTime);
            int spaceEnd = result.length();
            PlainStyleSpan span = new PlainStyleSpan().setTypeface(FontUtil.getTypeface(FontUtil.REGULAR)).setTextSize(DensityUtils.dpToPx(11));
            ColorStateList color = ContextCompat.getColorStateList(getContext(), R.color.sel_cell_text_light);
            // The time's colour comes from a state list resolved against the summary view's
            // drawable state, so it can follow that view's states, such as pressed.
            result.setSpan(span.setTextColor(color, ThemedTextViewDrawableState.create(summaryText)), spaceStart, spaceEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            return result;
        }
    }

    /**
     * This is static because the holder calls it inside its super() call, before any instance
     * exists; attach is false so that RecyclerView adds the row itself.
     */
    private static View inflateItem(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.view_inapp_pktnotification, parent, false);
    }

}
