package com.garlelio.sdk2.analytics.tracking;

import android.content.Context;
import android.view.View;

import com.garlelio.sdk2.analytics.context.ActionContexts;
import com.garlelio.sdk2.api.actions.ActionDetails;
import com.garlelio.sdk2.api.codec.Timestamp;
import com.garlelio.sdk2.api.generated.thing.ActionContext;

/**
 * The time and ui context of an action, read when it happens. As the details of an engagement
 * event, its label is the context's view and its value the context's section.
 */
public class TrackingParams extends ActionDetails {

	public final ActionContext context;
	public final Timestamp time;

	public TrackingParams(ActionContext context, Timestamp time) {
		// With a null context, label and value are both null.
		super(context != null ? context.view : null, context != null ? context.section : null);
		this.context = context;
		this.time = time;
	}

	public static TrackingParams from(View view) {
		// The context is never null: without a provider it is an empty built one, so readers need
		// not check it.
		return new TrackingParams(orEmpty(ActionContexts.forView(view)), Timestamp.now());
	}

	public static TrackingParams from(Context context) {
		return new TrackingParams(orEmpty(ActionContexts.forContext(context)), Timestamp.now());
	}

	private static ActionContext orEmpty(ActionContext context) {
		// A fresh empty context is built on each call.
		return context != null ? context : new ActionContext.Builder().build();
	}
}
