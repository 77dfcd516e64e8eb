/*
 * Connects the four child fields of AttributionCollapsedOverlayView to views found by id in the
 * source view, and clears them again on unbind.
 */
package com.garlelio.app.reader.attribution;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.owen.AgainPro.R;

public class AttributionCollapsedOverlayView_ViewBinding implements Unbinder {
  private AttributionCollapsedOverlayView target;

  public AttributionCollapsedOverlayView_ViewBinding(AttributionCollapsedOverlayView target,
      View source) {
    this.target = target;

    // Each lookup requires a view of the given type at that id; the quoted field name labels the
    // failure if one is missing.
    target.mName = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
    target.mSubName = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.subname, "field 'mSubName'", TextView.class);
    target.mTypeIcon = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.type_icon, "field 'mTypeIcon'", ImageView.class);
    target.mActions = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.actions, "field 'mActions'", AttributionActionsLayout.class);
  }

  @Override
  public void unbind() {
    AttributionCollapsedOverlayView target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the target's references to its child views.
    target.mName = null;
    target.mSubName = null;
    target.mTypeIcon = null;
    target.mActions = null;
  }
}
