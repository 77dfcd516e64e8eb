package com.garlelio.sdk2.view;

import com.garlelio.sdk.util.ActivityHost;

/**
 * User actions
 */
public class ExtendedFeedItemActionsImpl extends FeedItemActionsImpl implements ExtendedFeedItemActions {

	/**
	 * Adds nothing to FeedItemActionsImpl.
	 */
	public ExtendedFeedItemActionsImpl(ActivityHost host) {
		super(host);
	}

}
