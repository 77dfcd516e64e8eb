/*
 * Pages social profiles for one post: the constructor passes its first argument on as the request
 * URL with version 1, and every request carries the post id.
 */
package com.garlelio.sdk.api.follow;

import com.garlelio.sdk.api.ApiRequest;

/**
 * Loads the profiles for a post
 */
public class ListRequest extends SocialProfileLoader {

    private final String postId;

    public ListRequest(String socialService, String postId) {
        super(socialService, 1);
        this.postId = postId;
    }

    @Override
    protected void configureRequest(ApiRequest r) {
        r.addParam("post_id", postId);
    }
}
