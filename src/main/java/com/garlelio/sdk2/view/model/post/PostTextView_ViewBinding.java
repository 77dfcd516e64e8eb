/*
 * Finds PostTextView's comment and quote views in the inflated layout and assigns them into its
 * fields, then nulls them on unbind.
 */
package com.garlelio.sdk2.view.model.post;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.owen.AgainPro.R;

public class PostTextView_ViewBinding implements Unbinder {
  private PostTextView target;

  public PostTextView_ViewBinding(PostTextView target, View source) {
    this.target = target;

    // Throws, naming the field, if the id is missing or the view is not a TextView.
    target.mComment = Utils.findRequiredViewAsType(source, R.id.comment, "field 'mComment'", TextView.class);
    target.mQuote = Utils.findRequiredViewAsType(source, R.id.quote, "field 'mQuote'", TextView.class);
  }

  @Override
  public void unbind() {
    PostTextView target = this.target;
    // A repeated unbind throws rather than clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mComment = null;
    target.mQuote = null;
  }
}
