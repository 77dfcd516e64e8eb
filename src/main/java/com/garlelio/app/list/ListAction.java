/*
 * Pairs one of two list action types with tracking parameters, both fixed at construction.
 */
package com.garlelio.app.list;

import com.garlelio.sdk2.analytics.tracking.TrackingParams;

class ListAction {
    public final ActionType action;
    public final TrackingParams data;

    ListAction(ActionType action, TrackingParams data) {
        this.action = action;
        this.data = data;
    }

    enum ActionType {
        OPEN_LIST_SETTINGS, DISMISS_INTRO_HEADER
    }
}
