/*
 * Sets AddActivity2's addOverlayView to the add_overlay view found under a given root, and clears
 * it again on unbind. unbind can run only once; a second call throws IllegalStateException.
 */
package com.garlelio.app.add.v2;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.owen.AgainPro.R;
import com.garlelio.app.add.AddOverlayView;

public class AddActivity2_ViewBinding implements Unbinder {
  private AddActivity2 target;

  public AddActivity2_ViewBinding(AddActivity2 target, View source) {
    this.target = target;

    target.addOverlayView = Utils.findRequiredViewAsType(source, R.id.add_overlay, "field 'addOverlayView'", AddOverlayView.class);
  }

  @Override
  public void unbind() {
    AddActivity2 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.addOverlayView = null;
  }
}
