/*
 * Assigns FeedItemSaveButton's icon and label from the source view by id, and clears them again in
 * unbind.
 */
package com.garlelio.sdk2.view.model.feedItem;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.owen.AgainPro.R;
import com.garlelio.util.android.view.CheckableImageButton;
import com.garlelio.util.android.view.CheckableTextView;

public class FeedItemSaveButton_ViewBinding implements Unbinder {
  private FeedItemSaveButton target;

  public FeedItemSaveButton_ViewBinding(FeedItemSaveButton target, View source) {
    this.target = target;

    // The required lookup fails with the quoted field name if the id is missing or the view has
    // another type.
    target.icon = Utils.findRequiredViewAsType(source, R.id.save_button_icon, "field 'icon'", CheckableImageButton.class);
    target.label = Utils.findRequiredViewAsType(source, R.id.save_button_label, "field 'label'", CheckableTextView.class);
  }

  @Override
  public void unbind() {
    FeedItemSaveButton target = this.target;
    // A second unbind throws, because the first one already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.label = null;
  }
}
