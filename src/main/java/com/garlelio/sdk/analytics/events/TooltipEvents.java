/*
 * Sends tooltip and follow-card events. Public methods choose a page and subject, private helpers
 * add the action name, and every event is built by a single action event constructor call with
 * fixed numeric arguments.
 */
package com.garlelio.sdk.analytics.events;

import com.garlelio.sdk.api.action.ActionEvent;

public class TooltipEvents {

    /**
     * Sends an event with name action that occurs on the provided subject.
     */
    private static void sendTooltip(String page, String subject, String action, String details) {
        // The four trailing numbers are the same on every call, so only the page, subject, action
        // and details vary between events.
        new ActionEvent(page, subject, action,details,9L,0L,0L,0L).send();
    }

    /**
     * Sends an "open" event that occurs on the provided subject.
     */
    private static void sendTooltipAction(String page, String subject, String details) {
        sendTooltip(page, subject, "open", details);
    }

    /**
     * Sends a "dismiss" event that occurs on the provided subject.
     */
    private static void sendTooltipDismiss(String page, String subject) {
        // Dismiss events never carry details.
        sendTooltip(page, subject, "dismiss", null);
    }

    /*
    Follow recommended people
     */

    private static void sendFollowAll(String subject, String details) {
        sendTooltip("follow_people", subject, "click_follow_all", details);
    }
    private static void sendConnect(String subject, String details) {
        sendTooltip("follow_people", subject, "click_connect", details);
    }

    public static void openReaderTooltip() {
        sendTooltipAction("reader", "tooltip_reader", null);
    }

    public static void dismissReaderTooltip() {
        sendTooltipDismiss("reader", "tooltip_reader");
    }

    public static void openFollowCard(String slateId, String position) {
        // The slate id becomes the subject and the position is passed as details, on page
        // "follow_people" with action "open".
        sendTooltipAction("follow_people", slateId, position);
    }

    public static void followAll(String slateId, String position) {
        sendFollowAll(slateId, position);
    }

    public static void connect(String slateId, String position) {
        sendConnect(slateId, position);
    }

    public static void showRecommendedCard() {
        sendTooltipAction("follow_people", "card_recommended", null);
    }

    public static void showRecommendedCardOnce() {
        // Calls showRecommendedCard directly, so each call sends its own card_recommended open
        // event.
        showRecommendedCard();
    }

}
