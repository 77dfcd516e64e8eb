package com.garlelio.sdk2.api.action;

import com.garlelio.sdk2.api.generated.thing.ActionContext;

/**
 * Gives the ui context of actions taken in a part of the ui.
 */
public interface ActionContextProvider {

	/**
	 * It may return null; the lookups in ActionContexts return that as is.
	 */
	ActionContext getActionContext();
}
