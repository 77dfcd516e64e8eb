/*
 * Hosts the social feed screen. It inflates one of two layouts depending on the hosting activity
 * and finds the RecommendFeedView. On a fresh start with no saved state, it may show a
 * find-followers walkthrough dialog and then adds at most one intro card as a list header. Which
 * card appears depends on stored preferences and the signed-in profile's follow count. onStop
 * reports the feed as viewed and switches social off, and onDestroyView releases the feed view and
 * clears the reference.
 */
package com.garlelio.app.feed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.owen.AgainPro.R;
import com.garlelio.app.App;
import com.garlelio.app.BottomNavActivity;
import com.garlelio.app.gsf.walkthrough.WalkthroughManager;
import com.garlelio.app.profile.follow.FollowNavigator;
import com.garlelio.sdk.analytics.events.FeedEvents;
import com.garlelio.sdk.api.SocialProfile;
import com.garlelio.sdk.api.action.OpenedFeedAction;
import com.garlelio.sdk.api.social.SocialFeedManager;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.user.UserSession;
import com.garlelio.sdk.util.BaseFragment;
import com.garlelio.sdk.util.view.list.FeedIntroCard;
import com.garlelio.sdk.util.view.list.ItemListAdapter;

public class FeedFragment extends BaseFragment {

    private RecommendFeedView feedView;
    /** Set when the fragment is first shown (no saved state), so maybeShowWalkthrough runs then. */
    private boolean introPending;
    /**
     * Set once showIntroCard gets past its guard, so the intro card is added at most once per
     * fragment instance.
     */
    private boolean introShown;

    public static FeedFragment newInstance() {
        return new FeedFragment();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The hosting activity must be a BottomNavActivity. Its layout flag picks between the
        // toolbar layout and the plain feed layout, and onActivityCreated repeats the same test
        // when looking up views.
        return inflater.inflate(usesBottomNav() ? R.layout.frag_feed : R.layout.view_feed, container, false);
    }

    private boolean usesBottomNav() {
        return ((BottomNavActivity) getActivity()).isNewLayout();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // In the plain layout the list has id dataview. In the bottom-nav layout the list is
        // toolbared_content, so that lookup replaces this one and the toolbar's add-followers
        // button is wired up.
        feedView = (RecommendFeedView)findViewInRoot(R.id.dataview);
        if (usesBottomNav()) {
            feedView = (RecommendFeedView)findViewInRoot(R.id.toolbared_content);
            findViewInRoot(R.id.app_bar_add_followers).setOnClickListener(view -> {
                FollowNavigator.openFindFollowers(getPocketActivity());
            });
        }

        // A non-null bundle means the fragment is being recreated, so the walkthrough and intro
        // card are skipped in that case.
        introPending = savedInstanceState == null;
        maybeShowWalkthrough();
    }

    private void maybeShowWalkthrough() {
        // Returns early when the view is gone or the fragment is being removed, because the intro
        // card is added to feedView as a header.
        if (!introPending || feedView == null || isRemoving()) {
            return;
        }

        // The dialog cannot be cancelled, so the user leaves it only through its button, which
        // opens the find-followers walkthrough. The event is tracked each time the dialog is
        // shown.
        if (WalkthroughManager.getInstance().shouldPromptFindFollowers()) {
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.find_followers_walkthrough_prompt_t)
                    .setMessage(R.string.find_followers_walkthrough_prompt_m)
                    .setPositiveButton(R.string.find_followers_walkthrough_prompt_b,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    FollowNavigator.openFindFollowersWalkthrough(getPocketActivity());
                                }
                            }
                    )
                    .setCancelable(false)
                    .show();
            FeedEvents.track("intro", "upgrade");
        }
        // Runs whether or not the dialog was shown, so the manager hears about each fresh display
        // of the feed.
        WalkthroughManager.getInstance().onFeedShown();
        showIntroCard();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Runs on every stop, not only on removal, so backgrounding the app also marks the feed
        // viewed and turns social off.
        SocialFeedManager.onFeedViewed();
        SocialFeedManager.setSocialEnabled(false);

        new OpenedFeedAction(null).send();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Releases the list and drops the reference; maybeShowWalkthrough checks for null
        // afterwards.
        feedView.release();
        feedView = null;
    }

    private void showIntroCard() {
        // introShown is set before any card work, so a second call returns at once even if no card
        // ended up being added.
        if (isRemoving() || introShown) {
            return;
        } else {
            introShown = true;
        }

        // Two persisted flags pick at most one card. The feed intro appears while it has never
        // been dismissed; otherwise the social-actions intro appears while its flag is still set.
        if (!ApiPreferences.dismissedFeedIntro.get()) {
            FeedIntroCard card = new FeedIntroCard(getContext());
            final ItemListAdapter.ViewItem handle = feedView.addHeader(card);

            SocialProfile profile = UserSession.getProfile();
            // A profile that already follows someone gets a welcome card with only a dismiss
            // action. A missing profile or zero follows gets the follow card with a button.
            // Example: a follow count of 3 gives the welcome card, 0 gives the follow card.
            if (profile != null && profile.getFollowCount() != 0) {
                card.setTitle(R.string.feed_intro_card_welcome_t)
                        .setMessage(R.string.feed_intro_card_welcome_m)
                        .setListener(new FeedIntroCard.ListenerAdapter() {
                            @Override
                            public void onDismiss() {
                                handle.remove();
                                ApiPreferences.dismissedFeedIntro.set(true);
                                FeedEvents.trackIntroDismissed();
                            }
                        });
            } else {
                card.setTitle(R.string.feed_intro_card_follow_t)
                        .setMessage(R.string.feed_intro_card_follow_m)
                        .setButtonText(R.string.feed_intro_card_follow_b)
                        .setListener(new FeedIntroCard.ListenerAdapter() {
                            @Override
                            public void onDismiss() {
                                handle.remove();
                                ApiPreferences.dismissedFeedIntro.set(true);
                                FeedEvents.trackIntroDismissed();
                            }

                            @Override
                            public void onButtonClick() {
                                // The header removal is posted to the UI handler, so it runs after
                                // this click callback returns instead of while the card is still
                                // dispatching it.
                                App.getUiHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        handle.remove();
                                    }
                                });
                                // Pressing the button counts as dismissing the feed intro for
                                // good, so it is not shown on later visits. Unlike onDismiss, no
                                // dismissal event is tracked here.
                                ApiPreferences.dismissedFeedIntro.set(true);
                                FollowNavigator.openFindFollowers(getPocketActivity());
                            }
                        });
            }
        } else {
            // This card's listeners only remove the header and persist nothing; the flag is
            // cleared below instead.
            if (ApiPreferences.SHOW_SOCIAL_ACTIONS_INTRO.get()) {
                FeedIntroCard card = new FeedIntroCard(getContext());
                final ItemListAdapter.ViewItem handle = feedView.addHeader(card);

                card.setMessage(R.string.social_actions_intro_card_m)
                        .setButtonText(R.string.social_actions_intro_card_b)
                        .setListener(new FeedIntroCard.ListenerAdapter() {
                            @Override
                            public void onDismiss() {
                                handle.remove();
                            }

                            @Override
                            public void onButtonClick() {
                                handle.remove();
                                FollowNavigator.openFindFollowers(getPocketActivity());
                            }
                        });
            }
        }

        // Cleared after every pass through here, whichever branch ran, so the social-actions card
        // appears on at most one feed visit. The viewed event is tracked even when neither card
        // was added.
        ApiPreferences.SHOW_SOCIAL_ACTIONS_INTRO.set(false);
        FeedEvents.trackIntroViewed();
    }

    @Override
    public String getFragmentTitle() {
        return "feed";
    }
}
