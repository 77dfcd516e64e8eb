package com.garlelio.sdk2.view;

import com.garlelio.sdk.util.ActivityHost;

/** Actions for sponsored items; declares no actions of its own. */
public class SponsoredItemActions extends BaseActions implements SponsoredMarker {

	/**
	 * Only host access is provided; there are no actions.
	 */
	public SponsoredItemActions(ActivityHost host) {
		super(host);
	}

}
