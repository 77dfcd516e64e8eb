/*
 * Defines reusable event descriptions. Each one builds an action event from its stored kind,
 * category, page and name, plus the subject, action and extra data given on each call, and then
 * sends it.
 */
package com.garlelio.sdk.analytics.events;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk.api.action.ActionEvent;
import com.garlelio.sdk.debug.Log2;

public class EventLogger {
    private static void send(EventDef event, String subject, String action, ObjectNode extra) {
        new ActionEvent(event.kind, event.category, event.page, event.name, subject, action).withExtra(extra).send();
    }

    public static class EventDef {
        public final int kind; // like an action level.
        public final String name;
        public String category;
        public String page; // the page the event occurred on

        /**
         * Create a new event.
         */
        public EventDef(int kind, String category, String page, String action) {
            this.kind = kind;
            this.category = category;
            this.page = page;
            this.name = action;
        }

        /**
         * Create a new event without a page.
         */
        public EventDef(int kind, String category, String action) {
            this.kind = kind;
            this.category = category;
            // The page stays null here, so send, sendWithSubject and sendWithAction report "page
            // not set" unless an earlier sendWithNode call stored a page.
            this.name = action;
        }

        public void send() {
            sendWithNode(page, null, null, null);
        }

        public void sendWithSubject(String subject) {
            sendWithNode(page, subject, null, null);
        }

        public void sendWithAction(String subject, String action) {
            sendWithNode(page, subject, action, null);
        }

        public void sendWithLabel(String subject, String action, String category) {
            // Overwrites the category on this instance, so the new category also applies to every
            // later send of the same event.
            this.category = category;
            sendWithAction(subject, action);
        }

        public void sendWithNode(String page, String subject, String action, ObjectNode extra) {
            // The given page replaces the stored one, so passing null clears a page set by the
            // constructor or by an earlier call.
            this.page = page;
            if (this.page == null) {
                Log2.assertWithReport("page not set", true);
            }
            EventLogger.send(this, subject, action, extra);
        }
    }
}
