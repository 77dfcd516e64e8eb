/*
 * Looks up the header TextView and items RecyclerView in a layout and assigns them to an
 * ItemFeedBinding; unbind clears them again.
 */
package com.garlelio.app.instantreader;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

public class ItemFeedBinding_ViewBinding implements Unbinder {
  private ItemFeedBinding binding;

  public ItemFeedBinding_ViewBinding(ItemFeedBinding binding, View source) {
    this.binding = binding;

    // Optional lookups leave a field null when the layout lacks that id, rather than throwing.
    binding.header = butterknife.internal.Utils.findOptionalViewAsType(source, R.id.header, "field 'header'", TextView.class);
    binding.items = butterknife.internal.Utils.findOptionalViewAsType(source, R.id.items, "field 'items'", RecyclerView.class);
  }

  @Override public void unbind() {
    ItemFeedBinding binding = this.binding;
    // A second unbind throws, since the first one nulls the stored binding.
    if (binding == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.binding = null;

    binding.header = null;
    binding.items = null;
  }
}
