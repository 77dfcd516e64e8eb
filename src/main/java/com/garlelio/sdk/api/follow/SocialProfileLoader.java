/*
 * Shared base for loaders that read pages of social profiles: parseItems turns each entry of the
 * response's profiles array into a SocialProfile, then onItemsParsed sorts the page by ascending
 * sort id. Subclasses supply the URL, the version and the request parameters.
 */
package com.garlelio.sdk.api.follow;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk.api.SocialProfile;
import com.garlelio.sdk.util.paging.ApiPageLoader;
import com.garlelio.util.json.JsonComparator;

import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Base class for loading pages of SocialProfiles
 */
public abstract class SocialProfileLoader extends ApiPageLoader<SocialProfile> {

    public SocialProfileLoader(String reqUrl, int reqVersion) {
        super(reqUrl, reqVersion);
    }

    @Override
    protected void onItemsParsed(List<SocialProfile> items) {
        Collections.sort(items, new Comparator<SocialProfile>() {
            @Override
            public int compare(SocialProfile lhs, SocialProfile rhs) {
                return Integer.signum(lhs.getSortId() - rhs.getSortId());
            }
        });
    }

    @Override
    protected void parseItems(List<SocialProfile> items, InputStream in) throws Exception {
        // Expects an object root holding a profiles array; if the array is missing or an entry is
        // not an object, a cast or the loop throws and the page fails.
        ObjectNode root = (ObjectNode) JsonComparator.getObjectMapper().readTree(in);
        ArrayNode profiles = (ArrayNode) root.get("profiles");
        for (JsonNode p : profiles) {
            SocialProfile profile = new SocialProfile((ObjectNode) p);
            items.add(profile);
        }
    }
}
