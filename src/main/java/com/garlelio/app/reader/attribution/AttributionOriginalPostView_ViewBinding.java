package com.garlelio.app.reader.attribution;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.owen.AgainPro.R;
import com.garlelio.sdk.attribution.view.AvatarView;

public class AttributionOriginalPostView_ViewBinding implements Unbinder {
  private AttributionOriginalPostView target;

  public AttributionOriginalPostView_ViewBinding(AttributionOriginalPostView target, View source) {
    this.target = target;

    // Each view is required; one missing from the layout fails the bind with the field named in
    // the message.
    target.mAvatar = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.avatar, "field 'mAvatar'", AvatarView.class);
    target.mName = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
    target.mComment = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.comment, "field 'mComment'", TextView.class);
    target.mQuote = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.quote, "field 'mQuote'", TextView.class);
    target.mProfile = butterknife.internal.Utils.findRequiredView(source, R.id.profile, "field 'mProfile'");
  }

  @Override
  public void unbind() {
    AttributionOriginalPostView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so a second unbind throws instead of running twice.
    this.target = null;

    // The fields are nulled so the view no longer holds its child views after unbind.
    target.mAvatar = null;
    target.mName = null;
    target.mComment = null;
    target.mQuote = null;
    target.mProfile = null;
  }
}
