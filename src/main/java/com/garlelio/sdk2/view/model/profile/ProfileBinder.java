package com.garlelio.sdk2.view.model.profile;

import android.view.View;

import com.garlelio.sdk.api.SocialProfile;

/**
 * Binds content to a view to represent a {@link SocialProfile}.
 */
public interface ProfileBinder {
    /**
     * Fills the given view with the given profile.
     */
    void bind(View view, SocialProfile profile);
}
