/*
 * Finds PostHeaderView's profile view and both time labels in the inflated layout and assigns them
 * into its fields, then nulls them on unbind.
 */
package com.garlelio.sdk2.view.model.post;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.owen.AgainPro.R;
import com.garlelio.sdk2.view.model.profile.PostProfileView;

public class PostHeaderView_ViewBinding implements Unbinder {
  private PostHeaderView target;

  public PostHeaderView_ViewBinding(PostHeaderView target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is absent or the view has another type.
    target.mProfileView = Utils.findRequiredViewAsType(source, R.id.profile, "field 'mProfileView'", PostProfileView.class);
    target.mTime = Utils.findRequiredViewAsType(source, R.id.time, "field 'mTime'", TextView.class);
    target.mTimeAltText = Utils.findRequiredViewAsType(source, R.id.time_alt, "field 'mTimeAltText'", TextView.class);
  }

  @Override
  public void unbind() {
    PostHeaderView target = this.target;
    // Unbinding twice throws IllegalStateException, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProfileView = null;
    target.mTime = null;
    target.mTimeAltText = null;
  }
}
