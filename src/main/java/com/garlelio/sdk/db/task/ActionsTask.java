/*
 * Runs the action logging step for either one tracked action or a list of them. The constructor
 * used decides which of the two fields is set, and the other is left null; the caller's flag goes
 * into persistent.
 */
package com.garlelio.sdk.db.task;

import com.garlelio.sdk.api.action.TrackedAction;

import java.util.ArrayList;

/**
 * Utility class for adding actions.
 */
public class ActionsTask extends ActionLog {

    public ActionsTask(ArrayList<TrackedAction> actions, boolean log) {
        this.actions = actions;
        this.action = null;
        persistent = log;
    }

    public ActionsTask(TrackedAction action, boolean log) {
        this.action = action;
        this.actions = null;
        persistent = log;
    }

    private final TrackedAction action;
    private final ArrayList<TrackedAction> actions;

    @Override
    protected void performTask() {
        // A single action is checked first; when it is null, the list is iterated, so the list
        // constructor must not be given a null list.
        if (action != null) {
            logAction(action);
        } else {
            for (TrackedAction a : actions) {
                logAction(a);
            }
        }
    }

}
