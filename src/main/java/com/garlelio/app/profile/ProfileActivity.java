/*
 * Activity host for the profile screen; it requires login. Callers start it either with a full
 * profile object or with a profile id, each paired with a UI context. On a fresh start, onCreate
 * reads those extras and hands the matching fragment to the host. When the activity is recreated
 * from saved state, it skips this step.
 */
package com.garlelio.app.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garlelio.sdk.api.SocialProfile;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.util.android.BundleArgs;

public class ProfileActivity extends ActivityHost {

	public static void startWithProfile(Context context, SocialProfile profile, UiContext uiContext) {
		context.startActivity(new Intent(context, ProfileActivity.class)
			.putExtra("com.garlelio.extra.profile", profile)
                .putExtra("com.garlelio.extra.uiContext", uiContext));
    }

    public static void startWithProfileId(Context context, String profileId, UiContext uiContext) {
        context.startActivity(buildIdIntent(context, profileId, uiContext));
    }

	/**
	 * Builds the id-based intent without starting it. Its id extra is what onCreate falls back to
	 * when no parcelled profile is present.
	 */
	public static Intent buildIdIntent(Context context, String profileId, UiContext uiContext) {
		return new Intent(context, ProfileActivity.class)
				.putExtra("com.garlelio.extra.profile.id", profileId)
				.putExtra("com.garlelio.extra.uiContext", uiContext);
	}

	@Override
	protected LoginRequirement getLoginRequirement() {
		return LoginRequirement.REQUIRES_LOGIN;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            if (savedInstanceState == null) {
                SocialProfile profile = BundleArgs.getParcelable(getIntent(), "com.garlelio.extra.profile", SocialProfile.class);
                UiContext uiContext = BundleArgs.getParcelable(getIntent(), "com.garlelio.extra.uiContext", UiContext.class);
                // A parcelled profile takes priority; the id extra is used only when it is absent.
                setContentFragment(profile != null
                        ? ProfileFragment.newInstance(profile, uiContext)
                        : ProfileFragment.newInstanceById(getIntent().getStringExtra("com.garlelio.extra.profile.id"), uiContext));
            }
        }

        @Override
        public String getScreenName() {
            return "profile";
    }

}
