/*
 * Assigns the menu view's button field by looking up its id in the source view, which fails when
 * the view is missing or has a different type. unbind clears the field once and throws on any
 * later call.
 */
package com.garlelio.sdk2.view.model.v2.feedItem;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.owen.AgainPro.R;
import com.garlelio.util.android.view.ThemedImageView;

public class FeedItemMenuView_ViewBinding implements Unbinder {
  private FeedItemMenuView target;

  public FeedItemMenuView_ViewBinding(FeedItemMenuView target, View source) {
    this.target = target;

    target.mButton = Utils.findRequiredViewAsType(source, R.id.button, "field 'mButton'", ThemedImageView.class);
  }

  @Override
  public void unbind() {
    FeedItemMenuView target = this.target;
    // Guards against a double unbind, because the first call nulls the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mButton = null;
  }
}
