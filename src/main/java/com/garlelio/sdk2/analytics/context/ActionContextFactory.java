package com.garlelio.sdk2.analytics.context;

import com.garlelio.sdk2.api.generated.thing.ActionContext;

/**
 * Reads the view and section of actions from their provider.
 */
public final class ActionContextFactory {

	private ActionContextFactory() {
	}

	/** The view and section the provider gives; the item and the screen tracker add nothing yet. */
	public static ActionContextInfo create(com.garlelio.sdk2.api.action.ActionContextProvider provider, Object tracker, Object item) {
		// With no provider, or a provider that gives no context, both view and section are null.
		ActionContext context = provider != null ? provider.getActionContext() : null;
		return new ActionContextInfo(context != null ? context.view : null, context != null ? context.section : null);
	}
}
