package com.garlelio.sdk.api.action;

/**
 * User interaction with an attribution.
 */
public class AttributionAction extends BaseAction {

	public AttributionAction(UiContext uiContext) {
		// Uses BaseAction, so only the action and its context are sent.
		super("attribution_action", uiContext);
	}

}
