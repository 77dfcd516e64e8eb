/*
 * Drawable that hands each drawable state change to a StateAnimator sharing its paint, so the
 * animation follows the state.
 */
package com.garlelio.util.android.drawable;

import android.content.Context;
import android.graphics.Color;

import com.garlelio.util.android.animation.EaseInterpolators;
import com.garlelio.util.android.animation.StateAnimator;

/**
 * Drawable that runs a {@link StateAnimator} whenever its drawable state changes.
 */
public class RippleView extends MorphIconDrawable {

    private final StateAnimator ripple;


    public RippleView(Context context) {
        super(context, Color.BLACK);


        // The animator draws with this drawable's paint and runs 555 ms with the default ease;
        // seeding it with the current state keeps it in step before any change.
        ripple = new StateAnimator(this, DrawableUtil.fromContext(context))
                .setPaint(getPaint())
                .setDuration(555L)
                .setInterpolator(EaseInterpolators.DEFAULT_INTERPOLATOR)
                .setEnabled(true);

        ripple.setState(getState());
    }

    @Override
    protected boolean onStateChange(final int[] state) {
        super.onStateChange(state);
        ripple.setState(state);
        return true;
    }


    @Override
    public boolean isStateful() {
        return true;
    }
}
