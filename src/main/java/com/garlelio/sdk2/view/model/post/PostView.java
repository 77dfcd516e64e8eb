/*
 * Builds a social post card from a header, the post text, an embedded item view and a bordered
 * block for the original post being reshared. setItem fans a FeedItem out to the header, the text
 * and the original-post block, or hides them when there is no post. setFeedItem also binds the
 * embedded item and, for sponsored items that have a domain, replaces its title. bind shows a
 * share without any post parts. Profile clicks from the header and the original block all reach
 * one ProfileBinder, always with this PostView as the view.
 */
package com.garlelio.sdk2.view.model.post;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.owen.AgainPro.R;
import com.garlelio.app.share.ShareActions;
import com.garlelio.sdk.api.FeedItem;
import com.garlelio.sdk.api.SocialPost;
import com.garlelio.sdk.api.SocialProfile;
import com.garlelio.sdk.api.sponsor.Spoc;
import com.garlelio.sdk.api.sponsor.SpocDisplayInfo;
import com.garlelio.sdk2.view.model.item.AbstractPostItemView;
import com.garlelio.sdk2.view.model.profile.PostProfileView;
import com.garlelio.sdk2.view.model.profile.ProfileBinder;
import com.garlelio.util.android.DensityUtils;
import com.garlelio.util.android.ViewMargins;
import com.garlelio.util.android.drawable.BorderDrawable;
import com.garlelio.util.android.view.ResizeDetectLinearLayout;

/**
 * Displays social posts.
 * Can be set up for {@link FeedItem} that has a {@link SocialPost}.
 */
public class PostView extends ResizeDetectLinearLayout {

    @BindView(R.id.post_header) PostHeaderView mHeader;
    @BindView(R.id.text) PostTextView mPostTextView;
    /**
     * Container for the original post. It is shown only while an original post is set.
     */
    @BindView(R.id.original_poster) View mOriginalPosterView;
    @BindView(R.id.original_text) PostTextView mOriginalPosterTextView;
    @BindView(R.id.original_profile) PostProfileView mOriginalProfileView;
    /**
     * Read at click time by both wrapped handlers.
     */
    private ProfileBinder profileClickListener;
    /**
     * Not bound by ButterKnife but looked up in init. replaceItemView can swap it, so every item
     * call goes to whichever view is current.
     */
    private AbstractPostItemView itemView;
    /**
     * Profile of the current original post, or null. The original-profile click handler reads it.
     */
    private SocialProfile originalProfile;

    public PostView(Context context) {
        super(context);
        init(null);
    }

    public PostView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public PostView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public PostView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_post, this, true);
        setOrientation(VERTICAL);
        ButterKnife.bind(this);
        // Looked up after inflation. The cast throws if the layout's item view is not an
        // AbstractPostItemView.
        itemView = (AbstractPostItemView) findViewById(R.id.item);
        setupBorder();
    }

    private void setupBorder() {
        // Border color and stroke width come from resources. The 2 dp corner radius is converted
        // to pixels, and the FLAT_BOTTOM side style is applied.
        BorderDrawable border =
                new BorderDrawable(
                        mOriginalPosterView, getResources(),
                        R.color.original_post_border,
                        getResources().getDimensionPixelSize(R.dimen.original_post_stroke))
                        .setCornerRadius(DensityUtils.dpToPixelsFloat(2.0F))
                        .setSides(BorderDrawable.Style.FLAT_BOTTOM);
        mOriginalPosterView.setBackgroundDrawable(border);
        // The original poster's avatar is sized to 20 dp, converted to pixels.
        mOriginalProfileView.setAvatarSize(DensityUtils.dpToPx(20.0F));
    }

    public PostView setOnProfileClickListener(ProfileBinder listener) {
        profileClickListener = listener;

        if (listener != null) {
            // Wraps the listener so the header's click is reported with this PostView as the view
            // instead of the header itself.
            mHeader.setOnProfileClickListener(new ProfileBinder() {
                @Override
                public void bind(View view, SocialProfile item) {
                    if (profileClickListener != null) {
                        profileClickListener.bind(PostView.this, item);
                    }
                }
            });
            mOriginalProfileView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores clicks while no original post is set.
                    if (profileClickListener != null && originalProfile != null) {
                        profileClickListener.bind(PostView.this, originalProfile);
                    }
                }
            });
        } else {
            // Clears both click paths when the listener is removed.
            mHeader.setOnProfileClickListener(null);
            mOriginalProfileView.setOnClickListener(null);
            mOriginalProfileView.setClickable(false);
        }
        return this;
    }

    /**
     * Bind item to view. If the Spoc display info has a domain, it is used as
     * the title instead of the item title.
     */
    public PostView setFeedItem(FeedItem item) {
        // setItem accepts null, but item must not be null here, because getSpoc is called on it
        // directly.
        setItem(item);
        itemView.bindFeedItem(item);

        Spoc spoc = item.getSpoc();
        SpocDisplayInfo displayInfo = spoc != null ? spoc.getDisplayInfo() : null;
        // Runs after itemView.bindFeedItem so the sponsor domain replaces the title that setItem wrote.
        if(displayInfo != null && displayInfo.hasDomain()) {
            setTitle(displayInfo.getDomain());
        }

        return this;
    }

    public PostView setItem(FeedItem item) {
        SocialPost post = item != null ? item.getPost() : null;
        if (post != null) {
            mHeader.setItem(item);
            mPostTextView.setPost(post);
            setOriginalPost(post.getOriginalPost());
            // The header and text are shown only when a post exists.
            ViewMargins.setVisible(true, new View[]{mHeader, mPostTextView});
        } else {
            // Without a post, the original post section is cleared and hidden.
            mHeader.setItem(null);
            setOriginalPost(null);
            ViewMargins.setVisible(false, new View[]{mHeader, mPostTextView});
        }
        return this;
    }

    /** Shows a share that is not posted yet: its item, with no post header or text. */
    public PostView bind(ShareActions.ShareItem share) {
        // setItem(null) clears the header, hides the header and text, and hides the original-post
        // block before the share is bound.
        setItem(null);
        itemView.bindShare(share);
        return this;
    }

    public PostView setOriginalPost(SocialPost originalPost) {
        if (originalPost != null) {
            // The profile is kept in a field so the click handler can report it later.
            originalProfile = originalPost.getProfile();
            mOriginalProfileView.setProfile(originalPost.getProfile());
            mOriginalPosterTextView.setPost(originalPost);
            ViewMargins.setVisible(true, new View[]{mOriginalPosterView});
        } else {
            originalProfile = null;
            // Hiding the block and clearing the profile together make clicks on it do nothing.
            ViewMargins.setVisible(false, new View[]{mOriginalPosterView});
        }
        return this;
    }

    public PostView setShareListener(ShareActions.ShareListener listener) {
        itemView.setShareListener(listener);
        return this;
    }

    public PostView setTitle(String title) {
        // Delegates to the current item view, so the title applies to any replacement as well.
        itemView.setTitle(title);
        return this;
    }

    public PostView replaceItemView(AbstractPostItemView replacement) {
        // The swap uses the old reference, so it must come before itemView is reassigned.
        ViewMargins.replaceView((View) itemView, (View) replacement);
        // Copying the old id lets lookups by the item id find the replacement.
        replacement.setId(itemView.getId());
        itemView = replacement;
        return this;
    }
}
