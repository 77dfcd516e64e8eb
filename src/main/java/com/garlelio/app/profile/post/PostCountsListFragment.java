/*
 * Shows the profiles that liked or reposted one post. The type string stored in the arguments
 * picks the title resource, the API URL the list request goes to, and the name used in the list
 * config, the screen title and the analytics event. Only "liked" and "reposted" are recognized:
 * the title and data source throw on any other type, and the type name becomes null. When the
 * screen starts, an open event is sent carrying the post id parsed as an integer.
 */
package com.garlelio.app.profile.post;

import android.os.Bundle;

import com.owen.AgainPro.R;
import com.garlelio.app.profile.list.ProfilesListFragment;
import com.garlelio.app.profile.list.ProfilesListView;
import com.garlelio.sdk.api.ApiEndpoints;
import com.garlelio.sdk.api.action.ActionEvent;
import com.garlelio.sdk.api.follow.ListRequest;
import com.garlelio.sdk.api.follow.ListResultHandler;

import java.util.List;

public class PostCountsListFragment extends ProfilesListFragment {

    /**
     * Type and post id live in the arguments bundle rather than in fields, so they survive the
     * fragment being recreated.
     */
    public static PostCountsListFragment newInstance(String type, String postId) {
        final PostCountsListFragment f = new PostCountsListFragment();
        Bundle args = new Bundle();
        args.putString("arg.type", type);
        args.putString("arg.postId", postId);
        f.setArguments(args);
        return f;
    }

    private String getType() {
        return getArguments().getString("arg.type");
    }

    private String getPostId() {
        return getArguments().getString("arg.postId");
    }

    @Override
    protected int getTitleResId() {
        // A null type throws NullPointerException from the switch itself, before the default
        // branch is reached.
        switch (getType()) {
            case "liked": return R.string.post_counts_list_likes;
            case "reposted": return R.string.post_counts_list_reposts;
            default: throw new RuntimeException("unknown type " + getType());
        }
    }

    @Override
    protected ProfilesListView.ProfilesListConfig createListConfig() {
        return new ProfilesListView.ProfilesListConfig(
                R.string.post_counts_list_empty_m, 0, null, getTypeName());
    }

    @Override
    protected ListResultHandler createDataSource() {
        String method;
        // The type chooses which endpoint the ListRequest calls with the post id; for example,
        // "reposted" sends the request to repostsUrl.
        switch (getType()) {
            case "liked": method = ApiEndpoints.ApiUrls.likesUrl; break;
            case "reposted": method = ApiEndpoints.ApiUrls.repostsUrl; break;
            default: throw new RuntimeException("unknown type " + getType());
        }
        return new ListResultHandler(
                new ListRequest(method, getPostId())) {

            @Override
            protected void onFollowed(List<String> profileIds) {

            }

            @Override
            protected void onFollowAll(String profileId, boolean explicitly) {
            }

            @Override
            protected void onUnfollowed(List<String> profileIds) {
            }
        };
    }

    public String getTypeName() {
        // Unlike the title and data source, an unknown type returns null here instead of throwing.
        switch (getType()) {
            case "liked": return "likes";
            case "reposted": return "reposts";
            default: return null;
        }
    }

    @Override
    public String getFragmentTitle() {
        // For type "liked" this gives "post_counts_likes"; for an unrecognized type the null name
        // is concatenated as text, giving "post_counts_null".
        return "post_counts_" + getTypeName();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The post id is parsed with Integer.valueOf; a non-numeric or overflowing id sends no
        // event when the screen is shown.
        final Integer postId;
        try {
            postId = Integer.valueOf(getPostId());
        } catch (NumberFormatException e) {
            return;
        }
        // For type "reposted" and id "42", the event is ("post", "reposts", "open", ...) with 42
        // as the post id.
        new ActionEvent("post", getTypeName(), "open", "1", 9,
                postId, 0 , 0)
                .send();
    }
}
