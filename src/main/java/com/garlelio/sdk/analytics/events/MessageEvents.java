/*
 * Sends message-related events. Each message event is an event definition in category "message"
 * whose page, subject and action are filled in from a message's id and button id when it is sent.
 */
package com.garlelio.sdk.analytics.events;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk.analytics.events.EventLogger.EventDef;
import com.garlelio.sdk.api.UserMessage;
import com.garlelio.util.json.JsonComparator;

public class MessageEvents {

    public static void logIgnored(UserMessage m, int code) {
        if (UserMessage.DEBUG)
            UserMessage.log("user message ignored " + code);

        ObjectNode data = JsonComparator.newObjectNode();
        // The caller's code goes into the extra data under reason_code and is sent as a
        // msg_not_shown event with the ignored message's ids.
        data.put("reason_code", code);
        MSG_NOT_SHOWN.sendWithNode(m, data);
    }

    public static final MessageEvent VIEW_MESSAGE = new MessageEvent(1, "view_message");
    public static final MessageEvent CLICK_BUTTON_0 = new MessageEvent(2, "click_button_0");
    public static final MessageEvent CLICK_BUTTON_1 = new MessageEvent(2, "click_button_1");
    public static final MessageEvent MSG_DELIVERED = new MessageEvent(4, "msg_delivered");
    private static final MessageEvent MSG_NOT_SHOWN = new MessageEvent(4, "msg_not_shown");

    public static class MessageEvent extends EventDef {
        private MessageEvent(int kind, String action) {
            super(kind, "message", action);
        }

        public void send(UserMessage message) {
            sendWithNode(message, null);
        }

        public void sendWithNode(UserMessage message, ObjectNode extra) {
            sendWithCodes(message.getMessageId(), message.getButtonId(), extra);
        }

        public void sendWithCodes(int messageIdentifier, int buttonIdentifier, ObjectNode extra) {
            // Example: message 12 with button 0 gives page "12", subject "0" and action
            // "message_12". The page here is never null, so the missing-page report is never
            // triggered.
            sendWithNode(String.valueOf(messageIdentifier), String.valueOf(buttonIdentifier), "message_" + messageIdentifier, extra);
        }
    }

}
