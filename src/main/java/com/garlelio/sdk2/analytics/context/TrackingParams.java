package com.garlelio.sdk2.analytics.context;

import com.garlelio.sdk2.api.codec.Timestamp;
import com.garlelio.sdk2.api.generated.thing.ActionContext;

/**
 * The time and ui context of actions taken on a provider.
 */
public final class TrackingParams {

	private TrackingParams() {
	}

	public static ActionContext actionContext(com.garlelio.sdk2.api.action.ActionContextProvider provider) {
		// A null provider gives a null context.
		return provider != null ? provider.getActionContext() : null;
	}

	/** Now, in the provider's context; the target is what the action is about. */
	public static TrackingResult forAction(com.garlelio.sdk2.api.action.ActionContextProvider provider, Object target) {
		// The time is read when this is called, not when the action is sent. The context may be
		// null.
		return new TrackingResult(Timestamp.now(), actionContext(provider));
	}
}
