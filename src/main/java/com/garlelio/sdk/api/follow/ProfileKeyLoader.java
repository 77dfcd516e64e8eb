/*
 * Pages social profiles for one profile key, sending it as profile_key to the URL given at
 * construction, with request version 2.
 */
package com.garlelio.sdk.api.follow;

import com.garlelio.sdk.api.ApiRequest;

/**
 * Loads SocialProfiles for a given profile key
 */
public class ProfileKeyLoader extends SocialProfileLoader {

    private final String profileKey;

    public ProfileKeyLoader(String url, String profileKey) {
        super(url, 2);
        this.profileKey = profileKey;
    }

    @Override
    protected void configureRequest(ApiRequest r) {
        r.addParam("profile_key", profileKey);
    }
}
