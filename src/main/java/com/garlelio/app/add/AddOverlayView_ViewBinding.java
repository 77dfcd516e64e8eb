/*
 * Fills AddOverlayView's three button views from the inflated source, and its glow radius, x
 * offset and short animation time from resources. On unbind it clears the view references.
 */
package com.garlelio.app.add;

import android.content.res.Resources;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.owen.AgainPro.R;

public class AddOverlayView_ViewBinding implements Unbinder {
    private AddOverlayView target;

    public AddOverlayView_ViewBinding(AddOverlayView target, View source) {
        this.target = target;

        // findRequiredView throws, naming the given field, when an id is missing from the inflated
        // layout.
        target.mLogo = Utils.findRequiredView(source, R.id.pocket, "field 'mLogo'");
        target.mTag = Utils.findRequiredView(source, R.id.tag, "field 'mTag'");
        target.mShare = Utils.findRequiredView(source, R.id.share, "field 'mShare'");

        Resources resources = source.getContext().getResources();
        target.mGlowRadius = resources.getDimensionPixelSize(R.dimen.add_overlay_button_glow_radius);
        target.mXOffset = resources.getDimensionPixelSize(R.dimen.add_overlay_button_x_offset);
        target.mShortAnimTime = resources.getInteger(android.R.integer.config_shortAnimTime);
    }

    @Override
    public void unbind() {
        AddOverlayView target = this.target;
        // A second unbind throws because the first one nulled target; the dimension and duration
        // fields keep their values after unbinding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLogo = null;
        target.mTag = null;
        target.mShare = null;
    }
}
