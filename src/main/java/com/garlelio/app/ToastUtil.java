/*
 * Creates and shows long toasts styled with the app's light theme. showOrReuse updates and shows a
 * toast on the main thread, and from other threads reposts itself to the main thread. show starts
 * with no toast, and showSingle reuses one shared instance across its calls.
 */
package com.garlelio.app;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import com.owen.AgainPro.R;

public class ToastUtil {

    /**
     * Used only by showSingle; created on its first call and kept for later ones.
     */
    private static Toast toast;

    public static Toast makeToast(int resId) {
        return Toast.makeText(getThemedContext(), resId, Toast.LENGTH_LONG);
    }

    public static Toast makeToast(CharSequence text) {
        return Toast.makeText(getThemedContext(), text, Toast.LENGTH_LONG);
    }

    /**
     * Example: on the main thread with t null, a new toast is made, shown and returned; with t
     * given, its text and duration are reset and it is shown again. Off the main thread the call
     * is posted to run later and null is returned, so the caller never gets the toast created
     * then.
     */
    public static Toast showOrReuse(final int resId, final Toast t) {
        if (App.isMainThread()) {
            Toast toast = t;
            if (t != null) {
                toast.setText(resId);
                toast.setDuration(Toast.LENGTH_LONG);
            } else {
                toast = makeToast(resId);
            }
            toast.show();
            return toast;
        } else {
            App.post(new Runnable() {
                @Override
                public void run() {
                    showOrReuse(resId, t);
                }
            });
            return null;
        }
    }

    /**
     * Same flow as the resource-id version, with the text set directly.
     */
    public static Toast showOrReuse(final CharSequence text, final Toast t) {
        if (App.isMainThread()) {
            Toast toast = t;
            if (t != null) {
                toast.setText(text);
                toast.setDuration(Toast.LENGTH_LONG);
            } else {
                toast = makeToast(text);
            }
            toast.show();
            return toast;
        } else {
            App.post(new Runnable() {
                @Override
                public void run() {
                    showOrReuse(text, t);
                }
            });
            return null;
        }
    }

    public static Toast show(int resId) {
        return showOrReuse(resId, null);
    }

    public static Toast show(CharSequence text) {
        return showOrReuse(text, null);
    }

    /**
     * Shows the toast using a single reused instance.
     */
    public static void showSingle(CharSequence text) {
        // The first call creates the toast; later calls change its text and show the same instance
        // again.
        if (toast == null) {
            toast = makeToast(text);
        }
        toast.setText(text);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    private static Context getThemedContext() {
        // Wraps the application context in the light theme so toasts get the app's styling.
        return new ContextThemeWrapper(App.getApp().getContext(), R.style.Theme_PocketDefault_Light);
    }

}
