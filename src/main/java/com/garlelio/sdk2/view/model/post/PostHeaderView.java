/*
 * Shows the poster's profile next to either the relative share time or a sponsored item's
 * right-hand label in its place. setItem digs the post and sponsor display info out of a FeedItem
 * with null checks at each level and stores the post's profile. The click handler installed by
 * setOnProfileClickListener reads that stored profile and the current listener at click time, so
 * the two setters can be called in either order. With no post, the texts and stored profile are
 * cleared.
 */
package com.garlelio.sdk2.view.model.post;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.owen.AgainPro.R;
import com.garlelio.sdk.api.FeedItem;
import com.garlelio.sdk.api.SocialPost;
import com.garlelio.sdk.api.SocialProfile;
import com.garlelio.sdk.api.sponsor.Spoc;
import com.garlelio.sdk.api.sponsor.SpocDisplayInfo;
import com.garlelio.sdk.attribution.AttributionUtil;
import com.garlelio.sdk2.view.model.profile.PostProfileView;
import com.garlelio.sdk2.view.model.profile.ProfileBinder;
import com.garlelio.util.android.view.ResizeDetectLinearLayout;

/**
 * Displays the header of a social post: the poster's profile and the share time,
 * or an alternate label for sponsored posts.
 */
public class PostHeaderView extends ResizeDetectLinearLayout {

    /**
     * Profile of the last bound post, or null when no post is bound. Read on each profile click.
     */
    private SocialProfile profile;
    @BindView(R.id.profile) PostProfileView mProfileView;
    @BindView(R.id.time) TextView mTime;
    @BindView(R.id.time_alt) TextView mTimeAltText;
    /**
     * Read when a click happens, so replacing the listener needs no new click handler.
     */
    private ProfileBinder profileClickListener;

    public PostHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public PostHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public PostHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    public PostHeaderView(Context context) {
        super(context);
        init(null);
    }

    private void init(AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_post_header, this, true);
        // Horizontal orientation lays the inflated children out in a row.
        setOrientation(HORIZONTAL);
        ButterKnife.bind(this);
    }

    public void setItem(FeedItem item) {
        // Each step yields null when the level above is missing, so an item without a spoc or
        // display info ends with a null label.
        SocialPost post = item != null ? item.getPost() : null;
        Spoc spoc = item != null ? item.getSpoc() : null;
        SpocDisplayInfo displayInfo = spoc != null ? spoc.getDisplayInfo() : null;
        String spocRightLabel = displayInfo != null ? displayInfo.getRightLabel() : null;
        if (post != null) {
            profile = post.getProfile();
            mProfileView.setProfile(post.getProfile());
            // A sponsor label takes the time's place. The two time views are toggled so exactly
            // one of them is visible.
            if (spocRightLabel != null) {
                mTimeAltText.setText(spocRightLabel);
                mTimeAltText.setVisibility(VISIBLE);
                mTime.setVisibility(GONE);
            } else {
                // The share time in milliseconds is turned into relative text by AttributionUtil.
                mTime.setText(AttributionUtil.getRelativeTime(post.getTimeSharedMillis()));
                mTime.setVisibility(VISIBLE);
                mTimeAltText.setVisibility(GONE);
            }
        } else {
            // Only texts and the profile are cleared. The visibility of both time views and the
            // profile view is left as it was.
            profile = null;
            mTime.setText(null);
            mTimeAltText.setText(null);
        }
    }

    public void setOnProfileClickListener(ProfileBinder listener) {
        profileClickListener = listener;
        if (listener != null) {
            mProfileView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both checks are needed, so a click before any post is bound, or after the
                    // listener is cleared, does nothing.
                    if (profileClickListener != null && profile != null) {
                        profileClickListener.bind(PostHeaderView.this, profile);
                    }
                }
            });
        } else {
            mProfileView.setClickable(false);
            mProfileView.setOnClickListener(null);
        }
    }
}
