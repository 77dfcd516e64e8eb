package com.garlelio.sdk2.analytics.context;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewParent;

import com.garlelio.sdk2.api.generated.thing.ActionContext;

import java.lang.reflect.Method;

/**
 * Finds the ui context of a view: the nearest view (itself or a parent) that provides one, else
 * the provider its activity has bound to the view or a parent.
 */
public final class ActionContexts {

	private ActionContexts() {
	}

	public static ActionContext forView(View view) {
		// The first provider found, walking from the view up through its parents, wins even when
		// it gives null; views higher up are not asked.
		for (View v = view; v != null; ) {
			if (v instanceof com.garlelio.sdk2.api.action.ActionContextProvider) {
				return ((com.garlelio.sdk2.api.action.ActionContextProvider) v).getActionContext();
			}
			ViewParent parent = v.getParent();
			v = parent instanceof View ? (View) parent : null;
		}
		if (view == null) return null;
		Object host = unwrap(view.getContext());
		if (host != null) {
			try {
				// Only a public getActionContext(View) on the activity is found. Exceptions thrown
				// inside it are swallowed with the rest, and the search falls through to the
				// screen's context.
				Method m = host.getClass().getMethod("getActionContext", View.class);
				Object provider = m.invoke(host, view);
				// A return value that is not a provider is ignored.
				if (provider instanceof com.garlelio.sdk2.api.action.ActionContextProvider) {
					return ((com.garlelio.sdk2.api.action.ActionContextProvider) provider).getActionContext();
				}
			} catch (ReflectiveOperationException ignored) {
				// The activity binds no contexts to views.
			}
		}
		return forContext(view.getContext());
	}

	/** The context of a screen: its activity's, when the activity provides one. */
	public static ActionContext forContext(Context context) {
		Object host = unwrap(context);
		if (host instanceof com.garlelio.sdk2.api.action.ActionContextProvider) {
			return ((com.garlelio.sdk2.api.action.ActionContextProvider) host).getActionContext();
		}
		return null;
	}

	private static Object unwrap(Context context) {
		Context c = context;
		while (c instanceof ContextWrapper) {
			// An activity is returned as soon as it is met, before its own base is unwrapped.
			if (c instanceof android.app.Activity) return c;
			Context base = ((ContextWrapper) c).getBaseContext();
			// A wrapper that is its own base would loop forever, so the walk stops there.
			if (base == c) break;
			c = base;
		}
		return c;
	}
}
