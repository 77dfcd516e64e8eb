package com.garlelio.app.profile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.owen.AgainPro.R;
import com.garlelio.sdk.api.SocialProfile;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.user.UserSession;
import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.util.android.DensityUtils;
import com.garlelio.util.android.fragment.FragmentLauncher;

public class ProfileLauncher {

	/**
	 * Open the given profile.
	 *
	 * On phones it opens a new ProfileActivity.
	 * On larger screens it opens a ProfileFragment in the given {@link ActivityHost}.
     *
	 * @param from An activity to move from
	 * @param profile The profile to be shown
	 */
	public static void openProfile(ActivityHost from, SocialProfile profile, UiContext uiContext) {
		// Casts from to Context, so every ActivityHost passed here must also be a Context.
		if (DensityUtils.isTablet((Context) from)) {
			FragmentLauncher.show(ProfileFragment.newInstance(profile, uiContext), from);
		} else {
			ProfileActivity.startWithProfile(from, profile, uiContext);
		}
	}


	/**
	 * Open the profile for the given user id.
	 *
	 * On phones it opens a new ProfileActivity.
	 * On larger screens it opens a ProfileFragment in the given {@link ActivityHost}.
     *
	 * @param from An activity to move from
	 * @param id The profile id of the user to be shown
	 */

	public static void openProfileById(ActivityHost from, String id, UiContext uiContext) {
		if (DensityUtils.isTablet((Context) from)) {
			FragmentLauncher.show(ProfileFragment.newInstanceById(id, uiContext), from);
		} else {
			ProfileActivity.startWithProfileId(from, id, uiContext);
		}
	}


    /**
     * Share a link to the current user's profile
     *
     * @param context The context to start the chooser from.
     * @param profileId Added to the link as the "s" query parameter, if not null.
     */
	public static void shareProfile(Context context, String profileId) {
        // The link text is followed by one space, then the URL.
        String shareText = context.getString(R.string.share_profile_link_attached_text) + " ";
        String shareUrl = buildShareUrl(profileId);
        shareText += shareUrl;

        Intent shareIntent = new Intent(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_TEXT, shareText)
                .setData(null)
                .setType("text/plain");

        context.startActivity(Intent.createChooser(shareIntent, null));
	}

    private static String buildShareUrl(String profileId) {
        String account = UserSession.hasRealUsername() ?
                UserSession.getAccountName() :
                UserSession.getEmail();

        Uri.Builder b = new Uri.Builder()
                .scheme("http")
                .authority("getpocket.com")
                .appendEncodedPath("@" + account);

        if (profileId != null) {
            b.appendQueryParameter("s", profileId);
        }

        return b.toString();
    }

    /**
     * Always builds the activity intent by id, whatever the screen size.
     */
    public static Intent createIntent(Context context, String profileId, UiContext uiContext) {
        return ProfileActivity.buildIdIntent(context, profileId, uiContext);
    }
}
