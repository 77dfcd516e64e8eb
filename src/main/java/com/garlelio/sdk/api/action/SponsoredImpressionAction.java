/*
 * Records lifecycle events for a sponsored impression: four factories choose the event name for
 * loaded, failed, viewed or clicked, and the constructor stores the Spoc's impression id as
 * cxt_impression_id. Each is tracked with flag true, reports update type 0 and makes no editor
 * change.
 */
package com.garlelio.sdk.api.action;

import com.garlelio.sdk.api.sponsor.Spoc;
import com.garlelio.sdk.data.edit.DataEditor;

public class SponsoredImpressionAction extends TrackedAction {

    public static SponsoredImpressionAction impressionLoaded(Spoc spoc, UiContext view) {
        return new SponsoredImpressionAction("sp_impression_loaded", spoc, view);
    }

    public static SponsoredImpressionAction impressionFailed(Spoc spoc, UiContext view) {
        return new SponsoredImpressionAction("sp_impression_failed", spoc, view);
    }

    public static SponsoredImpressionAction impressionViewed(Spoc spoc, UiContext view) {
        return new SponsoredImpressionAction("sp_impression_viewed", spoc, view);
    }

    public static SponsoredImpressionAction impressionClicked(Spoc spoc, UiContext view) {
        return new SponsoredImpressionAction("sp_impression_clicked", spoc, view);
    }

    /**
     * Private, so instances only come from the four factories with their fixed event names.
     */
    private SponsoredImpressionAction(String action, Spoc spoc, UiContext view) {
        super(action, true, view);

        json.put("cxt_impression_id", spoc.getImpressionId());
    }

    @Override
    protected int getUpdateType() {
        return 0;
    }

    @Override
    public void applyTo(DataEditor editor) {

    }
}
