/*
 * Finds the like and repost labels in the inflated layout and assigns them into PostCountsView's
 * fields, then clears them again on unbind. ButterKnife.bind locates this class by its name.
 */
package com.garlelio.sdk2.view.model.post;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.owen.AgainPro.R;

public class PostCountsView_ViewBinding implements Unbinder {
  private PostCountsView target;

  public PostCountsView_ViewBinding(PostCountsView target, View source) {
    this.target = target;

    // Throws if the id is missing or the view is not a TextView. The field name is put in the
    // error message.
    target.mLikes = Utils.findRequiredViewAsType(source, R.id.likes, "field 'mLikes'", TextView.class);
    target.mReposts = Utils.findRequiredViewAsType(source, R.id.reposts, "field 'mReposts'", TextView.class);
  }

  @Override
  public void unbind() {
    PostCountsView target = this.target;
    // A second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLikes = null;
    target.mReposts = null;
  }
}
