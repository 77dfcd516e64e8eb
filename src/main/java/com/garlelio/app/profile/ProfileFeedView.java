/*
 * Shows one profile's feed as a list. setProfile builds a FeedListController for a
 * ProfileFeedAction on that uid, plus an adapter whose bind callback depends on whether the
 * profile is the current user's, then installs that adapter. Each item's UiContext is built with
 * the stored profile attached. The empty-state text is chosen from the stored profile and the self
 * flag, so it only describes the user once setProfile has run.
 */
package com.garlelio.app.profile;

import android.content.Context;
import android.util.AttributeSet;

import com.owen.AgainPro.R;
import com.garlelio.sdk.api.FeedItem;
import com.garlelio.sdk.api.SocialProfile;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.api.action.UiTrigger;
import com.garlelio.sdk.api.feed.FeedItemAdapter;
import com.garlelio.sdk.api.feed.FeedItemListView;
import com.garlelio.sdk.api.feed.FeedItemStyles;
import com.garlelio.sdk.api.social.feed.ProfileFeedAction;
import com.garlelio.sdk.api.social.feed.loader.FeedListController;
import com.garlelio.sdk.util.view.list.DataListView;
import com.garlelio.sdk2.view.model.feedItem.card.FeedItemView;

/**
 * A list view displaying a user's social actions
 */
public class ProfileFeedView extends FeedItemListView {

	/**
	 * The last profile accepted by setProfile. It is null until the first call, and while it is
	 * null configure leaves the empty state untouched.
	 */
	private SocialProfile profile;
	/**
	 * Cached from profile.isCurrentUser() when setProfile accepts a profile. It picks both the
	 * bind callback and the empty-state wording.
	 */
	private boolean self;

	public ProfileFeedView(Context context) {
		super(context);
	}

	public ProfileFeedView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProfile(SocialProfile profile) {
		// Only the uid is compared. A newer SocialProfile for the same user, such as one with a
		// changed following flag, returns here, and the stored profile and self flag stay as they
		// were.
		if (this.profile != null && this.profile.getUid().equals(profile.getUid())) {
			return; //No need to update adapter if it's the same user
		}
		this.profile = profile;

		self = profile.isCurrentUser();
		FeedListController c = new FeedListController(new ProfileFeedAction(profile.getUid()));
		FeedItemView.BindCallback callback = self? FeedItemView.BindCallback.PROFILE_SELF : FeedItemView.BindCallback.PROFILE_OTHER;
		// The builder delegates to buildUiContext, so each item's context reads the profile field
		// at the moment the context is created.
		FeedItemAdapter a = new FeedItemAdapter(c, getStyles(), callback, new FeedItemView.UiContextBuilder() {
            @Override
            public UiContext create(UiTrigger uiTrigger, FeedItem feedItem, int index) {
                return buildUiContext(uiTrigger, feedItem, index);
            }
        });
		setDataAdapter(a);
	}

	@Override
	protected UiContext buildUiContext(UiTrigger uiTrigger, FeedItem feedItem, int index) {
	    // Attaches the stored profile field, which is null only before the first setProfile.
	    return UiContext.create(uiTrigger, feedItem, index, profile);
    }

	@Override
	protected FeedItemAdapter createFeedAdapter(FeedItemStyles styles) {
		return null; //We override setProfile so this isn't needed
	}

	@Override
	protected DataListView.UserMessaging createUserMessaging() {
		return new DataListView.UserMessaging() {
			@Override
			public CharSequence getTitle(boolean append) {
				// The same text is returned whatever the append flag is.
				return getResources().getText(R.string.profile_error_append);
			}

            @Override
            public void configure(DataListView.EmptyStateBuilder e) {
                // Your own profile gets a title, message and footnote. Another user's profile gets
                // a message only when not followed; when followed, message id 0 is passed.
                if (profile != null) {
                    if (self) {
                        e.setTitleAndMessageRes(R.string.profile_empty_self_t, R.string.profile_empty_self_m).setFootnoteRes(R.string.profile_empty_self_d);
                    } else {
                        if (!profile.isFollowing()) {
                            e.setTitleAndMessageRes(R.string.profile_empty_other_t, R.string.profile_empty_other_m);
                        } else {
                            e.setTitleAndMessageRes(R.string.profile_empty_other_t, 0);
                        }
                    }
                }
            }

            @Override
            public void configureError(DataListView.EmptyStateBuilder e, String t) {
                // The error string t is ignored, so every failure shows the same text with the
                // default retry button.
                e.setTitleAndMessageRes(R.string.profile_error_t, R.string.profile_error_m).setDefaultRetryButton();
            }
        };
	}


}
