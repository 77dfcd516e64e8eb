/*
 * Decorative view that hands its whole area and drawable state to a FeedColors instance and draws
 * it each frame. The instance is accepted as the view's own drawable, so its invalidations repaint
 * the view. The bar asks for a minimum height taken from a dimension resource.
 */
package com.garlelio.sdk.util.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.owen.AgainPro.R;
import com.garlelio.app.App;
import com.garlelio.sdk.util.loading.FeedColors;
import com.garlelio.util.android.view.ThemedView;

/**
 * A decorative bar that draws the rainbow
 */
public class RainbowBar extends ThemedView {

    /**
     * Read once at class load from the app context, so the app must be set up before this class is
     * first used.
     */
    public static final int barHeight =
            App.getApp().getContext().getResources().getDimensionPixelSize(R.dimen.rainbow_bar_height);

    private FeedColors rainbow;

    public RainbowBar(Context context) {
        super(context);
        initRainbow();
    }

    public RainbowBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initRainbow();
    }

    public RainbowBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRainbow();
    }

    private void initRainbow() {
        rainbow = new FeedColors(this);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // The null check stops a null drawable from matching before initRainbow has run.
        if (who == rainbow && rainbow != null) return true;
        else return super.verifyDrawable(who);
    }

    public FeedColors getRainbow() {
        return rainbow;
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        // The default measuring uses this as the floor for height.
        return barHeight;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Forwards pressed and other view states, then redraws.
        rainbow.setState(getDrawableState());
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The bounds span the full view, so the colors fill it.
        rainbow.setBounds(0, 0, w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        rainbow.draw(canvas);
    }

}
