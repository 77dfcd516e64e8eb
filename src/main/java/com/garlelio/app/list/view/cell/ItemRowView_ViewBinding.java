/*
 * Assigns ItemRowView's five view fields from a view hierarchy by id, and clears them again on
 * unbind.
 */
package com.garlelio.app.list.view.cell;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.owen.AgainPro.R;
import com.garlelio.sdk2.view.model.item.ItemImageView;

public class ItemRowView_ViewBinding implements Unbinder {
  private ItemRowView target;

  public ItemRowView_ViewBinding(ItemRowView target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has the wrong type; the quoted field
    // name goes into that error.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mDomain = Utils.findRequiredViewAsType(source, R.id.domain, "field 'mDomain'", TextView.class);
    target.mImage = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImage'", ItemImageView.class);
    target.mBottomDivider = Utils.findRequiredView(source, R.id.divider, "field 'mBottomDivider'");
    target.mMenu = Utils.findRequiredView(source, R.id.menu, "field 'mMenu'");
  }

  @Override
  public void unbind() {
    ItemRowView target = this.target;
    // A second unbind throws, since the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mDomain = null;
    target.mImage = null;
    target.mBottomDivider = null;
    target.mMenu = null;
  }
}
