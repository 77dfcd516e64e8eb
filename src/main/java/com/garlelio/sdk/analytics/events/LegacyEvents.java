/*
 * Describes legacy events as a category, action and level. Each is sent as an action event with
 * the fixed string "core" in its second argument.
 */
package com.garlelio.sdk.analytics.events;

import com.garlelio.sdk.api.action.ActionEvent;

/**
 * Tracking events in the legacy format. Prefer the new format.
 */
@Deprecated
public class LegacyEvents {

    @Deprecated
    public static class LegacyEvent {

        public final String category;
        public final String action;
        public final int level;

        public LegacyEvent(String action) {
            // Category defaults to null and level defaults to 1.
            this(null, action, 1);
        }

        public LegacyEvent(String category, String action) {
            this(category, action, 1);
        }

        public LegacyEvent(String category, String action, int level) {
            this.category = category;
            this.action = action;
            this.level = level;
        }

        public void send() {
            sendWithValue(null);
        }

        /**
         * Sends the event with extra details.
         */
        public void sendWithValue(String details) {
            LegacyEvents.send(this, details);
        }
    }

    /**
     * Send a legacy event.
     */
    @Deprecated
    public static void send(LegacyEvent event, String details) {
        // Argument order is level, then "core", then the action, the category, the caller's
        // details, and finally null.
        new ActionEvent(event.level, "core", event.action, event.category, details, null).send();
    }
}
