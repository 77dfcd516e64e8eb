/*
 * Wraps one notification's JSON object with typed accessors and is parcelable through its base
 * class. The JSON constructor calls most getters once, so malformed input throws at construction.
 * Text, actions, display locations, profile and tracker are cached on first use, while the other
 * getters read the node on every call. Builder deep-copies the node, so a modified copy, such as
 * one with an action disabled, becomes a new instance and the original is left as it was.
 */
package com.garlelio.sdk.api.notification;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk.api.LinkedText;
import com.garlelio.sdk.api.SocialPost;
import com.garlelio.sdk.api.SocialProfile;
import com.garlelio.util.android.AbsObjectNodeParcelable;
import com.garlelio.util.json.JsonComparator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Instances directly correspond to notifications fetched from the API.
 */
public class  PktNotification extends AbsObjectNodeParcelable {

    /**
     * Lazily filled caches; the Parcel constructor leaves them null, so they are rebuilt from the
     * node on first use.
     */
    private LinkedText text;
    private List<Action> actions;
    private Set<DisplayLoc> displayLocs;
    private NotificationTracker helper;
    private SocialProfile profile;


    public static final Parcelable.Creator<PktNotification> CREATOR = new Parcelable.Creator<PktNotification>() {
        public PktNotification createFromParcel(Parcel in) {
            return new PktNotification(in);
        }

        public PktNotification[] newArray(int size) {
            return new PktNotification[size];
        }

    };

    /**
     * Reads the fields up front so that malformed json fails here rather than later.
     */
    public PktNotification(ObjectNode json) throws Exception {
        super(json);

        // Return values are discarded: the calls exist to throw on malformed JSON and, for the
        // caching getters, to fill the caches early. getPost builds a SocialPost but stores
        // nothing.
        getDisplayLocs();
        getProfile();
        getItemTitle();
        getItemDomain();
        getActions();
        getText();
        getPost();
    }

    public PktNotification(Parcel inParcel) {
        super(inParcel);
    }

    public SocialProfile getProfile() {
        // Only a profile that was found is cached; when the profile key is absent the field stays
        // null and the lookup runs again on each call.
        if (profile != null) {
            return profile;
        }

        ObjectNode profileNode = (ObjectNode) node.get("profile");
        if (profileNode != null) {
            profile = new SocialProfile(profileNode);
        }
        return profile;
    }


    public boolean hasItem() {
        return node.has("item");
    }

    public String getItemTitle() {
        // An item that lacks a title or domain field throws NullPointerException, which makes
        // construction fail.
        return hasItem() ? node.get("item").get("title").asText() : null;
    }


    public String getItemDomain() {
        return hasItem() ? node.get("item").get("domain").asText() : null;
    }

    public List<Action> getActions() {
        // Built once; a missing notification_actions array gives an empty list, never null.
        if (actions == null) {
            actions = new ArrayList<>();
            ArrayNode actionsNode = (ArrayNode) node.get("notification_actions");
            if (actionsNode != null) {
                for (JsonNode node : actionsNode) {
                    actions.add(new Action((ObjectNode) node));
                }
            }
        }
        return actions;
    }

    /**
     * True if there is exactly one action and it is disabled.
     */
    public boolean isSingleActionDisabled() {
        List<Action> actions = getActions();
        // For example, a single action with enabled 0 gives true; zero actions or two actions give
        // false whatever their flags.
        return actions.size() == 1 && !actions.get(0).isEnabled();
    }

    public LinkedText getText() {
        if (text == null) {
            text = new LinkedText((ObjectNode) node.get("notification_text"));
        }
        return text;
    }

    public int getSortId() {
        return node.get("sort_id").asInt();
    }


    public String getDestinationUrl() {
        return JsonComparator.getString(node, "destination_url", null);
    }

    public boolean isDismissed() {
        return node.get("status").asInt() == 2;
    }

    public String getUserNotificationId() {
        return node.get("user_notification_id").asText();
    }

    public long getTimeAdded() {
        // time_added is in seconds; for example, 1000 becomes 1000000 milliseconds.
        return node.get("time_added").asLong() * DateUtils.SECOND_IN_MILLIS;
    }

    public Set<DisplayLoc> getDisplayLocs() {
        if (displayLocs == null) {
            displayLocs = new HashSet<>();
            ArrayNode json = (ArrayNode) node.get("display_locs");
            if (json != null) {
                for (JsonNode node : json) {
                    // Unknown strings are skipped, so an array holding only unrecognised values
                    // gives an empty set.
                    switch (node.asText()) {
                        case "in-app":
                            displayLocs.add(DisplayLoc.INAPP);
                            break;
                        case "device":
                            displayLocs.add(DisplayLoc.DEVICE);
                            break;
                    }
                }
            }
        }
        return displayLocs;
    }


    /**
     * @return tracker for this notification
     */
    public NotificationTracker getHelper() {
        if (helper == null) {
            helper = new NotificationTracker(this);
        }
        return helper;
    }


    /**
     * @return null if no post is associated
     */
    public SocialPost getPost() {
        // The post may be missing or not an object
        if (node.get("post") != null && node.get("post").isObject()) {
            // A new SocialPost is built on every call, so each caller gets a separate instance.
            return new SocialPost((ObjectNode) node.get("post"));
        }
        return null;
    }


    /**
     * @return new builder that can make a modified copy of this notification
     */
    public Builder toBuilder() {
        return new Builder(this);
    }


    @Override
    public String toString() {
        return "notification:" + getUserNotificationId() + ":" + getText().toString();
    }


    /**
     * Makes modified copies of a notification.
     */
    public static class Builder {

        private final ObjectNode node;

        private Builder(PktNotification notification) {
            // Deep-copies into a fresh object so that edits through this builder never reach the
            // source notification's JSON.
            node = JsonComparator.newObjectNode();
            node.putAll(notification.node.deepCopy());
        }

        /**
         * Disables the action at the given index.
         */
        public Builder disableAction(int index) {
            // Throws if notification_actions is missing; an index out of range gives null from get
            // and then a NullPointerException on put.
            ObjectNode action = (ObjectNode) node.get("notification_actions").get(index);
            // isEnabled counts only 1 as enabled, so 0 turns the action off.
            action.put("enabled", 0);
            return this;
        }

        public PktNotification build() {
            try {
                // Rebuilding re-runs every constructor check, and a failure is wrapped in an
                // unchecked RuntimeException.
                return new PktNotification(node);

            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

    }


    public static class Action {

        private final ObjectNode node;

        private Action(ObjectNode wrapped) {
            this.node = wrapped;
        }

        public boolean isEnabled() {
            // Any value other than 1 counts as disabled; a missing enabled field throws
            // NullPointerException.
            return node.get("enabled").asInt() == 1;
        }

        public String getText() {
            return node.get("text").asText();
        }

        public String getTakenText() {
            return node.get("taken_text").asText();
        }

        public String getActionName() {
            return node.get("action_name").asText();
        }

        /**
         * @return String data associated with this action for a given key
         */
        public String getDataString(String key) {
            return getDataField(key).asText();
        }

        /**
         * @return Integer data associated with this action for a given key
         */
        public int getDataInt(String key) {
            return getDataField(key).asInt();
        }

        private JsonNode getDataField(String key) {
            // Throws NullPointerException when the action has no data object; a missing key gives
            // null, so the typed getters throw as well.
            return node.get("data").get(key);
        }

        public JsonNode getData() {
            return node.get("data");
        }

    }


    /**
     * Places where a notification may be displayed.
     */
    public enum DisplayLoc {
        INAPP("in-app"),
        DEVICE("device");

        public final String value;

        DisplayLoc(String value) {
            this.value = value;
        }
    }

}
