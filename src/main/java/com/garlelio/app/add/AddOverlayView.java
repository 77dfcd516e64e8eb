/*
 * Draws and animates three overlay buttons and exposes their input as RxJava streams. The
 * constructor inflates the layout, binds views and dimensions, and builds two blurred paints from
 * the bound glow radius. It then gives each button a pressed glow and an idle shadow background
 * and hides it at zero scale. animateIn pops the buttons out with staggered delays, animateOut
 * fades them and reports the end through one listener, and disableClicks stops further clicks.
 * Click and touch observables let a caller react to presses without holding the views.
 */
package com.garlelio.app.add;

import io.reactivex.Observable;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindDimen;
import butterknife.BindInt;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding2.view.RxView;
import com.owen.AgainPro.R;
import com.garlelio.util.android.ViewMargins;

public class AddOverlayView extends RelativeLayout {
    @BindView(R.id.pocket)
    View mLogo;
    @BindView(R.id.tag)
    View mTag;
    @BindView(R.id.share)
    View mShare;
    /**
     * Pixel radius of the glow; also the padding added on each side of a button bitmap in
     * makeGlowDrawable.
     */
    @BindDimen(R.dimen.add_overlay_button_glow_radius)
    int mGlowRadius;
    /**
     * Horizontal distance the tag and share buttons travel, left and right respectively, while
     * animating in.
     */
    @BindDimen(R.dimen.add_overlay_button_x_offset)
    int mXOffset;
    @BindInt(android.R.integer.config_shortAnimTime)
    int mShortAnimTime;

    private final Interpolator overshootInterpolator = new OvershootInterpolator();
    private final Interpolator accelerateInterpolator = new AccelerateInterpolator();

    private final Paint glowPaint;
    private final Paint shadowPaint;

    public AddOverlayView(Context context) {
        this(context, null);
    }

    public AddOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout must be inflated before ButterKnife.bind so that the bound ids exist among
        // this view's children.
        inflate(context, R.layout.view_add_overlay, this);

        ButterKnife.bind(this);

        // The paints must be built after bind, because mGlowRadius is zero until then; the pressed
        // glow blurs twice as far as the idle shadow.
        glowPaint = new Paint();
        glowPaint.setColor(Color.rgb(0, 192, 255));
        glowPaint.setMaskFilter(new BlurMaskFilter(mGlowRadius * 2, BlurMaskFilter.Blur.OUTER));

        shadowPaint = new Paint();
        shadowPaint.setColor(Color.rgb(60, 60, 60));
        shadowPaint.setMaskFilter(new BlurMaskFilter(mGlowRadius, BlurMaskFilter.Blur.OUTER));

        // Runs after both paints exist because makeGlowDrawable reads them.
        prepareButton(mLogo);
        prepareButton(mTag);
        prepareButton(mShare);
    }

    private void prepareButton(View button) {
        // Zero scale keeps the button invisible until animateButtonIn grows it to 1.
        button.setScaleX(0);
        button.setScaleY(0);

        // Build background
        BitmapDrawable background = (BitmapDrawable) button.getBackground();
        // The layout must give each button a bitmap background, cast just above. The pressed state
        // is added first because WILD_CARD matches every state and StateListDrawable uses the
        // first match.
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[]{android.R.attr.state_pressed}, makeGlowDrawable(background, true));
        bg.addState(StateSet.WILD_CARD, makeGlowDrawable(background, false));

        ViewMargins.setBackground(button, bg);
        // CENTER_INSIDE never scales the icon up, so it stays at its own size inside the larger
        // padded background.
        if (button instanceof ImageView) {
            ((ImageView) button).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        button.setEnabled(true);
    }

    /**
     * Returns a bitmap padded by mGlowRadius on every side: the alpha mask is drawn blurred in the
     * chosen paint, then the original is drawn on top at the same spot. For a 48x48 source and a
     * radius of 8, the result is 64x64 and both draws land in (8, 8, 56, 56).
     */
    private BitmapDrawable makeGlowDrawable(BitmapDrawable sourceDrawable, boolean isPressed) {
        Bitmap sourceBitmap = sourceDrawable.getBitmap();
        // extractAlpha keeps only the shape's alpha, so the paint's color fills it; with the OUTER
        // blur, only a halo outside the shape shows.
        Bitmap bitmap = sourceBitmap.extractAlpha();
        Bitmap resultBitmap = Bitmap.createBitmap(
                sourceBitmap.getWidth() + mGlowRadius * 2,
                sourceBitmap.getHeight() + mGlowRadius * 2,
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = isPressed ? glowPaint : shadowPaint;

        Rect destinationRect = new Rect(
                mGlowRadius, mGlowRadius,
                sourceBitmap.getWidth() + mGlowRadius, sourceBitmap.getHeight() + mGlowRadius);
        canvas.drawBitmap(bitmap, null, destinationRect, paint);
        // Drawing the source second, with no paint, puts the unchanged icon over its halo.
        canvas.drawBitmap(sourceBitmap, null, destinationRect, null);

        return new BitmapDrawable(getResources(), resultBitmap);
    }

    /**
     * Only clicks are turned off; the buttons stay enabled, so touch listeners from touchesOf keep
     * receiving events.
     */
    public void disableClicks() {
        mLogo.setClickable(false);
        mTag.setClickable(false);
        mShare.setClickable(false);
    }

    /**
     * The logo appears at 200 ms; tag and share follow together at 750 ms, sliding out to opposite
     * sides by mXOffset.
     */
    public void animateIn() {
        animateButtonIn(mLogo, 0, 200);
        animateButtonIn(mTag, -mXOffset, 750);
        animateButtonIn(mShare, mXOffset, 750);
    }

    /**
     * All three fades share one duration and a zero delay, so the listener on the last one alone
     * signals when the whole set has finished.
     */
    public void animateOut(Animator.AnimatorListener animatorListener) {
        fadeOutAnimator(mLogo);
        fadeOutAnimator(mTag);
        fadeOutAnimator(mShare).setListener(animatorListener);
    }

    /**
     * xBy moves relative to the current position, so each call shifts the button again, while
     * translationY(0) returns it to its laid-out vertical spot. The overshoot interpolator makes
     * the scale pass 1 before settling.
     */
    private void animateButtonIn(final View view, float xOffset, long startDelay) {
        view.animate()
                .scaleX(1).scaleY(1)
                .xBy(xOffset).translationY(0)
                .setInterpolator(overshootInterpolator)
                .setDuration(300)
                .setStartDelay(startDelay)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Visibility is set only when the delayed animation actually starts, so a
                        // button that is not yet visible shows up as it begins to grow.
                        view.setVisibility(VISIBLE);
                    }
                });
    }

    private ViewPropertyAnimator fadeOutAnimator(View view) {
        // A zero start delay replaces the delay left on the view's animator by animateButtonIn.
        return view.animate()
                .alpha(0)
                .setInterpolator(accelerateInterpolator)
                .setDuration(mShortAnimTime)
                .setStartDelay(0);
    }

    /**
     * RxView.clicks installs the button's OnClickListener, so only one subscriber per button
     * receives clicks at a time.
     */
    public Observable<Object> getLogoClicks() {
        return RxView.clicks(mLogo);
    }


    public Observable<Object> getTagClicks() {
        return RxView.clicks(mTag);
    }

    public Observable<Object> getShareClicks() {
        return RxView.clicks(mShare);
    }

    /**
     * Subscribing attaches touch listeners to all three buttons; disposing detaches them.
     */
    public Observable<MotionEvent> getButtonTouches() {
        return Observable.merge(
                touchesOf(mLogo),
                touchesOf(mTag),
                touchesOf(mShare));
    }

    public static Observable<MotionEvent> touchesOf(final View button) {
        return Observable.create(emitter -> {
            // The subscription must happen on the main thread, because it sets a listener on a
            // view.
            io.reactivex.android.MainThreadDisposable.verifyMainThread();
            button.setOnTouchListener((v, event) -> {
                emitter.onNext(event);
                // Returning false leaves the event unconsumed, so the pressed state and click
                // handling still run.
                return false;
            });
            // MainThreadDisposable runs onDispose on the main thread and removes the listener when
            // the subscriber disposes.
            emitter.setDisposable(new io.reactivex.android.MainThreadDisposable() {
                @Override
                protected void onDispose() {
                    button.setOnTouchListener(null);
                }
            });
        });
    }

}
