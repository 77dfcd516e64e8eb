/*
 * Caches extended attribution sources under the ApiPreferences.extendedAttributionSources setting,
 * turning each stored JSON object into an ExtendedAttributionSource. Each source is keyed by its
 * attribution type id, and its icons begin loading as soon as it is parsed.
 */
package com.garlelio.sdk.attribution.extended;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.app.App;
import com.garlelio.sdk.api.SparseCache;
import com.garlelio.sdk.prefs.ApiPreferences;

public class ExtendedAttributionCache extends SparseCache {

    public ExtendedAttributionCache() {
        super(ApiPreferences.extendedAttributionSources);
    }

    public ExtendedAttributionSource getSource(int id) {
        return (ExtendedAttributionSource) getItem(id);
    }

    @Override
    protected Object parseItem(ObjectNode node) {
        // Building a source also calls apply with the application context, which starts loading
        // the logo and action icons ahead of display.
        return updateNode(node);
    }

    protected ExtendedAttributionSource updateNode(ObjectNode node) {
        ExtendedAttributionSource source = new ExtendedAttributionSource(node);
        source.apply(App.getApp().getContext());
        return source;
    }

    @Override
    protected int idOf(Object item) {
        return idOf((ExtendedAttributionSource) item);
    }

    protected int idOf(ExtendedAttributionSource source) {
        return source.getAttributionTypeId();
    }
}
