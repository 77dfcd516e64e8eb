/*
 * Hosts the list of profiles tied to one post: the post id and a type string travel in the intent
 * and are handed to PostCountsListFragment, which becomes the screen's content. A logged-in user
 * is required.
 */
package com.garlelio.app.profile.post;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garlelio.sdk.util.ActivityHost;

public class PostCountsListActivity extends ActivityHost {

    public static Intent newIntent(Context context, String postId, String type) {
        return new Intent(context, PostCountsListActivity.class)
                .putExtra("com.garlelio.extra.id", postId)
                .putExtra("com.garlelio.extra.type", type);
    }

    @Override
    protected LoginRequirement getLoginRequirement() {
        return LoginRequirement.REQUIRES_LOGIN;
    }

    @Override
    public String getScreenName() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a fresh start creates the fragment; on recreation the saved state is non-null and
        // the fragment restored with it is left in place.
        if (savedInstanceState == null) {
            // newInstance takes the type first and the post id second, the reverse of the order
            // newIntent takes them in.
            setContentFragment(PostCountsListFragment.newInstance(getIntent().getStringExtra("com.garlelio.extra.type"), getIntent().getStringExtra("com.garlelio.extra.id")));
        }
    }
}
