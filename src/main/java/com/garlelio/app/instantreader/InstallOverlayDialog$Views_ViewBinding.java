/*
 * Wires the view fields of InstallOverlayDialog.Views from a root view and releases them on
 * unbind. Each lookup is by id and fails with an exception naming the field if the view is absent
 * or has the wrong type.
 */
package com.garlelio.app.instantreader;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

public class InstallOverlayDialog$Views_ViewBinding implements Unbinder {
  private InstallOverlayDialog.Views target;

  public InstallOverlayDialog$Views_ViewBinding(InstallOverlayDialog.Views target, View source) {
    this.target = target;

    target.title = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.message = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", TextView.class);
    target.cancel = butterknife.internal.Utils.findRequiredView(source, R.id.cancel, "field 'cancel'");
    target.install = butterknife.internal.Utils.findRequiredView(source, R.id.install, "field 'install'");
  }

  @Override
  public void unbind() {
    InstallOverlayDialog.Views target = this.target;
    // Because the first unbind nulls target, a second call throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.message = null;
    target.cancel = null;
    target.install = null;
  }
}
