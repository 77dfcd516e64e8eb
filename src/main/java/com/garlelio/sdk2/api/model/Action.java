package com.garlelio.sdk2.api.model;

/**
 * An action of the api: a model sent to the server, named by its "action" field.
 */
public interface Action extends Model {

	/** Where in the ui the action was taken. */
	@Override
	default com.garlelio.sdk2.api.generated.thing.ActionContext getContext() {
		// There is no context by default. Implementors that know where they were taken override
		// this.
		return null;
	}
}
