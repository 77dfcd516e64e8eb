/*
 * Builds Attribution objects for four payload kinds (shared items, tweets, extended attributions
 * and social posts), pairing each payload's display fields with an AttributionActions set of
 * AttributionType actions. Shared-item, tweet and social action sets come from fixed resources and
 * constants. Extended sets come from ExtendedAttributionSource entries in the factory's
 * ExtendedAttributionCache, which getDataSource() exposes for editing and createUserListener()
 * ties to the user lifecycle. An extended attribution can be made only when its source is already
 * in that store; otherwise createExtendedAttribution returns null. Each perform() returns the
 * selection state to show after the action runs.
 */
package com.garlelio.sdk.attribution;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.owen.AgainPro.R;
import com.garlelio.app.reader.attribution.AttributionOriginalPostView;
import com.garlelio.app.share.ShareLauncher;
import com.garlelio.sdk.api.AuthorInfo;
import com.garlelio.sdk.api.LinkedText;
import com.garlelio.sdk.api.SocialPost;
import com.garlelio.sdk.api.SocialProfile;
import com.garlelio.sdk.api.SparseCache;
import com.garlelio.sdk.api.action.LikeAction;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.api.sponsor.SpocDisplayInfo;
import com.garlelio.sdk.attribution.twitter.TweetActions;
import com.garlelio.sdk.attribution.twitter.TweetAttribution;
import com.garlelio.sdk.attribution.extended.ExtendedAttribution2;
import com.garlelio.sdk.attribution.extended.ExtendedAttributionAction;
import com.garlelio.sdk.attribution.extended.ExtendedAttributionCache;
import com.garlelio.sdk.attribution.extended.ExtendedAttributionLauncher;
import com.garlelio.sdk.attribution.extended.ExtendedAttributionSource;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.item.SharedItem2;
import com.garlelio.sdk.user.UserLifecycle;
import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.sdk.util.loading.FeedColors;
import com.garlelio.sdk2.view.model.post.PostCountsView;
import com.garlelio.util.android.IntentUtil;
import com.garlelio.util.android.ViewMargins;

import org.apache.commons.lang3.StringUtils;

public class AttributionFactory {

    /**
     * The only state the factory holds: read by createExtendedActions, opened for editing by
     * getDataSource and driven by the user lifecycle listener.
     */
    private final ExtendedAttributionCache attributionStore = new ExtendedAttributionCache();


    /**
     * Nothing is cached, so each call gives a new controller holding this factory, the context and
     * the listener.
     */
    public AttributionController createAttributionView(Context c, AttributionController.AttributionListener listener) {
        return new AttributionController(this, c, listener);
    }

    /**
     * Exposes edit() on the same store that createExtendedActions reads by type id.
     */
    public SparseCache<ExtendedAttributionSource>.Editor getDataSource() {
        return attributionStore.edit();
    }

    /**
     * The share id keys the attribution. The friend must be non-null, since its name, username and
     * avatar are read without a check.
     */
    public Attribution<SharedItem2> createItemAttribution(Context c, final SharedItem2 item) {
        final AuthorInfo author = item.getFriend();
        Spannable comment = Spannable.Factory.getInstance().newSpannable(item.getComment());
        Spannable quote = Spannable.Factory.getInstance().newSpannable(item.getQuote());

        return new Attribution.Builder<SharedItem2>(createItemActions(c), item.getShareId(), item)
            .setTitle(author.getName())
            .setSubtitle(author.getUsername())
            .setIconUrl(author.getAvatarUrl())
            .setSubtitle(comment)
            .setDescription(quote)
            .setTimestampSeconds(item.getTimeShared())
            .build();
    }

    /**
     * Type -2 with no icons and no default action; the email reply is the only action.
     */
    private AttributionActions createItemActions(Context c) {
        AttributionActions.Builder actions = new AttributionActions.Builder(-2);

        // Reply with email (only shown if the friend has an email address)
        actions.addAction(new AttributionType<Attribution<SharedItem2>>(c,
                R.string.ac_reply_with_email, R.drawable.tweetatt_reply_icon, "Reply with email") {

                @Override
                public boolean perform(Context c, boolean currentState, Item2 item, Attribution<SharedItem2> attribution, UiContext i) {
                    // The payload holds the friend and share details, while the Item2 supplies
                    // only the subject title and the link.
                    final SharedItem2 sharedItem = attribution.getPayload();
                    final AuthorInfo author = sharedItem.getFriend();
                    Intent it = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                            "mailto", author.getEmail(), null));
                    it.putExtra(Intent.EXTRA_SUBJECT, "Re: " + item.getTitle());
                    // HTML body: a separator, a header line from string resources with the share
                    // date and a mailto link to the friend, the item link, then the comment and
                    // the quote only when non-empty, each HTML-encoded.
                    StringBuffer text = new StringBuffer("<br/><br/>---<br/><br/>");
                    text.append(c.getString(R.string.tx_stf_email_template_on_date));
                    // Shared time is in seconds. Multiplying by 1000L gives the milliseconds
                    // DateUtils expects, e.g. 1,500,000,000 s becomes 1,500,000,000,000 ms, shown
                    // with an abbreviated month and the year.
                    text.append("&nbsp;" + DateUtils.formatDateTime(c, sharedItem.getTimeShared() * 1000L, DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_YEAR) + ", ");
                    text.append("<a href=\"mailto:" + author.getEmail() + "\">" + TextUtils.htmlEncode(String.valueOf(author.getName())) + "</a>&nbsp;" + c.getString(R.string.tx_stf_email_template_sent_via_pocket) + ": <br/><br/>");
                    text.append("<a href=\"" + item.getUrl() + "\">" + item.getUrl() + "</a><br/><br/>");
                    if (!TextUtils.isEmpty(sharedItem.getComment())) {
                        text.append("<i>" + TextUtils.htmlEncode(String.valueOf(sharedItem.getComment())) + "</i><br/><br/>");
                    }
                    if (!TextUtils.isEmpty(sharedItem.getQuote())) {
                        text.append(c.getString(R.string.tx_stf_email_template_quote) + "&nbsp;<i>\"" + TextUtils.htmlEncode(String.valueOf(sharedItem.getQuote())) + "\"</i><br/>");
                    }

                    // convert the html into styled text
                    it.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text.toString()));

                    // Marks the started activity so that a reset of the task clears it from the
                    // stack.
                    it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

                    // Launch the email app
                    if (IntentUtil.canResolve(c, it)) {
                        c.startActivity(Intent.createChooser(it, c.getText(R.string.ac_reply_with_email)));
                    } else {
                        Toast.makeText(c, R.string.dg_no_email_app_m, Toast.LENGTH_LONG).show();
                    }
                    // Sending mail changes no selection, so the incoming state is returned as is.
                    return currentState;
                }

                @Override
                public boolean isVisible(Context c, Attribution<SharedItem2> attribution, Item2 item) {
                    return attribution.getPayload().getFriend().getEmail() != null;
                }
        });

        return actions.build();
    }

    /**
     * Keyed by the tweet's unique id. The tweet's own icon loader is passed on, and the
     * description is set to null.
     */
    public Attribution<TweetAttribution> createTweetAttribution(Context c, TweetAttribution tweet) {
        return new Attribution.Builder<TweetAttribution>(createTweetActions(c), tweet.getUniqueId(), tweet)
            .setTimestampSeconds(tweet.getTime())
            .setSubtitle("@" + tweet.getScreenName())
            .setIconUrl(tweet.getIconUrl())
            .setSubtitle(tweet.getComment())
            .setDescription(null)
            .setIconLoader(tweet.getIconLoader())
            .build();

    }

    /**
     * Type -1 with Twitter icons on both sides. The default action opens the tweet, and reply,
     * favorite and retweet follow in that order; none of them changes the returned state.
     */
    private AttributionActions createTweetActions(Context c) {
        return new AttributionActions.Builder(-1)
                .setLeftIconRes(R.drawable.tweetatt_twitter_icon)
                .setRightIconRes(R.drawable.ic_attribution_small_twitter)
                .setDefaultAction(new AttributionType<Attribution<TweetAttribution>>(c,
                        R.string.nm_twitter, R.drawable.tweetatt_twitter_icon, "Twitter") {
                    @Override
                    public boolean perform(Context c, boolean currentState, Item2 item, Attribution<TweetAttribution> attribution, UiContext i) {
                        TweetActions.openTweet(c, attribution.getPayload());
                        return currentState;
                    }
                })
                .addAction(new AttributionType<Attribution<TweetAttribution>>(c, R.string.ac_reply, R.drawable.tweetatt_reply_icon, "Reply") {
                    @Override
                    public boolean perform(Context c, boolean currentState, Item2 item, final Attribution<TweetAttribution> attribution, UiContext i) {
                        TweetActions.reply(c, attribution.getPayload());
                        return currentState;
                    }
                })
                .addAction(new AttributionType<Attribution<TweetAttribution>>(c, R.string.lb_tooltip_favorite, R.drawable.tweetatt_favstar_icon, "Favorite") {
                    @Override
                    public boolean perform(Context c, boolean currentState, Item2 item, final Attribution<TweetAttribution> attribution, UiContext uimc) {
                        // Passes the item's resolved URL when an item exists and null otherwise;
                        // retweet below does the same.
                        TweetActions.favorite(c, attribution.getPayload(), item != null ? item.getResolvedUrl() : null);
                        return currentState;
                    }
                })
                .addAction(new AttributionType<Attribution<TweetAttribution>>(c, R.string.mu_retweet, R.drawable.tweetatt_retweet_icon, "Retweet") {
                    @Override
                    public boolean perform(Context c, boolean currentState, Item2 item, final Attribution<TweetAttribution> attribution, UiContext uimc) {
                        TweetActions.retweet(c, attribution.getPayload(), item != null ? item.getResolvedUrl() : null);
                        return currentState;
                    }
                })
                .build();
    }

    /**
     * Returns null when no source is stored for the attribution's type id, so callers must handle
     * a missing attribution.
     */
    public Attribution<ExtendedAttribution2> createExtendedAttribution(Context c, ExtendedAttribution2 extendedAttribution) {
        AttributionActions actions = createExtendedActions(c, extendedAttribution.getTypeId());
        if (actions == null) return null;

        return new Attribution.Builder<ExtendedAttribution2>(actions, extendedAttribution.getId(), extendedAttribution)
                .setTimestampSeconds(extendedAttribution.getTime())
                .setTitle(extendedAttribution.getProfileName())
                .setSubtitle(extendedAttribution.getProfileContact())
                .setIconUrl(extendedAttribution.getProfileImage())
                .setSubtitle(extendedAttribution.getBlurb())
                .setDescription(extendedAttribution.getQuote())
                .build();

    }

    /**
     * @return returns null if can't find attributionSource
     */
    private AttributionActions createExtendedActions(Context c, int type) {
        // Looked up by the attribution's type id; only sources already written into the store are
        // found.
        final ExtendedAttributionSource source = attributionStore.getSource(type);

        // No Source so don't create actions
        if (source == null) return null;

        // The set's type comes from the source rather than a fixed constant. The left icon is the
        // logo action's icons, or none when there is no logo action.
        final AttributionActions.Builder actions = new AttributionActions.Builder(source.getAttributionTypeId())
                .setRightIcon(source.getOvalLogo())
                .setLeftIcon(source.getLogoAction() != null ? source.getLogoAction().getIcons() : null);

        // Default Action
        final ExtendedAttributionAction logoAction = source.getLogoAction();
        if (logoAction != null) {
            // This constructor takes the action's name and icons from the source rather than from
            // resource ids.
            actions.setDefaultAction(new AttributionType<Attribution<ExtendedAttribution2>>(logoAction.getName(c), logoAction.getIcons(), logoAction.getNameOrEmpty(c)) {
                @Override
                public boolean perform(Context c, boolean selected, final Item2 item, final Attribution<ExtendedAttribution2> attribution, UiContext uimc) {
                    ExtendedAttributionLauncher.launch(c, logoAction, item, attribution.getPayload());
                    return selected;
                }

                @Override
                public boolean isVisible(Context c, Attribution<ExtendedAttribution2> attribution, Item2 item) {
                    // Visibility is decided by ExtendedAttributionLauncher.tryLaunch for this
                    // action and payload, the same check used for every action in the loop below.
                    return ExtendedAttributionLauncher.tryLaunch(c, logoAction, attribution.getPayload());
                }
            });
        }

        // Other Actions
        for (final ExtendedAttributionAction action: source.getActions()) {
            actions.addAction(new AttributionType<Attribution<ExtendedAttribution2>>(
                    action.getName(c),
                    action.getIcons(),
                    action.getNameOrEmpty(c)) {
                @Override
                public boolean perform(Context c, boolean selected, final Item2 item, final Attribution<ExtendedAttribution2> attribution, UiContext uimc) {
                    ExtendedAttributionLauncher.launch(c, action, item, attribution.getPayload());
                    return selected;
                }

                @Override
                public boolean isVisible(Context c, Attribution<ExtendedAttribution2> attribution, Item2 item) {
                    return ExtendedAttributionLauncher.tryLaunch(c, action, attribution.getPayload());
                }
            });
        }

        return actions.build();
    }

    /**
     * Delegates with no sponsor info, so no label is set.
     */
    public Attribution<SocialPost> createSocialAttribution(Context c, SocialPost post) {
        return createSocialAttributionWithInfo(c, post, null);
    }

    public Attribution<SocialPost> createSocialAttributionWithInfo(Context c, SocialPost post, SpocDisplayInfo spocInfo) {
        final SocialProfile profile = post.getProfile();
        // Keyed by post id. Title and avatar come from the post's profile, which must be non-null.
        Attribution.Builder<SocialPost> builder = new Attribution.Builder<>(createSocialActions(c), post.getPostId(), post)
                .setTitle(profile.getName())
                .setIconUrl(profile.getAvatarUrl())
                .setSubtitle(post.getComment())
                .setDescription(post.getQuote())
                .setTimestampSeconds(post.getTimeShared());

        LinkedText header = post.getHeader();
        // With a header, the subtitle is set again from the header, rendered through a context
        // link handler, together with the header's icon.
        if (header != null) {
            builder.setSubtitle(header.render(new LinkedText.ContextLinkHandler(c, null)))
                    .setSubtitleIcon(header.getIcon());
        }

        // Display info is optional; when present, its right label becomes the attribution label.
        if (spocInfo != null) {
            builder.setLabel(spocInfo.getRightLabel());
        }

        return builder.build();
    }

    private AttributionActions createSocialActions(Context c) {
        // Type -3 with like and repost actions, plus an extra view factory for counts and the
        // original post.
        AttributionActions.Builder actions = new AttributionActions.Builder(-3);

        // Read once when the set is built; both actions return this copy as their active color.
        final int iconActiveColor = FeedColors.likeColor;

        actions.addAction(new AttributionType<Attribution<SocialPost>>(c, R.string.ac_like, R.drawable.ic_feed_card_like_selector, "like") {
            @Override
            public boolean perform(Context c, boolean currentState, Item2 item, final Attribution<SocialPost> attribution, UiContext i) {
                // LikeAction is built from the current state and sent. The returned state stays
                // unchanged, and isSelected reads the post's liked flag.
                new LikeAction(currentState, attribution.getPayload(), i).send();
                return currentState;
            }

            @Override
            public boolean isSelected(Context c, Attribution<SocialPost> attribution, Item2 item) {
                return attribution.getPayload().isLiked();
            }

            @Override
            public int getColor(Context c) {
                return iconActiveColor;
            }
        });

        actions.addAction(new AttributionType<Attribution<SocialPost>>(c, R.string.ac_repost, R.drawable.ic_feed_card_repost, "repost") {
            @Override
            public boolean perform(Context c, boolean currentState, Item2 item, final Attribution<SocialPost> attribution, UiContext i) {
                // The repost toggles optimistically: a current repost is offered for removal,
                // otherwise the repost screen opens, and the flipped state is the new selection.
                boolean reposted = !currentState;
                ShareLauncher.removeOrRepost(currentState, ActivityHost.from(c), attribution.getPayload(), item, i);
                return reposted;
            }

            @Override
            public boolean isSelected(Context c, Attribution<SocialPost> attribution, Item2 item) {
                return attribution.getPayload().isReposted();
            }

            @Override
            public boolean isVisible(Context c, Attribution<SocialPost> attribution, Item2 item) {
                // Hidden on the current user's own posts.
                return !attribution.getPayload().getProfile().isCurrentUser();
            }

            @Override
            public int getColor(Context c) {
                return iconActiveColor;
            }
        });

        actions.setExtraView(new AttributionViewFactory<Attribution<SocialPost>>() {
            @Override
            public View createView(Context c, ViewGroup parent, Attribution<SocialPost> attribution, Item2 item) {
                final SocialPost post = attribution.getPayload();
                // Shows the counts view only when at least one count is positive: 0 likes and 2
                // reposts shows it, 0 and 0 returns null.
                if (post.getLikeCount() > 0 || post.getRepostCount() > 0) {
                    PostCountsView postCountsView = new PostCountsView(c);
                    postCountsView.setPost(post);

                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // Right-aligned in a RelativeLayout parent, with a top margin of 4 set through
                    // ViewMargins.
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    postCountsView.setLayoutParams(layoutParams);
                    ViewMargins.setMargins(postCountsView, 0, 4, 0, 0);

                    return postCountsView;
                }

                return null;
            }

            @Override
            public View createDetailView(Context c, ViewGroup parent, Attribution<SocialPost> attribution, Item2 item) {
                // Shown only when the post has an original post whose comment or quote is not
                // blank (not only whitespace); otherwise null.
                SocialPost post = attribution.getPayload().getOriginalPost();
                if (post != null) {
                    boolean showComment = !StringUtils.isBlank(post.getComment());
                    boolean showQuote = !StringUtils.isBlank(post.getQuote());

                    if (showComment || showQuote) {
                        AttributionOriginalPostView originalPostView = new AttributionOriginalPostView(c);
                        originalPostView.setLayoutParams(new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                        originalPostView.setPost(post);
                        return originalPostView;
                    }
                }

                return null;
            }
        });

        return actions.build();
    }

    /**
     * Each callback looks up the store's logout listener at call time rather than holding it.
     */
    public UserLifecycle createUserListener() {
        // Forwards user lifecycle events to the attribution store
        return new UserLifecycle() {
            @Override
            public void start() {
                attributionStore.getLogoutListener().start();
            }

            @Override
            public void finish() {
                attributionStore.getLogoutListener().finish();
            }

            @Override
            public void cleanup() {
                attributionStore.getLogoutListener().cleanup();
            }
        };
    }
}
