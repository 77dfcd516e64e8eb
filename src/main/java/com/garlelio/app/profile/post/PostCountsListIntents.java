/*
 * Builds the intents that open the likes or reposts list for a post by passing the matching type
 * string, "liked" or "reposted", to PostCountsListActivity.newIntent.
 */
package com.garlelio.app.profile.post;

import android.content.Context;
import android.content.Intent;

import com.garlelio.sdk.api.action.UiContext;

public class PostCountsListIntents {

    public static Intent likedIntent(Context context, String postId, UiContext c) {
        return PostCountsListActivity.newIntent(context, postId, "liked");
    }

    public static Intent repostedIntent(Context context, String postId, UiContext c) {
        return PostCountsListActivity.newIntent(context, postId, "reposted");
    }
}
