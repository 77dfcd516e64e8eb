/*
 * Keeps one shared cache of Group objects keyed by group id, stored under the groups preference.
 * Each parsed group has its name resolved and its icons started at once. getUserListener exposes
 * the base cache's logout listener.
 */
package com.garlelio.sdk.api;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.app.App;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.user.UserLifecycle;

/**
 * Modifiable registry of groups, accessed by id.
 */
public class Groups extends SparseCache<Group> {

    private static final Groups INSTANCE = new Groups();

    public static Groups getInstance() {
        return INSTANCE;
    }

    private Groups() {
        super(ApiPreferences.groups);
    }

    @Override
    protected Group parseItem(ObjectNode json) {
        Group group = new Group(json);
        group.load(App.getApp().getContext());
        return group;
    }

    @Override
    protected int idOf(Group group) {
        return group.getGroupId();
    }

    public static UserLifecycle getUserListener() {
        return getInstance().getLogoutListener();
    }

}
