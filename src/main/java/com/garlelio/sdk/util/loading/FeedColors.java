/*
 * Draws a strip of four coloured bars that either sit still, each a quarter of the width, or,
 * while animating, slide rightward in a repeating cycle whose length grows with the drawable's
 * width. start() and stop() set the State field. draw() reads the cycle position from
 * AnimationCycle on every frame, advances the state from it, and keeps invalidating itself until
 * the state falls back to IDLE. The paints are static and shared by every instance, so the
 * pressed-state alpha set in onStateChange reaches all of them at once.
 */
package com.garlelio.sdk.util.loading;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import com.owen.AgainPro.R;
import com.garlelio.app.App;
import com.garlelio.app.settings.ThemeStates;
import com.garlelio.util.android.DensityUtils;
import com.garlelio.util.android.animation.AnimationCycle;

import java.util.Arrays;

public class FeedColors extends Drawable {

    /**
     * Alpha used for the bar paints while a dark state is present; 178 of 255 is about 70%
     * opacity.
     */
    public static int PRESSED_ALPHA = 178;

    private static final float BAR_GAP = DensityUtils.dpToPx(2f);
    /**
     * AccelerateInterpolator with factor 1.6 returns its input raised to the power 3.2, so a bar
     * crawls near the left edge and speeds up toward the right.
     */
    private static final Interpolator INTERPOLATOR = new AccelerateInterpolator(1.6f);

    public  static final int GREEN;
    public  static final int BLUE;
    public  static final int RED;
    public  static final int GOLD;

    /** The app's highlight colour, also that of a liked post. */
    public static final int ACCENT;
    public static final int likeColor;

    /** Shown where an image is still missing. */
    public static final int PLACEHOLDER;

    private static final Paint greenPaint;
    private static final Paint bluePaint;
    private static final Paint redPaint;
    private static final Paint goldPaint;
    private static final Paint whitePaint;
    private static final Paint blackPaint;
    /**
     * Fixes the cycling order blue, red, gold, green, which differs from the static left-to-right
     * order green, blue, red, gold used in drawBars.
     */
    private static final Paint[] barPaints;

    // Flags for the loader animation
    private boolean animate = true;

    // Animation data
    private State state = State.IDLE;
    private long startTime;
    private long duration;
    /**
     * Cycle number at which the stop sweep begins; stop() sets it to the current iteration plus
     * one so the running cycle plays out first.
     */
    private int stopCount;
    private final AnimationCycle.Position progress = new AnimationCycle.Position();
    /**
     * Reused every frame to hold one right edge per bar, so draw() allocates nothing; its length
     * matches barPaints.
     */
    private final float[] barOffsets;

    private boolean pressed;

    static {
        // Runs once when the class loads, so App.getApp() must already return an app with a
        // context by then.
        Resources res = App.getApp().getContext().getResources();
        GREEN = res.getColor(R.color.pocket_green);
        BLUE = res.getColor(R.color.pocket_blue);
        RED = res.getColor(R.color.pocket_red);
        GOLD = res.getColor(R.color.pocket_gold);
        ACCENT = RED;
        likeColor = RED;
        PLACEHOLDER = res.getColor(R.color.divider);
        greenPaint = createPaint(GREEN);
        bluePaint = createPaint(BLUE);
        redPaint = createPaint(RED);
        goldPaint = createPaint(GOLD);
        whitePaint = createPaint(Color.WHITE);
        blackPaint = createPaint(Color.BLACK);
        whitePaint.setStrokeWidth(0f);
        barPaints = new Paint[] { bluePaint, redPaint, goldPaint, greenPaint };
    }

    public FeedColors(Callback callback) {
        setCallback(callback);
        barOffsets = new float[barPaints.length];
    }

    @Override
    protected boolean onStateChange(int[] states) {
        super.onStateChange(states);
        // Only the four bar paints change alpha, and because they are static, a dark state on one
        // instance dims the bars of every other FeedColors too.
        pressed = ThemeStates.hasDarkState(states);
        greenPaint.setAlpha(pressed ? PRESSED_ALPHA : 255);
        bluePaint.setAlpha(pressed ? PRESSED_ALPHA : 255);
        goldPaint.setAlpha(pressed ? PRESSED_ALPHA : 255);
        redPaint.setAlpha(pressed ? PRESSED_ALPHA : 255);
        return true;
    }

    @Override
    public boolean isStateful() {
        // Must be true, or the framework never passes the view's states to onStateChange.
        return true;
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * If the animation is ok and desirable to be shown
     */
    public void setAnimate(boolean animate) {
        this.animate = animate;
    }

    /**
     * Start the animation.
     */
    public void start() {
        state = State.ACTIVE;
        startTime = SystemClock.uptimeMillis();
        invalidateSelf();
    }

    /**
     * Request the animation to stop.
     */
    public void stop() {
        // Stopping twice, or stopping an idle loader, does nothing, so stopCount is not pushed
        // further out.
        if (state == State.IDLE || state == State.STOPPING) {
            return;
        }
        if (state == State.STARTING) {
            state = State.STOPPING_BEFORE_ACTIVE;
        } else {
            state = State.STOPPING;
        }
        // Reads the current cycle so that stopCount = iteration + 1. For example, stopping in
        // iteration 3 lets cycle 3 finish, runs the sweep through cycle 4, and goes idle at cycle
        // 5.
        AnimationCycle.calculate(progress, startTime, duration);
        stopCount = progress.iteration + 1;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float w = bounds.width();
        float h = bounds.height();

        if (pressed) {
            canvas.drawRect(bounds, blackPaint);
        }

        AnimationCycle.Position cycle = null;

        // Advances the state from the freshly computed cycle. STARTING becomes ACTIVE once the
        // first cycle is over, STOPPING_BEFORE_ACTIVE becomes STOPPING when stopCount is reached,
        // and STOPPING becomes IDLE once the cycle after stopCount begins, which ends the redraw
        // loop below.
        if (state != State.IDLE) {
            cycle = progress;
            AnimationCycle.calculate(cycle, startTime, duration);

            if (state == State.STARTING && cycle.iteration >= 1) {
                state = State.ACTIVE;
            } else if (state == State.STOPPING_BEFORE_ACTIVE && cycle.iteration == stopCount) {
                state = State.STOPPING;
            } else if (state == State.STOPPING && cycle.iteration > stopCount) {
                state = State.IDLE;
            }
        }

        float ox = bounds.top;
        float oy = bounds.left;

        if (state != State.IDLE) {

            float[] offsets = barOffsets;

            int len = offsets.length;
            float step = 1f / offsets.length;

            // Bars are spread a quarter cycle apart and wrap past 1. For example, at fraction 0.9
            // the bars get 0.9, 0.15, 0.4 and 0.65; each is mapped through the interpolator to a
            // right edge and pulled back by BAR_GAP to leave a gap.
            for (int i = 0; i < len; i++) {
                float val = cycle.fraction + step * i;
                if (val > 1f) val -= 1f;
                offsets[i] = w * INTERPOLATOR.getInterpolation(val);
                offsets[i] -= BAR_GAP;
            }

            // The first bar's edge, taken before sorting.
            float firstOffset = offsets[0];

            // Sort the offsets ascending so the bars can be drawn from left to right.
            Arrays.sort(offsets);

            // Picks the colour for this cycle as iteration modulo four. For example, iteration 5
            // gives index 1, red, and the trailing colour is the next one, gold; after green it
            // wraps back to blue.
            int index = cycle.iteration > barPaints.length - 1 ?
                (cycle.iteration % barPaints.length) : cycle.iteration;
            Paint trailingFillPaint;
            Paint innerPaint;

            // While starting or stopping before active, the static bars are shown to the right
            // of the first bar's edge.
            if (state == State.STARTING || state == State.STOPPING_BEFORE_ACTIVE) {
                drawBarsInRange(canvas, oy, ox, w, h, oy + firstOffset, oy + w);
                innerPaint = null;
            } else {
                innerPaint = barPaints[index];
            }

            // When stopping, the static bars sweep in from the left over the animated ones.
            if (state == State.STOPPING && cycle.iteration >= stopCount) {
                // The sweep covers 1.75 times the width over one cycle, so at fraction 1 the
                // static bars reach past the right edge; oy is then shifted so the animated bars
                // are drawn pushed right behind them.
                float strollRange = w * 1.75f;
                float strollDistance = INTERPOLATOR.getInterpolation(cycle.fraction) * strollRange;
                drawBarsInRange(canvas, oy, ox, w, h, oy, oy + firstOffset + strollDistance);
                oy += strollDistance;
                trailingFillPaint = null;
            } else {
                int nextindex = index < barPaints.length - 1 ? index + 1 : 0;
                trailingFillPaint = barPaints[nextindex];
            }

            // Fills each span between consecutive sorted edges: spans starting left of the first
            // bar's edge take trailingFillPaint, the rest take innerPaint. A null paint leaves the
            // span empty, and with no innerPaint the loop stops at the first bar's edge because
            // the static bars cover everything to its right.
            for (int i = 0; i < len; i++) {
                float xLeft = 0;
                if (i != 0) {
                    xLeft = offsets[i - 1] + BAR_GAP;
                    if (xLeft < 0) xLeft = 0F;
                }

                if (innerPaint == null && xLeft >= firstOffset) {
                    break;
                }

                float x = offsets[i];
                // Skips spans that collapsed, for example when two edges coincide once the gap is
                // added.
                if (x <= xLeft) continue;
                Paint pt;
                if (xLeft < firstOffset) {
                    pt = trailingFillPaint;
                } else {
                    pt = innerPaint;
                }
                if (pt != null) {
                    canvas.drawRect(oy + xLeft, ox, oy + x, ox + h, pt);
                }
            }

            // Fills from the last edge plus the gap to the right side, choosing the paint by the
            // same first-edge rule as the loop.
            float trailingoffset = offsets[len - 1] + BAR_GAP;
            if (trailingoffset < w) {
                Paint tail;
                if (trailingoffset >= firstOffset) {
                    tail = innerPaint;
                } else {
                    tail = trailingFillPaint;
                }

                if (tail != null) {
                    canvas.drawRect(oy + trailingoffset, ox, w, ox + h, tail);
                }
            }

        } else {
            drawBars(canvas, oy, ox, w, h);
        }

        if (animate && pressed) {
        }

        // Keeps requesting frames until the state machine reaches IDLE.
        if (state != State.IDLE) {
            invalidateSelf();
        }
    }

    private void drawBars(Canvas c, float ox, float oy, float w, float h) {
        float barWidth = w / 4f;
        fillRect(c, ox, oy, barWidth, h, greenPaint);
        fillRect(c, ox + barWidth, oy, barWidth, h, bluePaint);
        fillRect(c, ox + barWidth * 2, oy, barWidth, h, redPaint);
        fillRect(c, ox + barWidth * 3, oy, barWidth, h, goldPaint);
    }

    /**
     * Draws the same four bars as drawBars, but clips each one to the horizontal range startX to
     * endX and drops any bar with nothing inside that range.
     */
    private void drawBarsInRange(Canvas c, float ox, float oy, float w, float h, float startX, float endX) {
        float barWidth = w / 4f;
        fillClippedRect(c, ox, oy, barWidth, h, startX, endX, greenPaint);
        fillClippedRect(c, ox + barWidth, oy, barWidth, h, startX, endX, bluePaint);
        fillClippedRect(c, ox + barWidth * 2, oy, barWidth, h, startX, endX, redPaint);
        fillClippedRect(c, ox + barWidth * 3, oy, barWidth, h, startX, endX, goldPaint);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Cycle length scales with width at 1800 ms per 320 dp, so a strip 640 dp wide takes 3600
        // ms per cycle; a zero width gives a duration of 0.
        duration = (long) (((float) bounds.width() / DensityUtils.dpToPx(320f)) * 1800f);
        invalidateSelf();
    }

    private static void fillRect(Canvas c, float ox, float oy, float w, float h, Paint st) {
        c.drawRect(ox, oy, ox + w, oy + h, st);
    }

    /**
     * Clamps the left side to startX and the right side to endX. For example, a bar from 10 to 30
     * with range 20 to 100 draws 20 to 30, and a bar lying wholly outside the range draws nothing.
     */
    private static void fillClippedRect(Canvas c, float ox, float oy, float w, float h, float startX, float endX, Paint st) {
        if (ox < startX) {
            ox = startX;
        }
        float right = ox + w;
        if (right > endX) {
            right = endX;
        }
        if (ox < right) {
            c.drawRect(ox, oy, right, oy + h, st);
        }
    }

    private static Paint createPaint(int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        return paint;
    }

    private enum State {
        IDLE,
        STARTING,
        ACTIVE,
        STOPPING_BEFORE_ACTIVE,
        STOPPING
    }
}
