/*
 * Binds the label and icon fields of a MenuItemView to views found in the given source by id, and
 * clears them again on unbind.
 */
package com.garlelio.util.android.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.owen.AgainPro.R;

public class MenuItemView_ViewBinding implements Unbinder {
  private MenuItemView target;

  public MenuItemView_ViewBinding(MenuItemView target, View source) {
    this.target = target;

    // Throws if no view with this id exists or it has the wrong type, naming the field in the
    // message.
    target.label = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.label, "field 'label'", TextView.class);
    target.icon = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
  }

  @Override
  public void unbind() {
    MenuItemView target = this.target;
    // A second unbind call throws, because the target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.label = null;
    target.icon = null;
  }
}
