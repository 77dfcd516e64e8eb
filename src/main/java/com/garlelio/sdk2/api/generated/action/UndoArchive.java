/*
 * Models the "undo_archive" action as an immutable value that is assembled by Builder, parsed from
 * JSON by fromJson and written back by toJson. A Parcel carries it as the JSON string. Presence
 * flags record which properties were set, so serialization and cache keys contain only those. JSON
 * keys that fromJson does not recognize are kept in extra and written back out. unknownIds names
 * the extra keys whose values also count in equality and hashing. Equality and hashing in IDENTITY
 * mode are computed as STATE.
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
 * Each property field is paired with a flag in presence, so an explicit JSON null differs from an
 * absent key: for {"url":null} fromJson still calls setUrl, hasUrl becomes true and toJson writes
 * "url" back.
 */
public class UndoArchive implements Parcelable, NodeAction, Authenticated, Action {

    /**
     * Always "undo_archive", set in the constructor; equalsWithMode compares the other instance's
     * value against this literal.
     */
    public final String actionName;

    public final Timestamp time;

    public final ActionContext context;

    public final String itemId;

    public final Url url;

    public final String uniqueId;

    public final Item item;

    /**
     * Unrecognized extra properties, if present
     */
    private final ObjectNode extra;

    /**
     * Keys of unknown properties whose values take part in equality and hashing.
     */
    private final List<String> unknownIds;

    /**
     * Returned by getFactory, so generic code can parse this action type without naming the class.
     */
    public static final Parser<UndoArchive> parser = UndoArchive::fromJson;

    /**
     * Restores from the JSON string that writeToParcel stores, so a parcel round trip is a
     * toJson/fromJson round trip and keeps only flagged properties plus extra and unknownIds.
     */
    public static final Creator<UndoArchive> CREATOR = new Creator<UndoArchive>() {
        @Override
        public UndoArchive createFromParcel(Parcel in) {
            return fromJson(JsonValues.parse(in.readString()));
        }

        @Override
        public UndoArchive[] newArray(int size) {
            return new UndoArchive[size];
        }
    };

    /**
     * Reached only through Builder.build, which passes a Presence snapshot of the builder's flags
     * at that moment.
     */
    private UndoArchive(Builder builder, Presence flags) {
        this.actionName = "undo_archive";
        
        this.presence = flags;
        this.time = JsonValues.copy(builder.time);
        this.context = JsonValues.copy(builder.context);
        this.itemId = JsonValues.copy(builder.itemId);
        this.url = JsonValues.copy(builder.url);
        this.uniqueId = JsonValues.copy(builder.uniqueId);
        this.item = JsonValues.copy(builder.item);

        this.extra = JsonValues.copyNode(builder.extra, new String[0]);
        this.unknownIds = JsonValues.copy(builder.unknownIds);
    }

    /**
     * Returns null for a Java null or a JSON null and casts anything else to ObjectNode. Each
     * recognized key is removed as it is read, and whatever is left becomes extra. Example:
     * {"action":"undo_archive","item_id":"a","foo":1} gives itemId "a" with hasItemId set, and
     * extra {"foo":1}.
     */
    public static UndoArchive fromJson(JsonNode value) {
        if (value == null || value.isNull()) return null;

        // The removals below mutate the node, so they run on a deep copy to leave the caller's
        // JSON untouched.
        ObjectNode json = ((ObjectNode) value).deepCopy();

        UndoArchive.Builder builder = new UndoArchive.Builder();
        JsonNode child;
        
        child = json.remove("time");
        if (child != null) builder.setTime(JsonValues.toTimestamp(child));
        
        child = json.remove("context");
        if (child != null) builder.setContext(ActionContext.fromJson(child));
        
        child = json.remove("item_id");
        if (child != null) builder.setItemId(JsonValues.asString(child));
        
        child = json.remove("url");
        if (child != null) builder.setUrl(JsonValues.asUrl(child));
        
        child = json.remove("unique_id");
        if (child != null) builder.setUniqueId(JsonValues.asString(child));
        
        // Removed only so it does not end up in extra; its value is discarded and not checked
        // against "undo_archive".
        child = json.remove("action");
        // skipping static property "action" since it's an identifier for this action
        
        child = json.remove("item");
        if (child != null) builder.setItem(Item.fromJson(child));

        // Taken out before the remainder check so the key list is never stored in extra; toJson
        // writes it back under the same key.
        builder.setUnknownIds(JsonValues.readList(json.remove("_unknownIds"), JsonValues.STRING_PARSER));

        // any remaining fields are unrecognized
        if (json.size() > 0) builder.setExtra(json);

        return builder.build();
    }

    public final Presence presence;

    /**
     * Immutable snapshot of a PresenceBuilder; present is always true.
     */
    public static class Presence {
        private Presence(PresenceBuilder flags) {
            this.present = true;
            
            this.hasTime = flags.hasTime;
            this.hasContext = flags.hasContext;
            this.hasItemId = flags.hasItemId;
            this.hasUrl = flags.hasUrl;
            this.hasUniqueId = flags.hasUniqueId;
            this.hasItem = flags.hasItem;
        }

        public final boolean present;
        public final boolean hasTime;
        public final boolean hasContext;
        public final boolean hasItemId;
        public final boolean hasUrl;
        public final boolean hasUniqueId;
        public final boolean hasItem;

    }

    /**
     * Mutable flag holder owned by one Builder; the setters only ever set flags to true, so
     * nothing clears them.
     */
    private static class PresenceBuilder {
        private PresenceBuilder() {
            this.present = true;
        }

        private final boolean present;
        private boolean hasTime;
        private boolean hasContext;
        private boolean hasItemId;
        private boolean hasUrl;
        private boolean hasUniqueId;
        private boolean hasItem;

    }

    /**
     * Writes "action" first, then only flagged properties in a fixed alphabetical order. extra is
     * merged after them, so an extra key with a known property's name replaces that property in
     * the output.
     */
    @Override
    public ObjectNode toJson() {
        ObjectNode json = JsonValues.OBJECT_MAPPER.createObjectNode();
        Presence flags = presence;

        json.put("action", JsonValues.toJsonValue("undo_archive"));

        if (flags.hasContext) json.put("context", JsonValues.toJsonValue(context));
        if (flags.hasItem) json.put("item", JsonValues.toJsonValue(item));
        if (flags.hasItemId) json.put("item_id", JsonValues.toJsonValue(itemId));
        if (flags.hasTime) json.put("time", JsonValues.toJsonValue(time));
        if (flags.hasUniqueId) json.put("unique_id", JsonValues.toJsonValue(uniqueId));
        if (flags.hasUrl) json.put("url", JsonValues.toJsonValue(url));

        if (extra != null) json.putAll(extra);

        JsonValues.put(json, "_unknownIds", JsonValues.toJsonValue(unknownIds));

        return json;
    }

    /**
     * Leaves out item, extra and unknownIds, so two actions that differ only in those share a key.
     * Properties are inserted in a fixed order, so equal flagged values always give the same
     * string.
     */
    @Override
    public String toCacheKey() {
        ObjectNode json = JsonValues.OBJECT_MAPPER.createObjectNode();
        Presence flags = presence;

        if (flags.hasContext) json.put("context", JsonValues.toJsonValue(context));
        if (flags.hasItemId) json.put("item_id", JsonValues.toJsonValue(itemId));
        if (flags.hasTime) json.put("time", JsonValues.toJsonValue(time));
        if (flags.hasUniqueId) json.put("unique_id", JsonValues.toJsonValue(uniqueId));
        if (flags.hasUrl) json.put("url", JsonValues.toJsonValue(url));

        return "Undo_archiveAction" + json.toString();
    }

    @Override
    public String toString() {
        return getLogName() + toJson().toString();
    }

    /**
     * Passes IDENTITY, which computeHash turns into STATE, matching the mode equals ends up using.
     */
    @Override
    public int hashCode() {
        return computeHash(Model.EqualityMode.IDENTITY);
    }

    /**
     * A null mode becomes IDENTITY and then STATE, so only other explicit modes reach
     * Equality.hash unchanged for context and item.
     */
    @Override
    public int computeHash(Model.EqualityMode mode) {
        if (mode == null) mode = Model.EqualityMode.IDENTITY;
        if (mode == Model.EqualityMode.IDENTITY)  mode = Model.EqualityMode.STATE;
        int result = 0;
        result = 31 * result + ((time != null) ? time.hashCode() : 0);
        result = 31 * result + Equality.hash(mode, context);
        result = 31 * result + ((itemId != null) ? itemId.hashCode() : 0);
        result = 31 * result + ((url != null) ? url.hashCode() : 0);
        result = 31 * result + ((uniqueId != null) ? uniqueId.hashCode() : 0);
        // Each listed key adds one multiply-by-31 step even when extra lacks it (adding 0), so the
        // length of the list changes the hash.
        if (unknownIds != null && extra != null) {
            for (String key : unknownIds) {
                JsonNode value = extra.get(key);
                result = 31 * result + ((value != null) ? value.hashCode() : 0);
            }
        }

        result = 31 * result + (("undo_archive" != null ? "undo_archive".hashCode() : 0));
        result = 31 * result + Equality.hash(mode, item);
        result = 31 * result + ((extra != null) ? extra.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return equalsWithMode(Model.EqualityMode.IDENTITY, o);
    }

    /**
     * Normalizes the mode the same way as computeHash. The unknown-property values are compared
     * first, then the properties, the action name, item and finally all of extra.
     */
    @Override
    public boolean equalsWithMode(Model.EqualityMode mode, Object o) {
        if (mode == null) mode = Model.EqualityMode.IDENTITY;
        if (mode == Model.EqualityMode.IDENTITY)  mode = Model.EqualityMode.STATE;

        if (this == o) return true;
        //noinspection SimplifiableIfStatement
        if (o == null || getClass() != o.getClass()) return false;;

        UndoArchive that = (UndoArchive) o;

        // Checks the union of both key lists, so a key listed on either side is compared. A side
        // without extra counts as having a null value for that key.
        if (this.unknownIds != null || that.unknownIds != null) {
            Set<String> keys = new HashSet<>();
            if (this.unknownIds != null) keys.addAll(this.unknownIds);
            if (that.unknownIds != null) keys.addAll(that.unknownIds);
            for (String key : keys) {
                JsonNode value1 = this.extra != null ? this.extra.get(key) : null;
                JsonNode value2 = that.extra != null ? that.extra.get(key) : null;
                if (!JsonComparator.areEqual(value1, value2, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
            }
        }
        if (this.time != null ? !this.time.equals(that.time) : that.time != null) return false;
        if (!Equality.areEqual(mode, this.context, that.context)) return false;
        if (this.itemId != null ? !this.itemId.equals(that.itemId) : that.itemId != null) return false;
        if (this.url != null ? !this.url.equals(that.url) : that.url != null) return false;
        if (this.uniqueId != null ? !this.uniqueId.equals(that.uniqueId) : that.uniqueId != null) return false;
        // The literal is never null, so only the first branch runs; for any built instance
        // that.actionName is "undo_archive".
        if ("undo_archive" != null) {
            if (!"undo_archive".equals(that.actionName)) return false;
        } else {
            if (that.actionName != null) return false;
        }
        if (!Equality.areEqual(mode, this.item, that.item)) return false;
        // Compares the whole extra object, so keys outside unknownIds also affect equality.
        if (!JsonComparator.areEqual(this.extra, that.extra, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;

        return true;
    }

    @Override
    public Parser getFactory() {
        return parser;
    }

    /**
     * Returns a deep copy, so changes by the caller do not reach this instance's extra.
     */
    @Override
    public ObjectNode getNode() {
        return extra != null ? extra.deepCopy() : null;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    @Override
    public List<String> getUnknowns() {
        return unknownIds;
    }

    @Override
    public Authenticated.AuthType getAuthType() {
        return AuthType.USER;
    }

    /**
     * Ignores flags; the whole state goes through toJson, which CREATOR parses back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toJson().toString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * item is the only referenced model offered to the visitor, and only when non-null.
     */
    @Override
    public void addReferencedItems(Visitable.Visitor v) {
        if (item != null) v.visit(item, true);
    }

    /**
     * Always holds both keys, mapping to null when a property is unset.
     */
    @Override
    public Map<String, Object> getFields() {
        Map<String, Object> fields = new HashMap<>();
        fields.put("context", context);
        fields.put("item", item);
        return fields;
    }

    /**
     * Rebuilds this action with the given model cast to Item, but only when the current item is
     * non-null and equal to it; otherwise returns null. Example: a replacement equal to the stored
     * item yields a copy holding the replacement, with the other properties and flags kept.
     */
    public UndoArchive withItem(Model item) {
        if (this.item != null && item.equals(this.item)) return new UndoArchive.Builder(this).setItem((Item) item).build();
        return null;
    }

    @Override
    public Model applyItem(Model item) {
        return withItem(item);
    }

    @Override
    public ActionContext getContext() {
        return context;
    }

    public Timestamp getTime() {
        return time;
    }

    @Override
    public Model toSyncable() {
        return toSyncableArchive();
    }

    @Override
    public TimeField getTimeValue() {
        return getTime();
    }

    @Override
    public String getLogName() {
        return "Undo_archiveAction";
    }
    @Override
    public String getAction() {
        return "undo_archive";
    }

    /**
     * toSyncable returns whatever this method returns.
     */
    public UndoArchive toSyncableArchive() {
        return null;
    }

    @Override
    public boolean isLocal() {
        return false;
    }

    /**
     * Each setter sets the matching flag and stores the value, and returns the builder for
     * chaining. A property stays present once set, even if its value is null.
     */
    public static class Builder implements ModelBuilder {

        protected Timestamp time;

        protected ActionContext context;

        protected String itemId;

        protected Url url;

        protected String uniqueId;

        protected Item item;

        /**
         * Unrecognized extra properties, if present
         */
        private ObjectNode extra;

        /**
         * Keys of unknown properties whose values take part in equality and hashing.
         */
        private List<String> unknownIds;

        /**
         * Read by build for every instance it creates; later setter calls do not change an already
         * built instance's Presence.
         */
        private PresenceBuilder flags = new PresenceBuilder();

        public Builder() {}

        public Builder(UndoArchive m) {
            copyFrom(m);
        }

        /**
         * Copies only flagged properties, so the source's presence carries over. extra and
         * unknownIds are always assigned, even when null, so any earlier values in this builder
         * are overwritten.
         */
        public Builder copyFrom(UndoArchive m) {
            if (m.presence.hasTime) this.setTime(m.time);
            if (m.presence.hasContext) this.setContext(m.context);
            if (m.presence.hasItemId) this.setItemId(m.itemId);
            if (m.presence.hasUrl) this.setUrl(m.url);
            if (m.presence.hasUniqueId) this.setUniqueId(m.uniqueId);
            if (m.presence.hasItem) this.setItem(m.item);

            this.setExtra(m.extra);
            this.setUnknownIds(m.unknownIds);
            return this;
        }

        /**
         * The flag is set even for a null value, so toJson will still emit "time".
         */
        public Builder setTime(Timestamp value) {
            flags.hasTime = true;
            this.time = JsonValues.copy(value);
            return this;
        }

        public Builder setContext(ActionContext value) {
            flags.hasContext = true;
            this.context = JsonValues.copy(value);
            return this;
        }

        public Builder setItemId(String value) {
            flags.hasItemId = true;
            this.itemId = JsonValues.copy(value);
            return this;
        }

        public Builder setUrl(Url value) {
            flags.hasUrl = true;
            this.url = JsonValues.copy(value);
            return this;
        }

        public Builder setUniqueId(String value) {
            flags.hasUniqueId = true;
            this.uniqueId = JsonValues.copy(value);
            return this;
        }

        public Builder setItem(Item value) {
            flags.hasItem = true;
            this.item = JsonValues.copy(value);
            return this;
        }

        /**
         * Set any unrecognized properties.
         */
        public Builder setExtra(ObjectNode extra) {
            // Stored as given; the constructor passes it through JsonValues.copyNode when
            // building.
            this.extra = extra;
            return this;
        }

        /**
         * Set the keys of unknown properties.
         */
        public Builder setUnknownIds(List<String> unknownIds) {
            this.unknownIds = unknownIds;
            return this;
        }

        /**
         * Can be called more than once; each call snapshots the current flags into a new Presence.
         */
        public UndoArchive build() {
            return new UndoArchive(this, new Presence(flags));
        }

        /**
         * Entry point for callers that hold only a ModelBuilder; gives the same result as build.
         */
        @Override
        public Model buildNode() {
            return build();

        }

    }
}
