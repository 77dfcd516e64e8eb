/*
 * Shows one undo message as a floating panel over whichever activities it is shown on, keeping one
 * window per activity in a map. show starts a five-second timer that ends in dismiss, and touching
 * the button restarts it. A click sends every ItemAction, swaps in the confirmation text and
 * shortens the timer to two seconds. Each timer fades all windows out during its last 333 ms.
 * dismiss runs once, removes all windows and notifies the listener; after it, show, showOn, hideOn
 * and the click and touch handlers do nothing.
 */
package com.garlelio.app.undo;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.owen.AgainPro.R;
import com.garlelio.sdk.api.action.ItemAction;
import com.garlelio.sdk.debug.Log2;
import com.garlelio.util.android.DensityUtils;
import com.garlelio.util.android.animation.Interpolators;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Undo bar which can be hidden and shown on different activities
 */
public class UndoBar implements View.OnClickListener, View.OnTouchListener {

    private final String message;
    private final String confirmation;
    private final List<ItemAction> actions;
    /**
     * Keyed by activity. Showing on the same activity again replaces its entry, and entries are
     * not removed on hide or dismiss.
     */
    private final Map<Activity, UndoWindow> windows = new HashMap<>();

    /**
     * undone blocks a second undo click and stops touches from restarting the timer.
     */
    private boolean undone;
    private boolean dismissed;
    /**
     * Wall-clock time of show, used by showOn to continue a partly played fade-in. It stays zero
     * until show runs.
     */
    private long shownAt;
    private DismissListener listener;

    /**
     * Bound to the looper of the thread that constructs the bar; it runs the timers and the
     * deferred window shows.
     */
    private final Handler handler = new Handler();
    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    /**
     * Fades every window in the map, shown or hidden, to transparent over 333 ms. scheduleHide
     * posts it 333 ms before dismissRunnable, so the fade ends as the windows are removed.
     */
    private final Runnable fadeRunnable = new Runnable() {
        @Override
        public void run() {
            for (UndoWindow w : windows.values()) {
                w.view.animate()
                        .alpha(0f)
                        .setDuration(333)
                        .setInterpolator(Interpolators.FADE_OUT);
            }
        }
    };

    protected UndoBar(String message, String confirmation, List<ItemAction> actions) {
        this.message = message;
        this.confirmation = confirmation;
        this.actions = actions;
    }

    public void setListener(DismissListener listener) {
        this.listener = listener;
    }

    public void show() {
        if (dismissed)
            return;
        // Adds no window itself; showOn does that and uses this time to pick the starting alpha.
        shownAt = System.currentTimeMillis();
        scheduleHide(5000);
    }

    private View inflateView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.undobar_layout, null);

        Button button = (Button) view.findViewById(R.id.undobar_button);
        button.setOnClickListener(this);
        button.setOnTouchListener(this);

        TextView message = (TextView) view.findViewById(R.id.undobar_message);
        message.setText(this.message);

        TextView confirmation = (TextView) view.findViewById(R.id.confimation_textView);
        confirmation.setText(this.confirmation);

        if (DensityUtils.isLargeScreen(true)) {
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.f);
            message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.f);
            confirmation.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.f);
            view.findViewById(R.id.container_layout).setPadding(0,0,0, DensityUtils.dpToPx(40f));
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        // Acts at most once and never after dismissal. It sends every action in list order, shows
        // the confirmation in each window, then dismisses after 2000 ms, with the fade starting at
        // 1667 ms.
        if (undone || dismissed)
            return;

        undone = true;
        for (ItemAction action : actions)
            action.send();
        for (UndoWindow w : this.windows.values())
            w.showConfirmation();
        scheduleHide(2000);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (undone || dismissed)
            return false;

        // Down, up and move each restart the full five-second timer, so the bar stays while the
        // user handles the button. Returning false lets the click still be delivered.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                scheduleHide(5000);
                break;
        }

        return false;
    }

    private void scheduleHide(long wait) {
        if (dismissed)
            return;

        // Both pending runnables are removed first, so at most one dismiss and one fade are queued
        // and a later call replaces the earlier timings.
        handler.removeCallbacks(dismissRunnable);
        handler.removeCallbacks(fadeRunnable);
        handler.postDelayed(dismissRunnable, wait);
        // Example: a wait of 5000 fades at 4667 ms and dismisses at 5000 ms; a wait of 2000 fades
        // at 1667 ms.
        handler.postDelayed(fadeRunnable, wait-333);
    }

    public void showOn(final Activity activity) {
        if (dismissed)
            return;

        // A fresh view and window are built on every call, even for an activity already in the
        // map.
        final UndoWindow window = new UndoWindow(activity, inflateView(activity));

        // If the activity's window is not yet active, or the activity is finishing, the check is
        // retried once on a later handler pass. The window is skipped if it is still not ready.
        if (activity.getWindow().isActive() && !activity.isFinishing()) {
            window.show();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (activity.getWindow().isActive() && !activity.isFinishing())
                        window.show();
                }
            });
        }

        // Stored even when the window was not added; dismiss then calls hide on it, which returns
        // early because shown is false.
        this.windows.put(activity, window);

        // Continues the fade-in from where it would be. Example: 100 ms after show the view starts
        // near alpha 0.3 and animates to 1 over about 233 ms. At 333 ms or later, or if show never
        // ran, it is opaque at once.
        long open = System.currentTimeMillis() - shownAt;
        if (open >= 333) {
            // Already faded in. Simply set alpha to 1
            window.view.setAlpha(1f);
        } else {
            long faded = (long) ((open / 333f) * 333);
            window.view.setAlpha(open / 333f);
            window.view.animate()
                    .alpha(1f)
                    .setDuration(333 - faded)
                    .setInterpolator(Interpolators.FADE_IN);
        }
    }

    public void hideOn(Activity activity) {
        if (dismissed)
            return;

        // Only takes the window off the screen; the map entry stays until showOn for that activity
        // replaces it.
        UndoWindow bar = this.windows.get(activity);
        if (bar != null) {
            bar.hide();
        }
    }

    public void dismiss() {
        if (dismissed)
            return;

        // Set before windows are removed and the listener runs, so re-entrant calls return early.
        dismissed = true;

        handler.removeCallbacks(dismissRunnable);
        handler.removeCallbacks(fadeRunnable);

        for (UndoWindow w : this.windows.values())
            w.hide();

        if (listener != null) {
            listener.onDismiss();
        }
    }

    /**
     * One floating window holding the bar's view, attached to a single activity's WindowManager.
     * shown records whether the view is currently added, so show and hide each take effect once.
     */
    private static class UndoWindow {

        private final Activity activity;
        private final WindowManager windowManager;
        private final View view;
        private boolean shown;

        private UndoWindow(Activity activity, View view) {
            this.activity = activity;
            this.windowManager = activity.getWindowManager();
            this.view = view;
        }

        private void show() {
            if (shown)
                return;

            shown = true;

            // A panel window that never takes focus, so the activity keeps key input, laid out in
            // screen coordinates.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                    PixelFormat.TRANSLUCENT);

            // Bottom-centred and lifted 80dp from the bottom edge. Window animations are off
            // because fading is done on the view's alpha.
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            params.y = DensityUtils.dpToPx(80f);
            params.windowAnimations = 0;
            this.windowManager.addView(this.view, params);
        }

        private void hide() {
            if (!shown)
                return;

            shown = false;
            try {
                // If removal throws, the view is hidden and the error logged, so dismissal still
                // goes on to the other windows.
                windowManager.removeView(this.view);
            } catch (Throwable t) {
                view.setVisibility(View.GONE);
                Log2.logException(t);
            }
        }

        /**
         * Replaces the message-and-button layout with the confirmation text.
         */
        public void showConfirmation() {
            view.findViewById(R.id.regular_layout).setVisibility(View.GONE);
            view.findViewById(R.id.confimation_textView).setVisibility(View.VISIBLE);
        }
    }

    protected interface DismissListener {
        void onDismiss();
    }
}
