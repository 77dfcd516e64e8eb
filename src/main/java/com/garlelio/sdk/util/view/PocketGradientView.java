/*
 * Shows a gradient background drawable and can animate the whole view's scale between 1x and 2x in
 * an endless loop. startPulse builds the animator, and pausePulse records where it was and drops
 * it, so a later startPulse resumes from that point. stopPulse and disabling animation drop both
 * the animator and the saved point. Each loop moves the scale pivot to a new random spot within
 * the view.
 */
package com.garlelio.sdk.util.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import com.garlelio.util.android.animation.Interpolators;
import com.garlelio.util.math.MathUtil;
import com.owen.AgainPro.R;

import org.apache.commons.lang3.RandomUtils;

/**
 * Sets a gradient background that also pulses, scaling in and out around a random point
 */
public class PocketGradientView extends View {

    /**
     * Holds the pivot as fractions of width and height; it stays at (0, 0), the top-left corner,
     * until the first repeat.
     */
    private final PointF pivot = new PointF();
    private ValueAnimator animator;
    private boolean animationEnabled = true;

    /**
     * Both are set only by pausePulse and cleared once startPulse resumes or stopPulse runs.
     */
    private Long pausedPlayTime;
    private Float pausedFraction;

    public PocketGradientView(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public PocketGradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public PocketGradientView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(21)
    public PocketGradientView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Without attributes the drawable is built with its no-flag constructor; with them, darken
        // defaults to true.
        if (attrs == null) {
            ViewCompat.setBackground(this, new PocketGradientDrawable(context));
            return;
        }

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PocketGradientView,
                defStyleAttr, defStyleRes);

        final boolean darken = a.getBoolean(R.styleable.PocketGradientView_darken, true);
        ViewCompat.setBackground(this, new PocketGradientDrawable(context, darken));

        // Returns the TypedArray for reuse, so it must not be read after this.
        a.recycle();
    }

    /**
     * Start a looping pulse
     */
    public void startPulse() {
        // When a pulse is already running, a second call neither restarts it nor adds listeners
        // twice.
        if (animator != null) {
            return;
        }

        if (!animationEnabled) {
            return;
        }

        // Values go from 0 to 1 and back to 0 over 9200 ms, so one loop scales out to 2x and back
        // to 1x.
        animator = ValueAnimator.ofFloat(0, 1, 0);
        animator.setDuration(9200);
        animator.setInterpolator(Interpolators.SMOOTH);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Set the scale
                float scale = 1f;
                if (animator != null) {
                    // Example: value 0.5 gives scale 1.5, and a pivot of (0.25, 0.5) on a 400 by
                    // 200 view lands at (100, 100).
                    scale = MathUtil.lerp(1f, 2f, (float)animator.getAnimatedValue(), MathUtil.Easing.NONE);
                } else if (pausedFraction != null) {
                    scale = MathUtil.lerp(1f, 2f, pausedFraction, MathUtil.Easing.NONE);
                }
                setPivotX(getWidth() * pivot.x);
                setPivotY(getHeight() * pivot.y);
                setScaleX(scale);
                setScaleY(scale);

            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                // On each repeat, move the pivot to a random new point. This way we pulse
                // from a different location for each loop.
                pivot.x = RandomUtils.nextFloat(0f, 1f);
                pivot.y = RandomUtils.nextFloat(0f, 1f);
            }
        });
        // Resumes at the saved play time; the fraction serves only as a fallback in the update
        // listener, so both are cleared once the animator owns the position.
        if (pausedPlayTime != null) {
            animator.setCurrentPlayTime(pausedPlayTime);
        }
        pausedPlayTime = null;
        pausedFraction = null;

        animator.start();
    }

    public void pausePulse() {
        if (animator != null) {
            // Read before stopPulse, which clears the saved fields and nulls the animator.
            long playTime = animator.getCurrentPlayTime();
            float fraction = (float)animator.getAnimatedValue();
            stopPulse();

            // Remember the place where we paused
            pausedPlayTime = playTime;
            pausedFraction = fraction;
        }
    }

    public void stopPulse() {
        pausedPlayTime = null;
        pausedFraction = null;
        if (animator != null) {
            // The view keeps the scale from the last update, since nothing here resets it to 1.
            animator.cancel();
            animator = null;
        }
    }

    public void setAnimationEnabled(boolean enabled) {
        animationEnabled = enabled;
        // Enabling does not start a pulse, so startPulse must still be called; disabling also
        // discards any paused position.
        if (!enabled) {
            stopPulse();
        }
    }

    public boolean isAnimationEnabled() {
        return animationEnabled;
    }
}
