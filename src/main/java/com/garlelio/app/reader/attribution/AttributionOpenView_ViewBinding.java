/*
 * Binds the nine child fields of AttributionOpenView to views looked up by id in the source view,
 * and releases them on unbind.
 */
package com.garlelio.app.reader.attribution;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.owen.AgainPro.R;

public class AttributionOpenView_ViewBinding implements Unbinder {
  private AttributionOpenView target;

  /**
   * Every lookup is required: a missing id or a view of the wrong type fails here with an error
   * that names the field, so the layout must contain all nine views.
   */
  public AttributionOpenView_ViewBinding(AttributionOpenView target, View source) {
    this.target = target;

    target.mName = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
    target.mSubName = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.subname, "field 'mSubName'", TextView.class);
    target.mComment = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.comment, "field 'mComment'", TextView.class);
    target.mQuote = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.quote, "field 'mQuote'", TextView.class);
    target.mDate = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.date, "field 'mDate'", TextView.class);
    target.mTypeIcon = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.type_icon, "field 'mTypeIcon'", ImageView.class);
    target.mActions = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.actions, "field 'mActions'", AttributionActionsLayout.class);
    // The two custom containers must be RelativeLayouts to match the field types that bind fills.
    target.mCustomActionsHeader = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.custom_actions_header, "field 'mCustomActionsHeader'", RelativeLayout.class);
    target.mCustomContent = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.custom_content, "field 'mCustomContent'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    AttributionOpenView target = this.target;
    // Unbinding twice throws, because the first call clears target before it nulls the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The view's fields stay null after this, so bind and setActionListener must not be called
    // once it has run.
    target.mName = null;
    target.mSubName = null;
    target.mComment = null;
    target.mQuote = null;
    target.mDate = null;
    target.mTypeIcon = null;
    target.mActions = null;
    target.mCustomActionsHeader = null;
    target.mCustomContent = null;
  }
}
