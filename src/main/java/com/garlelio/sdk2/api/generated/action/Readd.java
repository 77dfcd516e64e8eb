/*
 * Represents a "readd" user action as an immutable value holding a timestamp, context, URL, item
 * id and item, plus any top-level JSON fields it does not recognise. Instances come only from
 * ReaddBuilder, whose setters raise a flag in a presence builder; build() snapshots those flags
 * into ReaddPresence, and toJson, getCacheKey and copyFrom consult them rather than testing values
 * for null. fromJson deep-copies its input, removes each known key as it parses it, and keeps what
 * is left as extra fields, so unrecognised data survives toJson, parcelling and copyFrom. applyTo
 * yields a copy carrying a new item only when the given model equals the current item.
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

public class Readd implements Parcelable, NodeAction, Authenticated, Action {

    /**
     * Which fields were set on the builder.
     */
    public final ReaddPresence presence;
    /**
     * Fixed to "readd" by the constructor whatever the builder or JSON holds; fromJson discards
     * the incoming value.
     */
    public final String action;
    public final Timestamp time;
    public final ActionContext context;
    public final Url url;
    public final String itemId;
    public final Item item;
    /**
     * Top-level JSON keys that fromJson did not parse; null when none were left over. Returned by
     * getNode, written back by toJson and compared in full by equality and hashing.
     */
    private final ObjectNode extraFields;
    /**
     * Ids read from the "_unknownIds" key; equality and hashing look each one up in extraFields.
     */
    private final List<String> unknownIds;

    /**
     * Private, so build() is the only way in; presence is the flag snapshot made there, separate
     * from the values passed through JsonValues.copy.
     */
    private Readd(ReaddBuilder builder, ReaddPresence presence) {
        this.action = "readd";
        this.presence = presence;
        this.time = JsonValues.copy(builder.time);
        this.context = JsonValues.copy(builder.context);
        this.url = JsonValues.copy(builder.url);
        this.itemId = JsonValues.copy(builder.itemId);
        this.item = JsonValues.copy(builder.item);
        this.extraFields = JsonValues.copyNode(builder.extraFields, new String[0]);
        this.unknownIds = JsonValues.copy(builder.unknownIds);
    }

    public ActionContext getContext() {
        return context;
    }

    public Timestamp getTime() {
        return time;
    }

    public static Readd fromJson(JsonNode value) {
        // ensure the node were given is an object or null
        if (value == null || value.isNull()) {
            return null;
        }

        // Make a copy because we're mutating the tree as we go to detect unknowns
        ObjectNode copyTree = ((ObjectNode) value).deepCopy();

        ReaddBuilder builder = new ReaddBuilder();

        // parse the properties, removing them from the tree as they're parsed. Any that are left are toplevel unknowns
        JsonNode _time = copyTree.remove("time");
        // A key that is present but holds JSON null is still a non-null node here, so the setter
        // runs and the field counts as set.
        if (_time != null) builder.setTime(JsonValues.toTimestamp(_time));

        JsonNode _context = copyTree.remove("context");
        if (_context != null) builder.setContext(ActionContext.fromJson(_context));

        JsonNode _url = copyTree.remove("url");
        if (_url != null) builder.setUrl(JsonValues.asUrl(_url));

        JsonNode _itemId = copyTree.remove("item_id");
        if (_itemId != null) builder.setItemId(JsonValues.asString(_itemId));

        // Removed only so it does not land in the extra fields; the constructor supplies the
        // action value.
        copyTree.remove("action");

        JsonNode _item = copyTree.remove("item");
        if (_item != null) builder.setItem(Item.fromJson(_item));

        // init extra fields from the nodes that were not parsed out
        builder.setUnknownIds(JsonValues.readList(copyTree.remove("_unknownIds"), JsonValues.STRING_PARSER));
        // Extra fields are set only when something is left, so a fully known input keeps
        // extraFields null. For example {"action":"readd","item_id":"a","foo":1} yields item id
        // "a" and extra fields {"foo":1}.
        if (copyTree.size() > 0) builder.setExtraFields(copyTree);
        return builder.build();
    }

    @Override
    public ObjectNode toJson() {
        // Known keys follow "action" in alphabetical order. putAll adds extra fields afterwards
        // and replaces any known key of the same name, which can only happen when setExtraFields
        // was given such a key.
        ObjectNode ret = JsonValues.OBJECT_MAPPER.createObjectNode();

        ret.put("action", JsonValues.toJsonValue(this.action));
        if (presence.hasContext) {
            ret.put("context", JsonValues.toJsonValue(this.context));
        }
        if (presence.hasItem) {
            ret.put("item", JsonValues.toJsonValue(this.item));
        }
        if (presence.hasItemId) {
            ret.put("item_id", JsonValues.toJsonValue(this.itemId));
        }
        if (presence.hasTime) {
            ret.put("time", JsonValues.toJsonValue(this.time));
        }
        if (presence.hasUrl) {
            ret.put("url", JsonValues.toJsonValue(this.url));
        }

        if (this.extraFields != null) ret.putAll(this.extraFields);

        // Writing "_unknownIds" back lets fromJson restore the same list after a round trip.
        JsonValues.put(ret, "_unknownIds", JsonValues.toJsonValue(unknownIds));

        return ret;
    }

    @Override
    public String getCacheKey() {
        // Narrower than toJson: item, action, extra fields and unknown ids are left out, so two
        // readds differing only in those share a key. The result is "ReaddAction" followed by the
        // JSON of the flagged fields.
        ObjectNode keyData = JsonValues.OBJECT_MAPPER.createObjectNode();

        if (presence.hasContext) {
            keyData.put("context", JsonValues.toJsonValue(this.context));
        }
        if (presence.hasItemId) {
            keyData.put("item_id", JsonValues.toJsonValue(this.itemId));
        }
        if (presence.hasTime) {
            keyData.put("time", JsonValues.toJsonValue(this.time));
        }
        if (presence.hasUrl) {
            keyData.put("url", JsonValues.toJsonValue(this.url));
        }

        return this.getTypeName() + keyData.toString() ;
    }

    public String toString() {
        return this.getTypeName()+this.toJson().toString();
    }

    @Override
    public int hashCode() {
        return hashWith(EqualityMode.IDENTITY);
    }

    @Override
    public int hashWith(EqualityMode mode) {
        // Null and IDENTITY both become STATE, the same mapping as equalsWith, so objects equal
        // under a mode also agree on which mode hashes them.
        if (mode == null) mode = EqualityMode.IDENTITY;
        if (mode == EqualityMode.IDENTITY) mode = EqualityMode.STATE;

        int result = this.time != null ? this.time.hashCode() : 0;
        result = 31 * result + Equality.hash(mode, this.context);
        result = 31 * result + (this.url != null ? this.url.hashCode() : 0);
        result = 31 * result + (this.itemId != null ? this.itemId.hashCode() : 0);

        //hash unknowns
        if (unknownIds != null && extraFields != null) {
            for (String unknown : unknownIds) {
                JsonNode node = extraFields.get(unknown);
                result = 31 * result + (node != null ? node.hashCode() : 0);
            }
        }

        result = 31 * result + ("readd".hashCode());
        result = 31 * result + Equality.hash(mode, this.item);
        result = 31 * result + (this.extraFields != null ? this.extraFields.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object other) {
        // Delegates with IDENTITY, which equalsWith turns into STATE comparison.
        return (this == other) || (other != null && this.equalsWith(EqualityMode.IDENTITY, other));
    }

    @Override
    public boolean equalsWith(EqualityMode mode, Object other) {
        if (mode == null) mode = EqualityMode.IDENTITY;
        if (mode == EqualityMode.IDENTITY) mode = EqualityMode.STATE;

        if (this == other) return true;
        // Requires the exact same class, so subclass instances never compare equal.
        if (other == null || getClass() != other.getClass()) return false;

        Readd that = (Readd) other;

        // unknown fields
        if (unknownIds != null || that.unknownIds != null) {
            Set<String> allUnknowns = new HashSet<>(); //all unknowns to compare across both
            if (this.unknownIds != null) allUnknowns.addAll(this.unknownIds);
            if (that.unknownIds != null) allUnknowns.addAll(that.unknownIds);
            for (String unknown : allUnknowns) {
                //check unknowns
                JsonNode thisUnknown = this.extraFields != null ? this.extraFields.get(unknown) : null;
                JsonNode thatUnknown = that.extraFields != null ? that.extraFields.get(unknown) : null;
                if (!JsonComparator.areEqual(thisUnknown, thatUnknown, JsonComparator.ComparisonMode.ANY_NUMERICAL)) {
                    return false;
                }
            }
        }

        if (this.time != null ? !this.time.equals(that.time) : that.time != null) return false;
        // Context and item go through Equality with the chosen mode; the remaining fields use
        // plain equals with null-safe checks.
        if (!Equality.areEqual(mode, this.context, that.context)) return false;
        if (this.url != null ? !this.url.equals(that.url) : that.url != null) return false;
        if (this.itemId != null ? !this.itemId.equals(that.itemId) : that.itemId != null) return false;
        if ("readd" != null ? !"readd".equals("readd") : "readd" != null) return false;
        if (!Equality.areEqual(mode, this.item, that.item)) return false;
        if (!JsonComparator.areEqual(this.extraFields, that.extraFields, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
        return true;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The object travels as one JSON string, and CREATOR rebuilds it through fromJson, so
        // parcelling keeps extra fields and unknown ids exactly as toJson does; flags are ignored.
        dest.writeString(toJson().toString());
    }

    public static final Creator<Readd> CREATOR = new Creator<Readd>() {
        public Readd createFromParcel(Parcel source) {
            return Readd.fromJson(JsonValues.parse(source.readString()));
        }

        public Readd[] newArray(int size) {
            return new Readd[size];
        }
    };

    public boolean isRetryable() {
        return false;
    }

    /**
     * Returns this action's timestamp.
     */
    @Override
    public TimeField getTimeValue() {
        return getTime();
    }

    @Override
    public Model getReplacement() {
        // computeReplacement returns null, so this action never supplies a replacement model.
        return computeReplacement();
    }

    @Override
    public Model applyTo(Model model) {
        return withItem(model);
    }

    public Readd withItem(Model model) {
        // Returns a copy whose item is the given model only when this action has an item that the
        // model equals; otherwise null. model must be non-null because its equals is called.
        if (item != null && model.equals(this.item)) {
            return new ReaddBuilder(this).setItem((Item) model).build();
        }
        return null;
    }

    public static final Parser<Readd> parser = Readd::fromJson;

    @Override
    public Parser getParser() {
        return parser;
    }

    public String getTypeName() {
        return "ReaddAction";
    }

    @Override
    public ObjectNode getNode() {
        // Hands out a deep copy so callers cannot change the stored tree.
        return this.extraFields != null ? this.extraFields.deepCopy() : null;
    }

    @Override
    public List<String> getUnknowns() {
        // Returns the stored list itself rather than a copy.
        return this.unknownIds != null ? unknownIds : null;
    }

    @Override
    public Map<String, Object> toMap() {
        // Holds only context and item, either of which may be a null value in the map.
        Map<String, Object> map = new HashMap<>();
        map.put("context", this.context);
        map.put("item", this.item);
        return map;
    }

    @Override
    public AuthType getAuthType() {
        return AuthType.USER;
    }

    /**
     * Mutable and chainable; every typed setter raises its presence flag before storing the value,
     * including when the value is null.
     */
    public static class ReaddBuilder implements ModelBuilder {
        private ReaddPresenceBuilder presence = new ReaddPresenceBuilder();
        protected Timestamp time;
        protected ActionContext context;
        protected Url url;
        protected String itemId;
        protected Item item;
        private ObjectNode extraFields;
        private List<String> unknownIds;

        @Override
        public Model toAction() {
            return build();
        }

        public ReaddBuilder() {}

        /**
         * Rebuilds from an existing action; only flagged fields are set, so fields unset there
         * stay unset here.
         */
        public ReaddBuilder(Readd existing) {
            copyFrom(existing);
        }

        public ReaddBuilder copyFrom(Readd copyFrom) {
            if (copyFrom.presence.hasTime) setTime(copyFrom.time);
            if (copyFrom.presence.hasContext) setContext(copyFrom.context);
            if (copyFrom.presence.hasUrl) setUrl(copyFrom.url);
            if (copyFrom.presence.hasItemId) setItemId(copyFrom.itemId);
            if (copyFrom.presence.hasItem) setItem(copyFrom.item);
            // Extra fields and unknown ids are passed on regardless of flags; the constructor runs
            // extraFields through copyNode when the next action is built.
            this.setExtraFields(copyFrom.extraFields);
            this.setUnknownIds(copyFrom.unknownIds);
            return this;
        }

        public ReaddBuilder setTime(Timestamp time) {
            this.presence.timeSet = true;
            this.time = JsonValues.copy(time);
            return this;
        }

        public ReaddBuilder setContext(ActionContext context) {
            this.presence.contextSet = true;
            this.context = JsonValues.copy(context);
            return this;
        }

        public ReaddBuilder setUrl(Url url) {
            this.presence.urlSet = true;
            this.url = JsonValues.copy(url);
            return this;
        }

        public ReaddBuilder setItemId(String itemId) {
            this.presence.itemIdSet = true;
            this.itemId = JsonValues.copy(itemId);
            return this;
        }

        public ReaddBuilder setItem(Item item) {
            this.presence.itemSet = true;
            this.item = JsonValues.copy(item);
            return this;
        }

        /**
         * Sets no presence flag; these are stored exactly as given.
         */
        public ReaddBuilder setExtraFields(ObjectNode extraFields) {
            this.extraFields = extraFields;
            return this;
        }

        public ReaddBuilder setUnknownIds(List<String> unknownIds) {
            this.unknownIds = unknownIds;
            return this;
        }

        /**
         * Can be called repeatedly; each call copies the current flags into a new ReaddPresence,
         * so later setter calls do not change actions already built.
         */
        public Readd build() {
            return new Readd(this, new ReaddPresence(this.presence));
        }
    }

    /**
     * Immutable record of which fields were set; alwaysAction is always true because the action
     * value is constant.
     */
    public static class ReaddPresence {
        public final boolean alwaysAction;
        public final boolean hasTime;
        public final boolean hasContext;
        public final boolean hasUrl;
        public final boolean hasItemId;
        public final boolean hasItem;

        private ReaddPresence(ReaddPresenceBuilder b) {
            this.alwaysAction = true;
            this.hasTime = b.timeSet;
            this.hasContext = b.contextSet;
            this.hasUrl = b.urlSet;
            this.hasItemId = b.itemIdSet;
            this.hasItem = b.itemSet;
        }
    }

    /**
     * Mutable flags flipped by the builder's setters and copied by build().
     */
    private static class ReaddPresenceBuilder {
        private final boolean actionSet = true;
        private boolean timeSet;
        private boolean contextSet;
        private boolean urlSet;
        private boolean itemIdSet;
        private boolean itemSet;
    }

    public Readd computeReplacement() {
        return null;
    }

    /**
     * Collects items that are subjects of this action
     */
    @Override
    public void collectItems(Visitable.Visitor visitor) {
        // Visits the item only when present, passing true as the visitor's second argument.
        if (this.item != null) {
            visitor.visit(this.item, true);
        }
    }

    @Override
    public String getActionType() {
        // Same string as the action field and the JSON "action" value.
        return "readd";
    }

}
