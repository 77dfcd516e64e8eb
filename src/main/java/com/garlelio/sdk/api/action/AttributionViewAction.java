package com.garlelio.sdk.api.action;

import com.garlelio.sdk.attribution.Attribution;

/**
 * An attribution has been displayed to the user.
 */
public class AttributionViewAction extends BaseAction {

	public AttributionViewAction(Attribution attribution, int rank) {
		// The UI context is built from the attribution and its rank.
		super("attribution_view", UiContext.of(attribution, rank));
	}

}
