package com.garlelio.sdk2.view.visibility;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Ties an object to the life of an activity: it can be looked up for the activity while the
 * activity lives and is dropped when it is destroyed.
 */
public final class ActivityBinder {

	/**
	 * Weak keys, so this map alone does not keep an activity alive.
	 */
	private static final Map<Activity, Object> BOUND = new WeakHashMap<>();

	private ActivityBinder() {
	}

	public static synchronized void bind(Object scope, Activity activity) {
		// A null activity binds nothing.
		if (activity == null) return;
		// Checked before the put: the lifecycle callbacks are registered only when the map was
		// empty.
		boolean first = BOUND.isEmpty();
		BOUND.put(activity, scope);
		if (first) {
			activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
				@Override public void onActivityCreated(Activity a, Bundle b) {}
				@Override public void onActivityStarted(Activity a) {}
				@Override public void onActivityResumed(Activity a) {}
				@Override public void onActivityPaused(Activity a) {}
				@Override public void onActivityStopped(Activity a) {}
				@Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}

				@Override
				public void onActivityDestroyed(Activity a) {
					// Same lock as bind and scopeOf, since the callback runs outside their
					// synchronized methods.
					synchronized (ActivityBinder.class) {
						BOUND.remove(a);
					}
				}
			});
		}
	}

	/** The object bound to the activity, or null. */
	public static synchronized Object scopeOf(Activity activity) {
		return BOUND.get(activity);
	}
}
