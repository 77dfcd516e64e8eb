/*
 * Assigns the four views of ItemFeedBinding.ItemView by id from the given root and nulls them on
 * unbind. A missing view, or one of the wrong type, makes the constructor throw with the field's
 * name.
 */
package com.garlelio.app.instantreader;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

public class ItemFeedBinding$ItemView_ViewBinding implements Unbinder {
  private ItemFeedBinding.ItemView target;

  public ItemFeedBinding$ItemView_ViewBinding(ItemFeedBinding.ItemView target, View source) {
    this.target = target;

    target.image = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.title = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.host = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.host, "field 'host'", TextView.class);
    // The field is named save, but its view id is save_button.
    target.save = butterknife.internal.Utils.findRequiredView(source, R.id.save_button, "field 'save'");
  }

  @Override
  public void unbind() {
    ItemFeedBinding.ItemView target = this.target;
    // Unbinding twice throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.title = null;
    target.host = null;
    target.save = null;
  }
}
