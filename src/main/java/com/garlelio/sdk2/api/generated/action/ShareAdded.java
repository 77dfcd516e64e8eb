/*
 * Models a "share_added" action as an immutable value that is parsed from JSON, encoded back to
 * JSON, compared, hashed and passed through an Android Parcel. Values enter through Builder; each
 * setter also raises a flag in a PresenceBuilder, and build() freezes those flags into
 * PresenceFlags. toJson, getKey and copyFrom read these flags, so they emit or copy only the
 * fields a setter was called for, including fields set to null. fromJson strips each known key
 * from a deep copy of its input, and any keys left over are kept as unknownFields and written out
 * again by toJson.
 */
package com.garlelio.sdk2.api.generated.action;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk2.api.Authenticated;
import com.garlelio.sdk2.api.NodeAction;
import com.garlelio.sdk2.api.codec.JsonValues;
import com.garlelio.sdk2.api.codec.Timestamp;
import com.garlelio.sdk2.api.codec.Url;
import com.garlelio.sdk2.api.generated.thing.ActionContext;
import com.garlelio.sdk2.api.generated.thing.Item;
import com.garlelio.sdk2.api.generated.thing.SharedItem;
import com.garlelio.sdk2.api.model.Action;
import com.garlelio.sdk2.api.model.Equality;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.ModelBuilder;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.TimeField;
import com.garlelio.sdk2.api.model.Visitable;
import com.garlelio.util.json.JsonComparator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * All attribute fields are public and final, so every change goes through a Builder, either a new
 * one or one seeded from an existing instance with new Builder(this).
 */
public class ShareAdded implements Parcelable,NodeAction,Authenticated,Action {

    /*
     * Attribute variables
     */
    /**
     * The string "share_added"
     */
    public final String actionName = "share_added";

    /**
     * The time of the action
     */
    public final Timestamp time;

    /**
     * Context Information
     */
    public final ActionContext context;

    /**
     * The id for the item the user wishes to share.
     */
    public final String itemId;

    /**
     * The url for the item the user wishes to share.
     */
    public final Url url;

    /**
     * The unique id for the item the user wishes to share.
     */
    public final String uniqueId;

    /**
     * The share_id for the item the user wishes to share.
     */
    public final String shareId;

    /**
     * This is the item being acted upon
     */
    public final Item item;

    /**
     * This is the shared item.
     */
    public final SharedItem sharedItem;


    /*
     * Special Attribute variables
     */
    private final List<String> unknownIds;
    /**
     * Holds the JSON keys that fromJson did not recognise, or null when none were left over;
     * unknownIds is read separately from the "_unknownIds" key.
     */
    private final ObjectNode unknownFields;

    /**
     * Records which builder setters were called, which tells a field that was never set apart from
     * one explicitly set to null; equals and hashCode ignore it.
     */
    public final PresenceFlags presence;


    /*
     * Parser
     */
    public static final Parser<ShareAdded> parser = ShareAdded::fromJson;


    /*
     * Constructor
     */
    private ShareAdded(Builder builder, PresenceFlags presence) {
        // Every field value is passed through the JsonValues helpers, in the same way the builder
        // setters pass them.
        this.presence = presence;
        this.time = JsonValues.copy(builder.time);
        this.context = JsonValues.copy(builder.context);
        this.itemId = JsonValues.copy(builder.itemId);
        this.url = JsonValues.copy(builder.url);
        this.uniqueId = JsonValues.copy(builder.uniqueId);
        this.shareId = JsonValues.copy(builder.shareId);
        this.item = JsonValues.copy(builder.item);
        this.sharedItem = JsonValues.copy(builder.sharedItem);
        // Unlike the other fields, unknownFields goes through copyNode with an empty String array
        // as its second argument.
        this.unknownFields = JsonValues.copyNode(builder.unknownFields, new String[0]);
        this.unknownIds = JsonValues.copy(builder.unknownIds);
    }

    /**
     * Parse an instance of ShareAdded from a Json node
     * @param node The node, or null
     * @return An instance of ShareAdded, or null if the node was null
     */
    public static ShareAdded fromJson(JsonNode node) {
        // Both a Java null and a JSON null node yield a null action, not an empty one.
        if (node == null || node.isNull()) {
            return null;
        }

        // The cast requires an object node, and any other node kind throws ClassCastException; the
        // deep copy lets keys be removed without changing the caller's node.
        ObjectNode mutable = ((ObjectNode) node).deepCopy();
        Builder builder = new Builder();

        // Each known field is removed from the copy, so only unknown fields remain afterwards

        node = mutable.remove("time");
        // A setter runs only when the key exists, so absent keys leave their presence flag false;
        // a key present with a JSON null value still calls the setter and sets the flag.
        if (node != null) {
            builder.setTime(JsonValues.toTimestamp(node));
        }
        node = mutable.remove("context");
        if (node != null) {
            builder.setContext(ActionContext.fromJson(node));
        }
        node = mutable.remove("item_id");
        if (node != null) {
            builder.setItemId(JsonValues.asString(node));
        }
        node = mutable.remove("url");
        if (node != null) {
            builder.setUrl(JsonValues.asUrl(node));
        }
        node = mutable.remove("unique_id");
        if (node != null) {
            builder.setUniqueId(JsonValues.asString(node));
        }
        node = mutable.remove("share_id");
        if (node != null) {
            builder.setShareId(JsonValues.asString(node));
        }
        //ignore "action", it is deterministic vs the schema
        mutable.remove("action");
        // "action" was removed just above, so it is never treated as an unknown field even though
        // toJson writes it.
        node = mutable.remove("item");
        if (node != null) {
            builder.setItem(Item.fromJson(node));
        }
        node = mutable.remove("shareditem");
        if (node != null) {
            builder.setSharedItem(SharedItem.fromJson(node));
        }


        // Special properties
        node = mutable.remove("_unknownIds");
        // "_unknownIds" is removed before the size check, so it never ends up among the unknown
        // fields; readList is called even when the key is missing and node is null.
        builder.setUnknownIds(JsonValues.readList(node, JsonValues.STRING_PARSER));

        // For example, input {"time":…,"foo":1} leaves {"foo":1} here; when nothing is left,
        // unknownFields stays null rather than an empty node.
        if (mutable.size() > 0) {
            builder.setUnknownFields(mutable);
        }

        return builder.build();
    }

    /**
     * Encode to a Json value
     */
    @Override
    public ObjectNode toJson() {
        // The output always starts with "action":"share_added" from actionName, whatever presence
        // flags are set.
        ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();

        // Action Name
        // The action name is deterministic so we don't parse it

        node.put("action", JsonValues.toJsonValue(actionName));

        // Keys are written only when the matching presence flag is set, and Jackson's ObjectNode
        // keeps insertion order, so known keys come out alphabetically.
        if (this.presence.hasContext) {
            node.put("context", JsonValues.toJsonValue(context));
        }
        if (this.presence.hasItem) {
            node.put("item", JsonValues.toJsonValue(item));
        }
        if (this.presence.hasItemId) {
            node.put("item_id", JsonValues.toJsonValue(itemId));
        }
        if (this.presence.hasShareId) {
            node.put("share_id", JsonValues.toJsonValue(shareId));
        }
        if (this.presence.hasSharedItem) {
            node.put("shareditem", JsonValues.toJsonValue(sharedItem));
        }
        if (this.presence.hasTime) {
            node.put("time", JsonValues.toJsonValue(time));
        }
        if (this.presence.hasUniqueId) {
            node.put("unique_id", JsonValues.toJsonValue(uniqueId));
        }
        if (this.presence.hasUrl) {
            node.put("url", JsonValues.toJsonValue(url));
        }

        // Unknown Fields
        if (unknownFields != null) {
            // Unknown fields are added after the known ones, so an unknown entry named like a
            // known key replaces the value written above.
            node.putAll(unknownFields);
        }
        // Unknown Ids
        JsonValues.put(node, "_unknownIds", JsonValues.toJsonValue(unknownIds));

        return node;
    }

    /**
     * Always null for this action
     */
    public ShareAdded emptyCopy() {
        // Always null, so toSnapshot also returns null for this action.
        return null;
    }



    /*
     * Model
     */

    /**
     * Generate the key
     */
    @Override
    public String getKey() {
        // Create a node with the settable fields
        ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
        // The key covers only the set scalar fields and context, leaving out item, sharedItem and
        // unknown fields; e.g. an action with only itemId "a1" set gives
        // Share_addedAction{"item_id":"a1"}.
        if (this.presence.hasContext) {
            node.put("context", JsonValues.toJsonValue(context));
        }
        if (this.presence.hasItemId) {
            node.put("item_id", JsonValues.toJsonValue(itemId));
        }
        if (this.presence.hasShareId) {
            node.put("share_id", JsonValues.toJsonValue(shareId));
        }
        if (this.presence.hasTime) {
            node.put("time", JsonValues.toJsonValue(time));
        }
        if (this.presence.hasUniqueId) {
            node.put("unique_id", JsonValues.toJsonValue(uniqueId));
        }
        if (this.presence.hasUrl) {
            node.put("url", JsonValues.toJsonValue(url));
        }
        String simpleName = getActionName();
        // Return
        return simpleName + node.toString();
    }

    /**
     * The action name followed by the json
     */
    @Override
    public String toString() {
        // Uses the full toJson output, including item, sharedItem and unknown fields, unlike
        // getKey.
        return getActionName() + toJson().toString();
    }

    /**
     * Convert to map
     */
    @Override
    public Map<String, Object> toMap() {
        // Only the three nested models are mapped, and they are put even when null, whatever the
        // presence flags say.
        Map<String, Object> map = new HashMap<>();
        map.put("context", context);
        map.put("item", item);
        map.put("shareditem", sharedItem);
        return map;
    }

    /**
     * Copy with the matching item replaced by the given model, or null if none matches
     */
    public ShareAdded copyWithItem(Model with) {
        // item is checked before sharedItem, so a model equal to both replaces only item; the
        // rebuilt copy keeps the source's presence flags and unknown data through new
        // Builder(this).
        if (item != null && with.equals(item)) {
            return new Builder(this).setItem((Item) with).build();
        }
        if (sharedItem != null && with.equals(sharedItem)) {
            return new Builder(this).setSharedItem((SharedItem) with).build();
        }
        return null;
    }

    @Override
    public Model replaceItem(Model r) {
        // Passes on copyWithItem's null when neither nested item matches.
        return copyWithItem(r);
    }

    /**
     * Calculate the hashcode by a mode
     */
    @Override
    public int hashCode() {
        // Uses IDENTITY, which hashCodeWith treats as STATE, so hashCode matches equals, which
        // does the same.
        return hashCodeWith(Model.EqualityMode.IDENTITY);
    }
    @Override
    public int hashCodeWith(Model.EqualityMode mode) {
        if (mode == null) {
            mode = Model.EqualityMode.IDENTITY;
        }
        // This action treats IDENTITY as STATE, so context, item and sharedItem are always hashed
        // and compared in STATE mode or in an explicitly given other mode.
        if (mode == Model.EqualityMode.IDENTITY) {
            mode = Model.EqualityMode.STATE;
        }
        int result = 0;
        result = 31 * result + (time != null ? time.hashCode() : 0);
        result = 31 * result + Equality.hash(mode, context);
        result = 31 * result + (itemId != null ? itemId.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (uniqueId != null ? uniqueId.hashCode() : 0);
        result = 31 * result + (shareId != null ? shareId.hashCode() : 0);
        // Each field named in unknownIds is mixed in separately, and the whole unknownFields node
        // is hashed again further down.
        if (unknownIds != null && unknownFields != null) {
            for (String fieldName : unknownIds) {
                JsonNode node = unknownFields.get(fieldName);
                result = result * 31 + (node != null ? node.hashCode() : 0);
            }
        }
        result = 31 * result + (actionName != null ? actionName.hashCode() : 0);
        result = 31 * result + Equality.hash(mode, item);
        result = 31 * result + Equality.hash(mode, sharedItem);
        result = 31 * result + (unknownFields != null ? unknownFields.hashCode() : 0);
        return result;
    }

    /**
     * Compare to another instance using the given mode
     */
    @Override
    public boolean equals(Object o) {
        return equalsWith(Model.EqualityMode.IDENTITY, o);
    }
    @Override
    public boolean equalsWith(Model.EqualityMode mode, Object o) {
        if (mode == null) {
            mode = Model.EqualityMode.IDENTITY;
        }
        if (mode == Model.EqualityMode.IDENTITY) {
            mode = Model.EqualityMode.STATE;
        }

        // The exact getClass check means an instance of a subclass never equals a ShareAdded.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ShareAdded that = (ShareAdded) o;

        // Compare all the unknown fields with the any-numerical comparison mode
        if (this.unknownIds != null || that.unknownIds != null) {
            // The ids from both sides are merged, so a field listed on only one side is compared
            // against null from the other.
            Set<String> fieldNames = new HashSet<>();
            if (unknownIds != null) {
                fieldNames.addAll(this.unknownIds);
            }
            if (that.unknownIds != null) {
                fieldNames.addAll(that.unknownIds);
            }
            for (String fieldName: fieldNames) {
                JsonNode one = this.unknownFields != null ? this.unknownFields.get(fieldName) : null;
                JsonNode two = that.unknownFields != null ? that.unknownFields.get(fieldName) : null;
                // Unknown values are compared with JsonComparator's ANY_NUMERICAL mode rather than
                // JsonNode.equals.
                if (!JsonComparator.areEqual(one, two, JsonComparator.ComparisonMode.ANY_NUMERICAL)) {
                    return false;
                }
            }
        }

        // Compare each property
        if (time != null ? !time.equals(that.time) : that.time != null) return false;
        // Presence flags are not compared, so an instance with a field explicitly set to null
        // equals one where that field was never set.
        if (!Equality.areEqual(mode, context, that.context)) return false;
        if (itemId != null ? !itemId.equals(that.itemId) : that.itemId != null) return false;
        if (url != null ? !url.equals(that.url) : that.url != null) return false;
        if (uniqueId != null ? !uniqueId.equals(that.uniqueId) : that.uniqueId != null) return false;
        if (shareId != null ? !shareId.equals(that.shareId) : that.shareId != null) return false;
        if (actionName != null ? !actionName.equals(that.actionName) : that.actionName != null) return false;
        if (!Equality.areEqual(mode, item, that.item)) return false;
        if (!Equality.areEqual(mode, sharedItem, that.sharedItem)) return false;
        // The whole unknown-field node is compared again, which also covers fields not named in
        // either unknownIds list.
        if (!JsonComparator.areEqual(this.unknownFields, that.unknownFields, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;

        return true;
    }

    @Override
    public Parser getParser() {
        return parser;
    }

    // Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The whole action is written as a single JSON string and the flags are ignored; presence
        // survives the trip only through which keys toJson wrote.
        out.writeString(toJson().toString());
    }

    public static final Creator<ShareAdded> CREATOR = new Creator<ShareAdded>() {
        public ShareAdded createFromParcel(Parcel par) {
            // The string is parsed and then run through fromJson, so a stored JSON null comes back
            // as a null action.
            return ShareAdded.fromJson(JsonValues.parse(par.readString()));
        }
        public ShareAdded[] newArray(int size) {
            return new ShareAdded[size];
        }
    };


    /*
     * Getters
     */

    /**
     * A copy of the unknown fields, or null
     */
    @Override
    public ObjectNode getNode() {
        // Returns a deep copy, so callers cannot change this instance's unknown fields;
        // getUnknowns, by contrast, returns the stored list itself.
        return unknownFields != null ? unknownFields.deepCopy() : null;
    }

    /**
     * The ids of the unknown fields, or null
     */
    @Override
    public List<String> getUnknowns() {
        return unknownIds;
    }

    /**
     * Register all of the items in the action using the visitor
     */
    @Override
    public void registerItems(Visitable.Visitor visitor) {

        // Visit the item
        if (item != null) {
            // The item is visited with true and the shared item with false; the meaning of that
            // flag belongs to the visitor.
            visitor.visit(item, true);
        }

        // Visit the shared item
        if (sharedItem != null) {
            visitor.visit(sharedItem, false);
        }
    }

    /**
     * Get the action type
     */
    @Override
    public String getActionType() {
        // This is the JSON "action" value, while getActionName returns the prefix used by getKey
        // and toString.
        return "share_added";
    }

    /**
     * Get the action name
     */
    @Override
    public String getActionName() {
        return "Share_addedAction";
    }

    /**
     * The action's context
     */
    @Override
    public ActionContext getContext() {
        return context;
    }

    /**
     * Whether the action is anonymous
     */
    @Override
    public boolean isAnonymous() {
        // Never anonymous, which matches the USER authentication type returned below.
        return false;
    }

    /**
     * What type of authentication is required for this action?
     */
    @Override
    public Authenticated.AuthType getAuthType() {
        return Authenticated.AuthType.USER;
    }

    public Timestamp getTime() {
        return time;
    }

    @Override
    public TimeField getTimeValue() {
        // Exposes the action time through the TimeField interface; the value is null when time was
        // never set.
        return getTime();
    }

    @Override
    public Model toSnapshot() {
        return emptyCopy();
    }

    /**
     * An immutable snapshot of the builder's flags, taken once per build(), so setters called
     * after build do not change instances already built.
     */
    public static class PresenceFlags {

        public final boolean initialized;
        public final boolean hasTime;
        public final boolean hasContext;
        public final boolean hasItemId;
        public final boolean hasUrl;
        public final boolean hasUniqueId;
        public final boolean hasShareId;
        public final boolean hasItem;
        public final boolean hasSharedItem;

        private PresenceFlags(PresenceBuilder builder) {
            // initialized is always true here, because flags exist only through this constructor.
            initialized = true;
            hasTime = builder.hasTime;
            hasContext = builder.hasContext;
            hasItemId = builder.hasItemId;
            hasUrl = builder.hasUrl;
            hasUniqueId = builder.hasUniqueId;
            hasShareId = builder.hasShareId;
            hasItem = builder.hasItem;
            hasSharedItem = builder.hasSharedItem;
        }

    }


    /*
     * Builders
     */

    public static class Builder implements ModelBuilder {

        // Attribute variables
        protected Timestamp time;
        /**
         * Builder fields are protected and take their values only through the setters, which also
         * raise the presence flags.
         */
        protected ActionContext context;
        protected String itemId;
        protected Url url;
        protected String uniqueId;
        protected String shareId;
        protected Item item;
        protected SharedItem sharedItem;

        /**
         * Unknown ids and fields are kept by reference until build, because their setters store
         * the argument without copying it.
         */
        private List<String> unknownIds;
        private ObjectNode unknownFields;

        public Builder() {
        }

        /**
         * Seeds the builder from an existing instance; source must not be null because copyFrom
         * reads its presence flags.
         */
        public Builder(ShareAdded source) {
            copyFrom(source);
        }

        public Builder copyFrom(ShareAdded source) {
            // Only fields flagged as set are replayed, so the new builder ends up with the same
            // presence flags as the source.
            if (source.presence.hasTime) {
                setTime(source.time);
            }
            if (source.presence.hasContext) {
                setContext(source.context);
            }
            if (source.presence.hasItemId) {
                setItemId(source.itemId);
            }
            if (source.presence.hasUrl) {
                setUrl(source.url);
            }
            if (source.presence.hasUniqueId) {
                setUniqueId(source.uniqueId);
            }
            if (source.presence.hasShareId) {
                setShareId(source.shareId);
            }
            if (source.presence.hasItem) {
                setItem(source.item);
            }
            if (source.presence.hasSharedItem) {
                setSharedItem(source.sharedItem);
            }
            // Unknown fields and ids are always carried over, even when null, and replace whatever
            // the builder held before.
            setUnknownFields(source.unknownFields);
            setUnknownIds(source.unknownIds);
            return this;
        }

        /**
         * A builder can be reused: each build() copies these booleans into a fresh PresenceFlags.
         */
        private PresenceBuilder presenceBuilder = new PresenceBuilder();

        /**
         * The time of the action
         */
        public Builder setTime(Timestamp time) {
            // The flag is raised whatever the argument is, so passing null still marks time as
            // present and toJson will emit it.
            this.presenceBuilder.hasTime = true;
            this.time = JsonValues.copy(time);
            return this;
        }

        /**
         * Context Information
         */
        public Builder setContext(ActionContext context) {
            this.presenceBuilder.hasContext = true;
            this.context = JsonValues.copy(context);
            return this;
        }

        /**
         * The id for the item the user wishes to share.
         */
        public Builder setItemId(String itemId) {
            this.presenceBuilder.hasItemId = true;
            this.itemId = JsonValues.copy(itemId);
            return this;
        }

        /**
         * The url for the item the user wishes to share.
         */
        public Builder setUrl(Url url) {
            this.presenceBuilder.hasUrl = true;
            this.url = JsonValues.copy(url);
            return this;
        }

        /**
         * The unique id for the item the user wishes to share.
         */
        public Builder setUniqueId(String uniqueId) {
            this.presenceBuilder.hasUniqueId = true;
            this.uniqueId = JsonValues.copy(uniqueId);
            return this;
        }

        /**
         * The share_id for the item the user wishes to share.
         */
        public Builder setShareId(String shareId) {
            this.presenceBuilder.hasShareId = true;
            this.shareId = JsonValues.copy(shareId);
            return this;
        }

        /**
         * This is the item being acted upon
         */
        public Builder setItem(Item item) {
            this.presenceBuilder.hasItem = true;
            this.item = JsonValues.copy(item);
            return this;
        }

        /**
         * This is the shared item.
         */
        public Builder setSharedItem(SharedItem sharedItem) {
            this.presenceBuilder.hasSharedItem = true;
            this.sharedItem = JsonValues.copy(sharedItem);
            return this;
        }

        /**
         * The unknown node, containing unknown attributes, or null
         */
        public Builder setUnknownFields(ObjectNode unknownFields) {
            // The node is stored as given; only the ShareAdded constructor passes it through
            // copyNode.
            this.unknownFields = unknownFields;
            return this;
        }

        /**
         * The unknown ids, or null
         */
        public Builder setUnknownIds(List<String> unknownIds) {
            this.unknownIds = unknownIds;
            return this;
        }

        /*
         * Build
         */

        /**
         * Build an instance of ShareAdded
         */
        public ShareAdded build() {
            // Presence flags are built first and handed over with the builder, so the instance and
            // its flags reflect the same setter calls.
            return new ShareAdded(this, new PresenceFlags(presenceBuilder));
        }

        @Override
        public Model buildModel() {
            return build();
        }

    }

    /**
     * Holds the mutable per-builder flags that PresenceFlags copies; every flag starts false until
     * its setter runs.
     */
    private static class PresenceBuilder {

        private  boolean hasTime;
        private  boolean hasContext;
        private  boolean hasItemId;
        private  boolean hasUrl;
        private  boolean hasUniqueId;
        private  boolean hasShareId;
        private  boolean hasItem;
        private  boolean hasSharedItem;
        private final boolean initialized;

        private PresenceBuilder() {
            initialized = true;
        }

    }

}
