/*
 * Finds PostView's text views, original-post container, original profile view and header in the
 * inflated layout and assigns them into its fields, then nulls them all on unbind. The embedded
 * item view is not among them, since PostView looks it up itself in init.
 */
package com.garlelio.sdk2.view.model.post;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.owen.AgainPro.R;
import com.garlelio.sdk2.view.model.profile.PostProfileView;

public class PostView_ViewBinding implements Unbinder {
  private PostView target;

  public PostView_ViewBinding(PostView target, View source) {
    this.target = target;

    target.mPostTextView = Utils.findRequiredViewAsType(source, R.id.text, "field 'mPostTextView'", PostTextView.class);
    // A plain lookup with no type, because the field is declared as View. It still throws, naming
    // the field, if the id is missing.
    target.mOriginalPosterView = Utils.findRequiredView(source, R.id.original_poster, "field 'mOriginalPosterView'");
    target.mOriginalPosterTextView = Utils.findRequiredViewAsType(source, R.id.original_text, "field 'mOriginalPosterTextView'", PostTextView.class);
    target.mOriginalProfileView = Utils.findRequiredViewAsType(source, R.id.original_profile, "field 'mOriginalProfileView'", PostProfileView.class);
    // As with the other fields, a missing id or a view that is not a PostHeaderView throws.
    target.mHeader = Utils.findRequiredViewAsType(source, R.id.post_header, "field 'mHeader'", PostHeaderView.class);
  }

  @Override
  public void unbind() {
    PostView target = this.target;
    // A second unbind throws IllegalStateException, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPostTextView = null;
    target.mOriginalPosterView = null;
    target.mOriginalPosterTextView = null;
    target.mOriginalProfileView = null;
    target.mHeader = null;
  }
}
