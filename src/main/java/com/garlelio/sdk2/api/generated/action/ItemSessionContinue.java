/*
 * Models an action that continues an item session as an immutable value, built from JSON or by
 * hand. fromJson strips each known key from a copy of the input into a Builder and keeps leftover
 * keys as extra. build() snapshots the builder's per-field flags into a Presence object, and
 * toJson, toCacheKey and copyFrom emit only the fields whose flag is set. equals and hashWith
 * cover the known fields, the nested context and item, and the extra node, with the ids listed
 * under _unknownIds compared key by key. Parcelling writes the toJson string and reads it back
 * through fromJson, so both paths share one format.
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
import com.garlelio.sdk2.api.generated.enums.ViewEvent;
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

@SuppressWarnings("all")
public class ItemSessionContinue implements Parcelable, NodeAction, Authenticated, Action {
    /**
     * Method reference to fromJson; getFactory hands out this same parser.
     */
    public static final Parser<ItemSessionContinue> PARSER = ItemSessionContinue::fromJson;
    /**
     * Records which setters were called, separating a field set to null from one never set;
     * toJson, toCacheKey and copyFrom all branch on these flags.
     */
    public final Presence presence;

    /**
     * Returns a copy of the additional properties that are not among the known fields
     */
    @Override
    public ObjectNode getNode() {
        // Jackson's deepCopy means edits to the returned node do not reach this instance; the
        // result is null when parsing found no leftover keys.
        return extra != null ? extra.deepCopy() : null;
    }

    /**
     * The unknown property names of this Model
     */
    @Override
    public List<String> getUnknowns() {
        // Returns the held list as it is, with no further copy made here.
        return unknownIds;
    }

    /**
     * Map of the nested models of this action (context and item)
     */
    @Override
    public Map<String, Object> toMap() {
        // Holds only the two nested model fields, each put even when null; scalar fields such as
        // itemId or time are not included.
        Map<String, Object> result = new HashMap<>();
        result.put("context", context);
        result.put("item", item);
        return result;
    }

    /**
     * Value for the action property
     */
    public final String action = "item_session_continue";

    /**
     * Details on where the action was triggered
     */
    public final ActionContext context;

    /**
     * Identifier of the reader session to associate this action with
     */
    public final String itemSessionId;

    public final ViewEvent triggerEvent;

    /**
     * The ID of the item if this action applies to an item
     */
    public final String itemId;

    /**
     * The Url of the thing
     */
    public final Url url;

    public final Item item;
    /**
     * Keys fromJson did not recognise, or null when there were none; toJson merges them back and
     * they take part in equality and hashing.
     */
    private final ObjectNode extra;
    /**
     * Names read from the _unknownIds key; equalsWith and hashWith look these names up in extra.
     */
    private final List<String> unknownIds;

    /**
     * Immutable copy of a PresenceBuilder's flags, made once per build() call; initialized is true
     * for every instance, since the only constructor sets it.
     */
    public static class Presence {
        public final boolean initialized;
        private Presence(PresenceBuilder b) {
            this.initialized = true;
            this.timeSet = b.timeSet;
            this.contextSet = b.contextSet;
            this.itemSessionIdSet = b.itemSessionIdSet;
            this.triggerEventSet = b.triggerEventSet;
            this.itemIdSet = b.itemIdSet;
            this.urlSet = b.urlSet;
            this.itemSet = b.itemSet;
        }
        public final boolean timeSet;
        public final boolean contextSet;
        public final boolean itemSessionIdSet;
        public final boolean triggerEventSet;
        public final boolean itemIdSet;
        public final boolean urlSet;
        public final boolean itemSet;
    }

    /**
     * Mutable flags that the Builder setters switch on; build() copies them into a Presence.
     */
    private static class PresenceBuilder {
        private final boolean initialized = true;
        private boolean timeSet;
        private boolean contextSet;
        private boolean itemSessionIdSet;
        private boolean triggerEventSet;
        private boolean itemIdSet;
        private boolean urlSet;
        private boolean itemSet;
    }

    /**
     * Reached only through Builder.build, which passes a fresh Presence; every field value is
     * taken from the builder through JsonValues.copy.
     */
    private ItemSessionContinue(Builder b, Presence presence) {
        this.presence = presence;
        this.time = JsonValues.copy(b.time);
        this.context = JsonValues.copy(b.context);
        this.itemSessionId = JsonValues.copy(b.itemSessionId);
        this.triggerEvent = (ViewEvent) JsonValues.copy(b.triggerEvent);
        this.itemId = JsonValues.copy(b.itemId);
        this.url = JsonValues.copy(b.url);
        this.item = JsonValues.copy(b.item);
        this.extra = JsonValues.copyNode(b.extra);
        this.unknownIds = JsonValues.copy(b.unknownIds);
    }

    /**
     * Returns the Parser used to parse values of this type
     */
    @Override
    public Parser getFactory() {
        return PARSER;
    }

    /**
     * Parses an ItemSessionContinue from json; returns null for a missing or null node.
     */
    public static ItemSessionContinue fromJson(JsonNode node) {
        // A node that is neither null nor an object fails the ObjectNode cast with
        // ClassCastException; the deep copy keeps the removals below from changing the caller's
        // node.
        if (node == null || node.isNull()) return null;
        ObjectNode source = ((ObjectNode) node).deepCopy();
        Builder builder = new Builder();
        JsonNode v;
        // Removing each known key leaves only unrecognised keys behind; a key that is present,
        // even with a JSON null value, still calls its setter and sets its flag, while an absent
        // key leaves the flag false.
        v = source.remove("time");
        if (v != null) builder.setTime(JsonValues.toTimestamp(v));
        v = source.remove("context");
        if (v != null) builder.setContext(ActionContext.fromJson(v));
        v = source.remove("item_session_id");
        if (v != null) builder.setItemSessionId(JsonValues.asString(v));
        v = source.remove("trigger_event");
        if (v != null) builder.setTriggerEvent(ViewEvent.fromJson(v));
        v = source.remove("item_id");
        if (v != null) builder.setItemId(JsonValues.asString(v));
        v = source.remove("url");
        if (v != null) builder.setUrl(JsonValues.asUrl(v));
        // The action key is dropped without being read, because action is a fixed field; a
        // different action string in the input is neither stored nor kept in extra.
        v = source.remove("action");
        v = source.remove("item");
        if (v != null) builder.setItem(Item.fromJson(v));
        // Removed before the size check so that _unknownIds never ends up inside extra.
        builder.setUnknownIds(JsonValues.readList(source.remove("_unknownIds"), JsonValues.STRING_PARSER));
        // Whatever remains is kept whole; for example, input {"item_id":"a","foo":1} yields itemId
        // "a" and extra {"foo":1}.
        if (source.size() > 0) builder.setExtra(source);
        return builder.build();
    }

    /**
     * Serializes to a JsonNode
     */
    @Override
    public ObjectNode toJson() {
        ObjectNode result = JsonValues.OBJECT_MAPPER.createObjectNode();
        // The constant action is always written, with no presence check.
        result.put("action", JsonValues.toJsonValue(this.action));
        if (presence.contextSet) result.put("context", JsonValues.toJsonValue(context));
        if (presence.itemSet) result.put("item", JsonValues.toJsonValue(item));
        if (presence.itemIdSet) result.put("item_id", JsonValues.toJsonValue(itemId));
        if (presence.itemSessionIdSet) result.put("item_session_id", JsonValues.toJsonValue(itemSessionId));
        if (presence.timeSet) result.put("time", JsonValues.toJsonValue(time));
        if (presence.triggerEventSet) result.put("trigger_event", JsonValues.toJsonValue(triggerEvent));
        if (presence.urlSet) result.put("url", JsonValues.toJsonValue(url));
        // Added after the known keys, so an extra key with a known name would replace the value
        // written above; extras from fromJson never clash, because known keys were removed first.
        if (extra != null) result.putAll(extra);
        // Writes the ids under _unknownIds so that fromJson can read them back after a round trip.
        JsonValues.put(result, "_unknownIds", JsonValues.toJsonValue(unknownIds));
        return result;
    }

    /**
     * The type name plus the json of the set fields (without the item), for use as a cache key.
     */
    @Override
    public String toCacheKey() {
        // Leaves out item, action, extra and unknownIds, so two actions that differ only in those
        // share a key; for example, with only itemSessionId "s1" set, the key is
        // Item_session_continueAction{"item_session_id":"s1"}.
        ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
        if (presence.contextSet) node.put("context", JsonValues.toJsonValue(context));
        if (presence.itemIdSet) node.put("item_id", JsonValues.toJsonValue(itemId));
        if (presence.itemSessionIdSet) node.put("item_session_id", JsonValues.toJsonValue(itemSessionId));
        if (presence.timeSet) node.put("time", JsonValues.toJsonValue(time));
        if (presence.triggerEventSet) node.put("trigger_event", JsonValues.toJsonValue(triggerEvent));
        if (presence.urlSet) node.put("url", JsonValues.toJsonValue(url));
        return "Item_session_continueAction" + node.toString();
    }

    /**
     * Object summary for debugging
     */
    @Override
    public String toString() {
        // Built from toJson, so the output also shows extra keys and _unknownIds.
        return getTypeName() + toJson().toString();
    }

    @Override
    public int hashCode() {
        return hashWith(Model.EqualityMode.IDENTITY);
    }

    /**
     * Generates hashcode based on the provided EqualityMode.
     */
    @Override
    public int hashWith(Model.EqualityMode mode) {
        // A null mode and IDENTITY both become STATE, so hashCode and hashWith(IDENTITY) give the
        // same result, and nested context and item are hashed by state.
        if (mode == null) mode = Model.EqualityMode.IDENTITY;
        if (mode == Model.EqualityMode.IDENTITY) mode = Model.EqualityMode.STATE;
        int result = 0;
        result = 31 * result + (time != null ? time.hashCode() : 0);
        result = 31 * result + Equality.hash(mode, context);
        result = 31 * result + (itemSessionId != null ? itemSessionId.hashCode() : 0);
        result = 31 * result + (triggerEvent != null ? triggerEvent.hashCode() : 0);
        result = 31 * result + (itemId != null ? itemId.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        // Each listed unknown id adds its extra value in list order, and ids absent from extra add
        // 0; the whole extra node is hashed again further down.
        if (unknownIds != null && extra != null) {
            for (String id : unknownIds) {
                JsonNode node = extra.get(id);
                result = 31 * result + (node != null ? node.hashCode() : 0);
            }
        }
        // Always adds the same constant term, so it changes the value but never separates two
        // instances.
        result = 31 * result + (("item_session_continue" != null ? "item_session_continue".hashCode() : 0));
        result = 31 * result + Equality.hash(mode, item);
        result = 31 * result + (extra != null ? extra.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return equalsWith(Model.EqualityMode.IDENTITY, o);
    }

    /**
     * Checks equality against another object based on the provided EqualityMode.
     */
    @Override
    public boolean equalsWith(Model.EqualityMode mode, Object o) {
        if (mode == null) mode = Model.EqualityMode.IDENTITY;
        if (mode == Model.EqualityMode.IDENTITY) mode = Model.EqualityMode.STATE;
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ItemSessionContinue that = (ItemSessionContinue) o;
        // Uses the union of both sides' ids, so an id listed on only one side is still checked; a
        // side without that key supplies null for the comparison.
        if (this.unknownIds != null || that.unknownIds != null) {
            // Add all ids we know about to this set
            Set<String> compare = new HashSet<>();
            if (this.unknownIds != null) compare.addAll(this.unknownIds);
            if (that.unknownIds != null) compare.addAll(that.unknownIds);
            for (String id : compare) {
                // Load the node if it exists on each side
                JsonNode left = this.extra != null ? this.extra.get(id) : null;
                JsonNode right = that.extra != null ? that.extra.get(id) : null;
                // Make actual comparison
                if (!JsonComparator.areEqual(left, right, JsonComparator.ComparisonMode.ANY_NUMERICAL)) {
                    return false;
                }
            }
        }
        // Scalar fields use their own equals, and two nulls count as equal; context and item go
        // through Equality with the resolved mode.
        if (!(time != null ? time.equals(that.time) : that.time == null)) return false;
        if (!Equality.areEqual(mode, context, that.context)) return false;
        if (!(itemSessionId != null ? itemSessionId.equals(that.itemSessionId) : that.itemSessionId == null)) return false;
        if (!(triggerEvent != null ? triggerEvent.equals(that.triggerEvent) : that.triggerEvent == null)) return false;
        if (!(itemId != null ? itemId.equals(that.itemId) : that.itemId == null)) return false;
        if (!(url != null ? url.equals(that.url) : that.url == null)) return false;
        if ("item_session_continue" != null ? !("item_session_continue".equals(that.action)) : that.action != null) return false;
        if (!Equality.areEqual(mode, item, that.item)) return false;
        // The full extra nodes are compared as well, in the same ANY_NUMERICAL mode used for the
        // per-id check above.
        if (!JsonComparator.areEqual(this.extra, that.extra, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
        return true;
    }

    /**
     * Parcelable
     */
    public static final Parcelable.Creator<ItemSessionContinue> CREATOR = new Parcelable.Creator<ItemSessionContinue>() {
        @Override
        public ItemSessionContinue createFromParcel(Parcel p) {
            // Reads the string that writeToParcel wrote; since toJson emits only set fields, the
            // rebuilt instance gets the same presence flags back.
            return fromJson(JsonValues.parse(p.readString()));
        }
        @Override
        public ItemSessionContinue[] newArray(int size) {
            return new ItemSessionContinue[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        // The whole state, including extra and _unknownIds, travels as a single JSON string.
        p.writeString(toJson().toString());
    }

    /**
     * Authentication this action requires
     */
    @Override
    public Authenticated.AuthType getAuthType() {
        // Marks this action as needing user authentication.
        return Authenticated.AuthType.USER;
    }

    /**
     * Visits the item, if present, with the given visitor.
     */
    @Override
    public void visit(Visitable.Visitor visitor) {
        if (this.item != null) {
            visitor.visit(this.item, true);
        }
    }

    /**
     * Returns a copy with the item replaced if it equals the given model, otherwise null
     */
    public ItemSessionContinue replaceItem(Model replacement) {
        // The replacement must not be null, since its equals is called; the result is null when
        // there is no item or the replacement is not equal to it, and merge passes that null
        // through unchanged.
        if (this.item != null && replacement.equals(this.item)) {
            // The copy keeps every flagged field and the extras of this instance and swaps in the
            // replacement as the item.
            return new Builder(this).setItem((Item) replacement).build();
        }
        return null;
    }

    /**
     * This action has no simplified form.
     */
    public ItemSessionContinue simplify() {
        // Always null, which simplified() returns as it is.
        return null;
    }

    @Override
    public ActionContext getContext() {
        return context;
    }

    public Timestamp getTime() {
        return time;
    }

    @Override
    public boolean isNullable() {
        return false;
    }

    /**
     * Gets the type name of this Model
     */
    @Override
    public String getTypeName() {
        return "Item_session_continueAction";
    }

    /**
     * Gets the action name
     */
    @Override
    public String getAction() {
        return action;
    }

    /**
     * Timestamp when the action occurred.
     */
    public final Timestamp time;

    @Override public Model merge(Model model) {
        return replaceItem(model);
    }

    @Override public Model simplified() {
        return simplify();
    }

    @Override public TimeField getTimeValue() {
        return getTime();
    }

    /**
     * Each setter stores a value and sets the matching presence flag; a field never set stays null
     * with its flag false, and toJson leaves it out.
     */
    public static class Builder implements ModelBuilder {
        protected ActionContext context;

        protected Item item;

        protected String itemId;

        protected String itemSessionId;

        protected Timestamp time;

        protected ViewEvent triggerEvent;

        protected Url url;
        private ObjectNode extra;
        private List<String> unknownIds;
        private PresenceBuilder presence = new PresenceBuilder();

        public Builder() {
        }

        /**
         * Copy constructor
         */
        public Builder(ItemSessionContinue base) {
            // Goes through copyFrom, so only the fields flagged on the base are set here and its
            // presence flags carry over.
            copyFrom(base);
        }

        @Override
        public Model buildAsNode() {
            return build();
        }

        /**
         * Copies the properties of the given Model into this Builder
         */
        public Builder copyFrom(ItemSessionContinue base) {
            if (base.presence.timeSet) setTime(base.time);
            if (base.presence.contextSet) setContext(base.context);
            if (base.presence.itemSessionIdSet) setItemSessionId(base.itemSessionId);
            if (base.presence.triggerEventSet) setTriggerEvent(base.triggerEvent);
            if (base.presence.itemIdSet) setItemId(base.itemId);
            if (base.presence.urlSet) setUrl(base.url);
            if (base.presence.itemSet) setItem(base.item);
            // setExtra and setUnknownIds keep the given references as they are, and no presence
            // flag covers them.
            setExtra(base.extra);
            setUnknownIds(base.unknownIds);
            return this;
        }

        public Builder setTime(Timestamp time) {
            // The flag is set even when the argument is null, so an explicit null counts as set
            // and toJson still writes the key.
            presence.timeSet = true;
            this.time = JsonValues.copy(time);
            return this;
        }

        public Builder setContext(ActionContext context) {
            presence.contextSet = true;
            this.context = JsonValues.copy(context);
            return this;
        }

        public Builder setItemSessionId(String itemSessionId) {
            presence.itemSessionIdSet = true;
            this.itemSessionId = JsonValues.copy(itemSessionId);
            return this;
        }

        public Builder setTriggerEvent(ViewEvent triggerEvent) {
            presence.triggerEventSet = true;
            this.triggerEvent = (ViewEvent) JsonValues.copy(triggerEvent);
            return this;
        }

        public Builder setItemId(String itemId) {
            presence.itemIdSet = true;
            this.itemId = JsonValues.copy(itemId);
            return this;
        }

        public Builder setUrl(Url url) {
            presence.urlSet = true;
            this.url = JsonValues.copy(url);
            return this;
        }

        public Builder setItem(Item item) {
            presence.itemSet = true;
            this.item = JsonValues.copy(item);
            return this;
        }

        public Builder setExtra(ObjectNode node) {
            this.extra = node;
            return this;
        }

        public Builder setUnknownIds(List<String> ids) {
            this.unknownIds = ids;
            return this;
        }

        /**
         * Creates a new instance of what this Builder builds.
         */
        public ItemSessionContinue build() {
            // Each call makes a new Presence snapshot, and setters replace builder fields instead
            // of changing the built object, so later calls on this builder leave instances already
            // built unchanged.
            return new ItemSessionContinue(this, new Presence(presence));
        }
    }
}
