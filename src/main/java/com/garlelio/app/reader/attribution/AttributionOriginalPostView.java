/*
 * Shows a quoted social post inside a bordered card: the author's avatar and name, the comment and
 * quote, and a profile area that opens the author's profile when tapped. Only the single-argument
 * constructor exists, so the view is built in code and not inflated from XML attributes.
 */
package com.garlelio.app.reader.attribution;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.owen.AgainPro.R;
import com.garlelio.app.profile.ProfileLauncher;
import com.garlelio.sdk.api.SocialPost;
import com.garlelio.sdk.attribution.view.AvatarView;
import com.garlelio.sdk.offline.cache.ProfileImageOptions;
import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.util.android.DensityUtils;
import com.garlelio.util.android.ViewMargins;
import com.garlelio.util.android.drawable.FlatEdgeDrawable;
import com.garlelio.util.android.view.ResizeDetectLinearLayout;

public class AttributionOriginalPostView extends ResizeDetectLinearLayout {

	@BindView(R.id.avatar)
	AvatarView mAvatar;
	@BindView(R.id.name)
	TextView mName;
	@BindView(R.id.comment)
	TextView mComment;
	@BindView(R.id.quote)
	TextView mQuote;
	@BindView(R.id.profile)
	View mProfile;

	public AttributionOriginalPostView(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		setOrientation(VERTICAL);
		LayoutInflater.from(getContext()).inflate(R.layout.view_attribution_original_post, this, true);
		ButterKnife.bind(this);
		// The background is a rounded, bordered drawable; setState copies the view's current
		// drawable state into it.
		FlatEdgeDrawable background = new FlatEdgeDrawable(this, getResources(), R.color.original_post_border,
				getResources().getDimensionPixelSize(R.dimen.original_post_stroke));
		background.setRadius(DensityUtils.dpToPixelsFloat(3));
		setBackground(background);
		background.setState(getDrawableState());
		// Margins of 14 on the left, right and bottom, and none on top.
		ViewMargins.setMargins(this, 14, 0, 14, 14);
	}

	/**
	 * post and its profile must be non-null; the profile supplies the avatar, the name and the
	 * click target.
	 */
	public void setPost(final SocialPost post) {
		mAvatar.setAvatar(post.getProfile().getAvatarUrl(), ProfileImageOptions.forProfile(post.getProfile()));
		mName.setText(post.getProfile().getName());
		ViewMargins.setTextOrHide(mComment, post.getComment());
		ViewMargins.setTextOrHide(mQuote, post.getQuote());
		// The listener captures this post, so each setPost call replaces the profile that a tap
		// opens.
		mProfile.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ProfileLauncher.openProfile(ActivityHost.from(getContext()), post.getProfile(), null);
			}
		});
	}
}
