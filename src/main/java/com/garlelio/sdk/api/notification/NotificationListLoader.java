/*
 * Fetches pages of notifications from the notifications endpoint with request version 1 and no
 * extra parameters. It builds a PktNotification for each entry of the notifications array and
 * sorts the page by ascending sort id.
 */
package com.garlelio.sdk.api.notification;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.app.App;
import com.garlelio.sdk.api.ApiEndpoints;
import com.garlelio.sdk.api.ApiRequest;
import com.garlelio.sdk.util.paging.ApiPageLoader;
import com.garlelio.util.json.JsonComparator;

import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Loads notifications from the API
 */
public class NotificationListLoader extends ApiPageLoader<PktNotification> {

    public NotificationListLoader() {
        super(ApiEndpoints.ApiUrls.notificationsUrl, 1, false);
    }

    @Override
    protected void configureRequest(ApiRequest r) {
    }

    @Override
    protected void onItemsParsed(List<PktNotification> items) {
        Collections.sort(items, new Comparator<PktNotification>() {
            @Override
            public int compare(PktNotification lhs, PktNotification rhs) {
                return Integer.signum(lhs.getSortId() - rhs.getSortId());
            }
        });
    }

    @Override
    protected void parseItems(List<PktNotification> items, InputStream in) throws Exception {
        ObjectNode root = (ObjectNode) JsonComparator.getObjectMapper().readTree(in);
        ArrayNode tasks = (ArrayNode) root.get("notifications");

        // Each notification parses its fields in its constructor, so a malformed entry throws
        // here. The error is reported through the app's error handler and then rethrown, so one
        // bad entry fails the whole page instead of being skipped.
        for (JsonNode node : tasks) {
            try {
                PktNotification item = new PktNotification((ObjectNode) node);
                items.add(item);

            } catch (Throwable t) {
                App.getApp().getErrorHandler().reportError(t);
                throw t;
            }
        }
    }
}
