package com.garlelio.app.list;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.garlelio.app.ActivityTracker;
import com.garlelio.app.App;
import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.sdk2.PocketApi;
import com.garlelio.sdk2.analytics.tracking.TrackingParams;

/**
 * Tracks events related to the filters menu in {@link MyListFragment}
 */
public class FilterTracker {

    public interface Labeled {
        String getLabel();
    }

    /**
     * Action 2 is a view, and actions 1 and 3 are opens; see trackView and trackOpen.
     */
    private void logEvent(Labeled tag, int action, ActivityHost host, TrackingParams params) {
        PocketApi api = host.api();
        api.send(null, api.spec().actions().uiEngagement()
                .section("filters_menu").view(params.context.view).version("1")
                .identifier(tag.getLabel())
                .type(9).page(0).action(action).position(0)
                .time(params.time).context(params.context)
                .build());

        // && binds tighter than ||, so listOpened is sent for any tag opened with action 3, but
        // for action 1 only when the tag is MY_LIST.
        if (tag == SystemTag.MY_LIST && action == 1 || action == 3) {
            api.send(null, api.spec().actions().listOpened()
                    .time(params.time).context(params.context)
                    .build());
        }
    }

    /**
     * Record when a tag or system tag is displayed
     */
    public void trackView(Labeled tag, ActivityHost host, View source) {
        logEvent(tag, 2, host, TrackingParams.from(source));
    }

    /**
     * Record when a tag or system tag is selected. If another activity is currently paused, the
     * action is recorded as 3, otherwise as 1.
     */
    public void trackOpen(Labeled tag, ActivityHost host) {
        // host is cast to Context, so it must be one.
        Activity paused = App.from((Context) host).getActivityTracker().getActivity(ActivityTracker.ActivityState.PAUSED);
        int action;
        // The host being the paused activity itself still counts as action 1.
        if (paused == null || paused == host) {
            action = 1;
        }
        else {
            action = 3;
        }
        logEvent(tag, action, host, TrackingParams.from(host));
    }

}
