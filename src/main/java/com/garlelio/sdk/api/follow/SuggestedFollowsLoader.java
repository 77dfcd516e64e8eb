/*
 * Pages suggested profiles to follow for one social service and remembers the total the server
 * reports. loadPage asks the gate first; when the gate is off, no request is made and an error
 * result with code 5400 comes back. Otherwise the base loader fetches the page, parseItems reads
 * suggested_follows and total, and onItemsParsed sorts by sort id. A failed page that carries code
 * 5400 is reported to the social accounts for this service.
 */
package com.garlelio.sdk.api.follow;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.app.App;
import com.garlelio.sdk.api.ApiEndpoints;
import com.garlelio.sdk.api.ApiRequest;
import com.garlelio.sdk.api.SocialProfile;
import com.garlelio.sdk.util.paging.ApiPageLoader;
import com.garlelio.sdk.util.paging.PageLoader;
import com.garlelio.util.json.JsonComparator;

import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Loads pages of suggested users to follow for the given social network
 */
public class SuggestedFollowsLoader extends ApiPageLoader<SocialProfile> {

    private final String service;
    private final SuggestionGate gate;
    private int total;

    public SuggestedFollowsLoader(String service, SuggestionGate gate) {
        super(ApiEndpoints.ApiUrls.suggestedFollowsUrl, 2);
        this.service = service;
        this.gate = gate;
    }

    @Override
    public PageLoader.PageResult loadPage(String cursor, int count) {
        if (!gate.isEnabled()) {
            // Returns before any request, so a gated-off service never reaches the network and
            // never triggers the service error report below.
            return createErrorResult(null, 5400);
        }

        PageLoader.PageResult<SocialProfile> result = super.loadPage(cursor, count);
        // Both the result and its page info may be null, so each is checked before the code is
        // read.
        if (result != null && !result.isSuccess()) {
            if (result.getPageInfo() != null && result.getPageInfo().getCode() == 5400) {
                // Report the 5400 error for this service
                App.getSocialAccounts().onServiceError(service);
            }
        }
        return result;
    }

    @Override
    protected void configureRequest(ApiRequest r) {
        r.addParam("social_service", service);
    }

    @Override
    protected void onItemsParsed(List<SocialProfile> items) {
        Collections.sort(items, new Comparator<SocialProfile>() {
            @Override
            public int compare(SocialProfile lhs, SocialProfile rhs) {
                // Ascending by sort id; signum maps the difference to -1, 0 or 1.
                return Integer.signum(lhs.getSortId() - rhs.getSortId());
            }
        });
    }

    @Override
    protected void parseItems(List<SocialProfile> items, InputStream in) throws Exception {
        ObjectNode root = (ObjectNode) JsonComparator.getObjectMapper().readTree(in);
        ArrayNode suggestions = (ArrayNode) root.get("suggested_follows");
        for (JsonNode p : suggestions) {
            SocialProfile profile = new SocialProfile((ObjectNode) p);
            items.add(profile);
        }
        total = JsonComparator.getInt(root, "total", -1);
    }

    /**
     * The "total" value of the last parsed page, or -1 if it was missing.
     */
    public int getTotal() {
        return total;
    }

    /**
     * Gate feature availability of this loader, if it returns false this won't fetch
     * anything and returns a 5400 error.
     */
    public interface SuggestionGate {
        boolean isEnabled();
    }

}
