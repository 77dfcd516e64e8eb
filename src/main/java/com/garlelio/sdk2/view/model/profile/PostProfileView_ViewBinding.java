/*
 * Fills the avatar and name fields of the profile view by looking up their ids in the source view,
 * which fails when a view is missing or has the wrong type. unbind nulls both fields and drops the
 * target.
 */
package com.garlelio.sdk2.view.model.profile;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.owen.AgainPro.R;
import com.garlelio.sdk.attribution.view.AvatarView;

public class PostProfileView_ViewBinding implements Unbinder {
  private PostProfileView target;

  public PostProfileView_ViewBinding(PostProfileView target, View source) {
    this.target = target;

    target.mAvatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'mAvatar'", AvatarView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
  }

  @Override
  public void unbind() {
    PostProfileView target = this.target;
    // A second unbind throws, because the target was already cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAvatar = null;
    target.mName = null;
  }
}
