package com.garlelio.sdk2.analytics.context;

/**
 * A view or presenter that gives the ui context of the actions taken in it.
 */
public interface ActionContextProvider extends com.garlelio.sdk2.api.action.ActionContextProvider {
}
