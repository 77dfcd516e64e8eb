package com.garlelio.app.add.v2;

import android.view.View;

import butterknife.Unbinder;
import butterknife.a.c_2;

import com.owen.AgainPro.R;
import com.garlelio.app.add.AddOverlayView;

/**
 * Binds the overlay view by id and clears it again when unbound.
 */
public class AddActivity2_ViewBinding implements Unbinder {
  private AddActivity2 target;

  public AddActivity2_ViewBinding(AddActivity2 target, View source) {
    this.target = target;

    target.addOverlayView = c_2.b(source, R.id.add_overlay, "field 'addOverlayView'", AddOverlayView.class);
  }

  @Override
  public void a() {
    AddActivity2 target = this.target;
    // Unbinding twice throws, since the target is cleared after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.addOverlayView = null;
  }
}
