package com.garlelio.sdk2.view;

/**
 * User actions
 */
public interface ExtendedFeedItemActions extends FeedItemActions {


}
