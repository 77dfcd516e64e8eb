/*
 * Fills an AbstractPostItemView's title, domain and image fields with views found in a source
 * view, and sets them back to null on unbind. An instance can be unbound only once.
 */
package com.garlelio.sdk2.view.model.item;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.owen.AgainPro.R;

public class AbstractPostItemView_ViewBinding implements Unbinder {
  private AbstractPostItemView target;

  public AbstractPostItemView_ViewBinding(AbstractPostItemView target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, and the field name is
    // given in the message.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mDomain = Utils.findRequiredViewAsType(source, R.id.domain, "field 'mDomain'", TextView.class);
    target.mImage = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImage'", ItemImageView.class);
  }

  @Override
  public void unbind() {
    AbstractPostItemView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so a second unbind call throws instead of running
    // again.
    this.target = null;

    target.mTitle = null;
    target.mDomain = null;
    target.mImage = null;
  }
}
