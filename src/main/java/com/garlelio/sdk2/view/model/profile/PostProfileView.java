/*
 * Builds a horizontal row holding an avatar and a name, inflated from a layout resource into this
 * view. Every constructor goes through setupView, which inflates and then binds the child fields
 * with ButterKnife, so the setters can be called straight after construction. The setters return
 * this for chaining, and setProfile fills both children from one profile object.
 */
package com.garlelio.sdk2.view.model.profile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.owen.AgainPro.R;
import com.garlelio.sdk.api.SocialProfile;
import com.garlelio.sdk.attribution.view.AvatarView;
import com.garlelio.sdk.offline.cache.ProfileImageOptions;
import com.garlelio.util.android.view.ResizeDetectLinearLayout;

public class PostProfileView extends ResizeDetectLinearLayout {

    @BindView(R.id.avatar)
    AvatarView mAvatar;
    @BindView(R.id.name)
    TextView mName;

    public PostProfileView(Context context) {
        super(context);
        // The attrs argument reaches setupView but is not read there.
        setupView(null);
    }

    public PostProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(attrs);
    }

    public PostProfileView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView(attrs);
    }

    public PostProfileView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupView(attrs);
    }

    private void setupView(AttributeSet attrs) {
        // Attaching to this view places the layout's children directly inside the row.
        LayoutInflater.from(getContext()).inflate(R.layout.view_post_profile, this, true);
        setOrientation(HORIZONTAL);
        // Binding has to follow inflation, because the avatar and name views exist only after the
        // layout is inflated.
        ButterKnife.bind(this);
    }

    public PostProfileView setProfile(SocialProfile profile) {
        // Image options are derived from the same profile that supplies the URL, so both stay
        // consistent.
        setAvatar(profile.getAvatarUrl(), ProfileImageOptions.forProfile(profile));
        setName(profile.getName());
        return this;
    }

    public PostProfileView setAvatar(String url, ProfileImageOptions options) {
        mAvatar.setAvatar(url, options);
        return this;
    }

    public PostProfileView setAvatarSize(int sizePx) {
        // The params come from the inflated layout; they are edited in place, and reassigning them
        // makes the view request a new layout pass.
        ViewGroup.LayoutParams lp = mAvatar.getLayoutParams();
        lp.width = sizePx;
        lp.height = sizePx;
        mAvatar.setLayoutParams(lp);
        return this;
    }

    public PostProfileView setName(String name) {
        mName.setText(name);
        return this;
    }
}
