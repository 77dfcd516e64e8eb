/*
 * Shows a post's like and repost counts as plural-aware, locale-formatted labels and opens each
 * count's URL when its label is tapped. Both labels start hidden. setLikes and setReposts each
 * store a URL and refresh one label, which becomes visible only when its count is above zero. Taps
 * go through onClick to openUrl, which asks LinkIntents for an intent and starts an activity only
 * when one is returned.
 */
package com.garlelio.sdk2.view.model.post;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.owen.AgainPro.R;
import com.garlelio.sdk.api.SocialPost;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.util.LinkIntents;
import com.garlelio.util.android.ViewMargins;

import java.text.NumberFormat;

/**
 * Displays numbers related to a post. Will hide if no numbers are relevant.
 */
public class PostCountsView extends LinearLayout implements View.OnClickListener {

    /**
     * Bound by ButterKnife in init. This view is the click listener for both labels.
     */
    @BindView(R.id.likes) TextView mLikes;
    @BindView(R.id.reposts) TextView mReposts;
    /**
     * Stored for onClick and passed to LinkIntents unchanged, including when null.
     */
    private String likesUrl;
    private String repostsUrl;

    public PostCountsView(Context context) {
        super(context);
        init(null);
    }

    public PostCountsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public PostCountsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PostCountsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // Inflation must come before ButterKnife.bind, because the bound ids exist only in the
        // inflated layout.
        LayoutInflater.from(getContext()).inflate(R.layout.view_post_counts, this, true);
        ButterKnife.bind(this);
        mLikes.setOnClickListener(this);
        mReposts.setOnClickListener(this);
        // Both labels start hidden, so a view with no counts set shows nothing.
        ViewMargins.setVisibility(View.GONE, new View[]{mLikes, mReposts});
    }

    /**
     * Returns this so calls can be chained.
     */
    public PostCountsView setPost(SocialPost post) {
        setLikes(post.getLikeCount(), post.getLikeCountUrl());
        setReposts(post.getRepostCount(), post.getRepostCountUrl());
        return this;
    }

    public PostCountsView setLikes(int count, String url) {
        setCount(mLikes, count, R.plurals.like_counts);
        likesUrl = url;
        return this;
    }

    public PostCountsView setReposts(int count, String url) {
        setCount(mReposts, count, R.plurals.repost_counts);
        repostsUrl = url;
        return this;
    }

    private void setCount(TextView view, int count, int formatStringId) {
        // Zero or negative counts clear the text, which updateVisibility then hides. For count
        // 1234 in a US locale, the count picks the plural form and "1,234" fills its format
        // argument.
        if (count <= 0) {
            view.setText(null);
        } else {
            view.setText(getContext().getResources().getQuantityString(
                    formatStringId, count, NumberFormat.getInstance().format(count)));
        }
        updateVisibility(view);
    }

    private void updateVisibility(TextView view) {
        // Visibility follows the label's text, not the count, so an empty string also hides it.
        ViewMargins.setVisible(view, !TextUtils.isEmpty(view.getText()));
    }

    @Override
    public void onClick(View v) {
        // Compares by identity with the two bound labels. Clicks from any other view are ignored.
        if (v == mLikes) {
            openUrl(likesUrl);
        } else if (v == mReposts) {
            openUrl(repostsUrl);
        }
    }

    private void openUrl(String url) {
        Intent intent = LinkIntents.intentFor(getContext(), url, getUiContext());
        // Nothing is started when LinkIntents returns no intent for the URL.
        if (intent != null) {
            getContext().startActivity(intent);
        }
    }

    private UiContext getUiContext() {
        // No ui context is tracked for this view
        return null;
    }
}
