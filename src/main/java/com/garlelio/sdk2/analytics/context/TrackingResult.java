package com.garlelio.sdk2.analytics.context;

import com.garlelio.sdk2.api.codec.Timestamp;
import com.garlelio.sdk2.api.generated.thing.ActionContext;

/**
 * When and where an action was taken.
 */
public class TrackingResult {

	/**
	 * It is null when the provider was null or gave no context.
	 */
	public final Timestamp time;
	public final ActionContext context;

	public TrackingResult(Timestamp time, ActionContext context) {
		this.time = time;
		this.context = context;
	}
}
