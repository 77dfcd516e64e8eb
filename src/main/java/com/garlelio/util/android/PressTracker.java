/*
 * Watches touches on an activity's window by swapping the window's callback for a proxy that first
 * looks at every dispatchTouchEvent and then forwards each call to the callback that was there
 * before. A first finger going down marks the window pressed, and an up or cancel clears it. Every
 * change goes to onPressedChanged with the Target of the watched activity. stop, which start also
 * calls first, puts the old callback back and ends a press in progress.
 */
package com.garlelio.util.android;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.Window;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Reports when a finger goes down on, and comes up from, the window of an activity. It watches
 * the touches the window dispatches, so it sees them before any view does.
 */
public abstract class PressTracker {

	/** The window being watched. */
	public static class Target {
		public final Activity activity;

		Target(Activity activity) {
			this.activity = activity;
		}
	}

	private Window window;
	private Window.Callback original;
	private Window.Callback installed;
	private Target target;
	private boolean pressed;

	protected abstract void onPressedChanged(boolean pressed, Target target);

	/** Starts watching the activity of the context; a context without one is ignored. */
	public void start(Context context) {
		// Undoes any earlier start before target is replaced below, so a press on the old window
		// ends with the old target.
		stop();
		Activity activity = ContextUtil.getActivity(context);
		if (activity == null || activity.getWindow() == null) {
			return;
		}
		window = activity.getWindow();
		original = window.getCallback();
		// The proxy forwards to this captured callback, not to the field, so a later stop or start
		// does not change where it sends calls.
		final Window.Callback delegate = original;
		target = new Target(activity);
		installed = (Window.Callback) Proxy.newProxyInstance(Window.Callback.class.getClassLoader(),
				new Class<?>[]{Window.Callback.class}, new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						// The touch is seen before the original callback gets it, whatever that
						// callback then returns.
						if ("dispatchTouchEvent".equals(method.getName()) && args != null && args[0] instanceof MotionEvent) {
							onTouch((MotionEvent) args[0]);
						}
						if (delegate == null) {
							// With nothing to forward to, a boolean method answers false, since a
							// null returned for a primitive boolean would fail when unboxed.
							return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
						}
						try {
							return method.invoke(delegate, args);
						} catch (InvocationTargetException e) {
							// Rethrows what the callback threw, not the reflection wrapper around
							// it.
							throw e.getCause();
						}
					}
				});
		window.setCallback(installed);
	}

	/** Stops watching; an ongoing press ends. */
	public void stop() {
		// The old callback goes back only while the proxy is still the window's callback; a newer
		// callback set since then is left in place.
		if (window != null && window.getCallback() == installed) {
			window.setCallback(original);
		}
		if (pressed) {
			setPressed(false);
		}
		window = null;
		original = null;
		installed = null;
	}

	public boolean isPressed() {
		return pressed;
	}

	private void onTouch(MotionEvent event) {
		// Only ACTION_DOWN (first finger) and ACTION_UP or ACTION_CANCEL (last finger, or an
		// aborted gesture) change the state; extra fingers going down or up leave it alone.
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				setPressed(true);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				setPressed(false);
				break;
			default:
				break;
		}
	}

	private void setPressed(boolean pressed) {
		// Reports only real changes, so a repeated down, or an up without a press, makes no call.
		if (this.pressed != pressed) {
			this.pressed = pressed;
			onPressedChanged(pressed, target);
		}
	}
}
