package com.garlelio.sdk2.action.info;

import android.view.View;

import com.garlelio.sdk2.analytics.context.ActionContexts;
import com.garlelio.sdk2.api.generated.thing.ActionContext;
import com.garlelio.sdk2.api.model.Model;

/**
 * Reads where an action on a model was taken from the view it was taken on.
 */
public final class ActionHelper {

	private ActionHelper() {
	}

	public static ActionInfo create(View view, Model target) {
		// With no context found, both location and section are null. The target is kept as given.
		ActionContext context = ActionContexts.forView(view);
		return new ActionInfo(context != null ? context.view : null, context != null ? context.section : null, target);
	}
}
