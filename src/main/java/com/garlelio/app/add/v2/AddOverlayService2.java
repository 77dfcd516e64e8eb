/*
 * Shows the add overlay in a system window from a started service, so the overlay can stay up
 * after the saving activity has finished. startWithItem sends an intent whose item onStartCommand
 * pushes into itemSubject. The presenter, bound in the constructor, reacts by calling showOverlay,
 * which builds a new AddOverlayView, routes its clicks and touches into the subjects the presenter
 * already watches, and adds it to the WindowManager. hideOverlay animates the view out, then
 * dismiss removes it and stops the service; onDestroy also calls dismiss.
 */
package com.garlelio.app.add.v2;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.owen.AgainPro.R;
import com.garlelio.app.App;
import com.garlelio.app.add.AddLauncher;
import com.garlelio.app.add.AddOverlayView;
import com.garlelio.app.add.IntentItem;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.prefs.DataStore;
import com.garlelio.util.android.AndroidVersion;
import com.garlelio.util.android.BundleArgs;
import com.garlelio.util.android.DensityUtils;
import com.garlelio.util.android.OverlayWindows;

/** Shows the add overlay as a system window, so no activity has to stay open for it. */
public class AddOverlayService2 extends Service implements AddContract.View2 {

    /**
     * Window width of 220 dp, converted to pixels once when the class loads.
     */
    private static final int overlayWidth = DensityUtils.dpToPx(220.0F);

    /**
     * Set by every onStartCommand and cleared in onDestroy; shared by all instances because it is
     * static.
     */
    private static boolean running;

    private AddOverlayView overlayView;
    private final Subject<IntentItem> itemSubject = PublishSubject.create();
    private final Subject<Object> logoSubject = PublishSubject.create();
    private final Subject<Object> tagSubject = PublishSubject.create();
    private final Subject<Object> shareSubject = PublishSubject.create();
    private final Subject<MotionEvent> touchSubject = PublishSubject.create();
    private final Subject<MotionEvent> outsideSubject = PublishSubject.create();

    public AddOverlayService2() {
        // Binding here makes the presenter's subscriptions exist before the first onStartCommand
        // pushes an item into itemSubject.
        new AddContract.Presenter().bind(this);
    }

    /**
     * Before Marshmallow only the addOverlay preference decides; from Marshmallow the app must
     * also hold the draw-over-other-apps permission, otherwise the result is false whatever the
     * preference says.
     */
    public static boolean canShowOverlay() {
        // on newer versions, check for the overlay permission
        if (AndroidVersion.isPreMarshmallow()) {
            return DataStore.get(ApiPreferences.addOverlay);
        } else if (Settings.canDrawOverlays(App.getApp().getContext())) {
            return DataStore.get(ApiPreferences.addOverlay);
        } else {
            return false;
        }
    }

    /** Whether the overlay service is up, so saves it starts count as overlay saves. */
    public static boolean isRunning() {
        return running;
    }

    public static void startWithItem(Context context, IntentItem intentItem) {
        Intent intent = new Intent(context, AddOverlayService2.class);
        // The action must match the string onStartCommand compares against; an intent with any
        // other action only sets running.
        intent.setAction("com.garlelio.service.AddOverlayService.show");
        intent.putExtra("intentItem", intentItem);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // running is set before the null check, so a restart without an intent still marks the
        // service as running.
        running = true;
        // The system passes a null intent when it restarts a sticky service; nothing is shown in
        // that case.
        if (intent == null) return START_STICKY;

        if ("com.garlelio.service.AddOverlayService.show".equals(intent.getAction())) {
            itemSubject.onNext(BundleArgs.getParcelable(intent, "intentItem", IntentItem.class));
        }

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;
        dismiss();
    }

    @Override public Observable<IntentItem> itemStream() {
        return itemSubject.hide();
    }

    @Override public Observable<Object> logoClicks() {
        return logoSubject.hide();
    }

    @Override public Observable<Object> tagClicks() {
        return tagSubject.hide();
    }

    @Override public Observable<Object> shareClicks() {
        return shareSubject.hide();
    }

    @Override public Observable<MotionEvent> buttonTouches() {
        return touchSubject.hide();
    }

    @Override public Observable<MotionEvent> outsideTouches() {
        return outsideSubject.hide();
    }


    @Override public void showOverlay() {
        // An earlier overlay is removed first, so a second item replaces the window instead of
        // adding another one.
        if (overlayView != null) removeOverlayView(this, overlayView);
        overlayView = new AddOverlayView(this);
        // Each new view feeds the same long-lived subjects, so the presenter's subscriptions from
        // the constructor keep working across replaced views.
        overlayView.getLogoClicks().subscribe(logoSubject);
        overlayView.getTagClicks().subscribe(tagSubject);
        overlayView.getShareClicks().subscribe(shareSubject);
        overlayView.getButtonTouches().subscribe(touchSubject);
        // FLAG_WATCH_OUTSIDE_TOUCH below makes the window receive ACTION_OUTSIDE for touches
        // elsewhere on screen; only those events count as outside touches.
        AddOverlayView.touchesOf(overlayView).filter(event -> event.getAction() == MotionEvent.ACTION_OUTSIDE).subscribe(outsideSubject);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = overlayWidth;
        params.height = getResources().getDimensionPixelSize(R.dimen.add_overlay_offset);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // Not focusable and not touch modal, so keys and touches outside this small window still
        // reach whatever is underneath, while the watch flag reports them.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        params.format = PixelFormat.TRANSLUCENT;
        params.type = OverlayWindows.getWindowType();
        params.windowAnimations = android.R.style.Animation_Dialog;
        wm.addView(overlayView, params);

        // Posting delays animateIn until the view has been attached to the window by addView.
        overlayView.post(ShowOverlayRunnable.create(overlayView));
    }

    @Override public void hideOverlay() {
        // With no overlay shown there is nothing to animate, and the service is left running.
        if (overlayView == null) return;

        overlayView.animateOut(new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(Animator animation) {
                dismiss();
            }
        });
    }

    @Override public void dismissToast() {
        AddActivity2.cancelToast();
    }

    @Override
    public void openList() {
        AddLauncher.openList(this);
    }

    @Override
    public void showEditor(IntentItem item) {
        AddLauncher.shareIntentItem(this, item);
    }

    @Override
    public void showTagSheet(IntentItem item) {
        AddLauncher.tagIntentItem(this, item);
    }

    /**
     * The null check lets both the animation end and onDestroy call this; only the first call
     * removes the view and stops the service.
     */
    private void dismiss() {
        if (overlayView == null) return;
        removeOverlayView(this, overlayView);
        overlayView = null;
        stopSelf();
    }

    /**
     * Removes a view that was added as an overlay.
     * @param context any valid context.
     * @param overlay view added as an overlay.
     * @return true if the view was successfully removed.
     */
    public static boolean removeOverlayView(Context context, View overlay) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        try {
            wm.removeView(overlay);
            return true;
        } catch (Exception e) {
            // removing a view that wasn't added can cause exception, simply don't make it visible.
            overlay.setVisibility(View.GONE);
            // False tells the caller removal failed and the view was only hidden.
            return false;
        }
    }
}
