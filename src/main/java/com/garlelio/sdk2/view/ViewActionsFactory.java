/*
 * Builds the action objects for one host once and hands them out, so each getter returns the same
 * instance on every call. The one-argument constructor wraps the host in a ContextHolderImpl.
 */
package com.garlelio.sdk2.view;

import com.garlelio.sdk.util.ActivityHost;

public class ViewActionsFactory {

	private final SponsoredFeedActions sponsoredActions;
	private final SponsoredMarker markedActions;
	private final ItemActions itemActions;
	private final ContextHolder contextHolder;

	public ViewActionsFactory(ActivityHost host) {
		this(host, new ContextHolderImpl(host));
	}

	public ViewActionsFactory(ActivityHost host, ContextHolder contextHolder) {
		// All three action objects share the same host.
		this.sponsoredActions = new SponsoredFeedActionsImpl(host);
		this.markedActions = new SponsoredItemActions(host);
		this.itemActions = new ItemActionsImpl(host);

		this.contextHolder = contextHolder;
	}

	public SponsoredFeedActions getSponsoredActions() {
		return sponsoredActions;
	}

	public ItemActions getItemActions() {
		return itemActions;
	}

}
