/*
 * Configures the shared profile list to show one profile's followers or following, picked by the
 * type and profile that newInstance stores in the arguments. The type chooses the endpoint the
 * data source loads, the toolbar title and the tracking name. The type, together with whether the
 * profile is the current user, chooses the empty-state text and button. For the current user, a
 * toolbar action opens the find-followers flow.
 */
package com.garlelio.app.profile.follow;

import android.os.Bundle;
import android.view.View;

import com.owen.AgainPro.R;
import com.garlelio.app.profile.ProfileLauncher;
import com.garlelio.app.profile.list.ProfilesListFragment;
import com.garlelio.app.profile.list.ProfilesListView;
import com.garlelio.sdk.api.ApiEndpoints;
import com.garlelio.sdk.api.SocialProfile;
import com.garlelio.sdk.api.follow.ListResultHandler;
import com.garlelio.sdk.api.follow.ProfileKeyLoader;
import com.garlelio.util.android.BundleArgs;
import com.garlelio.util.android.ViewMargins;
import com.garlelio.util.android.view.ThemedImageView;

import java.util.List;

/**
 * Shows either a list of Followers or Following
 */
public class FollowListFragment extends ProfilesListFragment {

	public static final int TYPE_FOLLOWERS = 1;
	public static final int TYPE_FOLLOWING = 2;

	private static final String ARG_WHO = "arg.who";
	private static final String ARG_TYPE = "arg.type";

	public static FollowListFragment newInstance(SocialProfile user, int type) {
		FollowListFragment f = new FollowListFragment();
		Bundle b = new Bundle();
		b.putParcelable(ARG_WHO, user);
		b.putInt(ARG_TYPE, type);
		f.setArguments(b);
		return f;
	}

	@Override
	protected ProfilesListView.ProfilesListConfig createListConfig() {
		// The current user's own lists get an empty-state button leading to a next step. Another
		// user's lists get a message only, with button 0 and a null listener.
		final boolean isMe = getProfile().isCurrentUser();

		final int emptyButton;
		final int emptyMessage;
		final View.OnClickListener emptyListener;

		switch (getType()) {
			case TYPE_FOLLOWERS:
				if(isMe) {
					emptyMessage = R.string.followers_empty_self_m;
					emptyButton = R.string.followers_empty_self_b;
					emptyListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ProfileLauncher.shareProfile(getContext(), "invite");
						}
					};
				} else {
					emptyMessage = R.string.followers_empty_other_m;
					emptyButton = 0;
					emptyListener = null;
				}
				break;
			case TYPE_FOLLOWING:
				if(isMe) {
					emptyMessage = R.string.following_empty_self_m;
					emptyButton = R.string.following_empty_self_b;
					emptyListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							FollowNavigator.openFindFollowers(getPocketActivity());
						}
					};
				} else {
					emptyMessage = R.string.following_empty_other_m;
					emptyButton = 0;
					emptyListener = null;
				}
				break;
			default:
				// Any type other than 1 or 2 throws here, including the 0 that getType returns
				// when the argument is missing.
				throw new RuntimeException("unknown type " + getType());
		}

		// The analytics title doubles as the tracking name that ProfilesListView passes into each
		// row's UiContext.
		return new ProfilesListView.ProfilesListConfig(emptyMessage, emptyButton, emptyListener, getFragmentTitle());
	}

	@Override
	protected ListResultHandler createDataSource() {
		final String url;
		switch (getType()) {
			case TYPE_FOLLOWERS:
				url = ApiEndpoints.ApiUrls.followersUrl;
				break;
			case TYPE_FOLLOWING:
				url = ApiEndpoints.ApiUrls.followingUrl;
				break;
			default:
				throw new RuntimeException("unknown type "+getType());
		}
		// Loads profiles keyed by the viewed profile's uid from the endpoint chosen above.
		return new FollowListDataSource(url, getProfile().getUid());
	}

	@Override
	public String getFragmentTitle() {
		// Reads the same key as ARG_TYPE. Unlike the other type switches, it returns null for an
		// unknown type instead of throwing.
		return getArguments().getInt("arg.type", 0) == TYPE_FOLLOWERS ?
				"followers_list" : getArguments().getInt("arg.type", 0) == TYPE_FOLLOWING ?
				"following_list" : null;
	}

	@Override
	protected int getTitleResId() {
		switch (getType()) {
			case TYPE_FOLLOWERS:
				return R.string.profile_followers;
			case TYPE_FOLLOWING:
				return R.string.profile_following;
			default:
				throw new RuntimeException("unknown type "+getType());
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Only the current user's own lists get the add-followers action.
		if (getProfile().isCurrentUser()) {
			ThemedImageView add = getActionButton();
			add.setImageResource(R.drawable.toolbar_follow);
			ViewMargins.setContentDescription(add, getAppString(R.string.lb_tooltip_add_followers));
			add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FollowNavigator.openFindFollowers(getPocketActivity());
				}
			});
			add.setVisibility(View.VISIBLE);
		}
	}

	private SocialProfile getProfile() {
		return BundleArgs.getParcelable(getArguments(), ARG_WHO, SocialProfile.class);
	}

	private int getType() {
		return getArguments().getInt(ARG_TYPE, 0);
	}

	/**
	 * Both lists pass the uids of follows and unfollows to updateFollowing, so a row keeps the
	 * state its button was set to.
	 */
	private static class FollowListDataSource extends ListResultHandler {
		private final boolean following;

		public FollowListDataSource(String url, String key) {
			super(new ProfileKeyLoader(url, key));
			// The list kind is recovered by comparing the url, since only the url is passed in.
			// Any url other than followingUrl counts as not following.
			this.following = url.equals(ApiEndpoints.ApiUrls.followingUrl);
		}

		@Override protected void onFollowed(List<String> items) {
			// A follow passes true and an unfollow passes false.
			updateFollowing(items, true);
		}

		@Override protected void onUnfollowed(List<String> items) {
			updateFollowing(items, false);
		}

		/**
		 * Notifies a change only for the following list and only when isNew is true. The followers
		 * list ignores this callback.
		 */
		@Override protected void onFollowAll(String item, boolean isNew) {
			if(following && isNew) {
				notifyChanged();
			}
		}

	}

}
