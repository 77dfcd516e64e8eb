/*
 * Immutable model of a "shared_to" action that moves between JSON, a Builder and an Android
 * Parcel. fromJson strips each known key from a copy of the input and feeds it to a Builder
 * setter, so only keys that were actually in the input get their Presence flag set. Any keys left
 * over are kept as unknown JSON and written back out by toJson. Presence decides which fields
 * toJson and toUniqueString emit, separately from whether a value is null. Equality and hashing
 * both run in STATE mode, and parcelling is just toJson written as a single string.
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
import com.garlelio.sdk2.api.generated.thing.StfRecipient;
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
 * Item/Content was shared [To] Friends
 */
public class SharedTo implements Parcelable, NodeAction, Authenticated, Action {

    /**
     * fromJson removes any incoming "action" key without reading it, and toJson always writes the
     * literal "shared_to".
     */
    public final String action = "shared_to";

    /**
     * Records which fields were explicitly set, apart from their values. A field set to null still
     * has its key written by toJson, while an unset field is left out.
     */
    public final Presence presence;

    public final Timestamp time;
    public final ActionContext context;
    public final String itemId;
    public final Url url;
    public final String uniqueId;
    public final List<StfRecipient> recipients;
    public final String comment;
    public final String quote;
    public final Item item;

    /**
     * Snapshot of the builder's flags taken in build, so later setter calls on the same Builder
     * never change a SharedTo that was already built.
     */
    public static class Presence {
        public final boolean always = true;
        public final boolean time;
        public final boolean context;
        public final boolean itemId;
        public final boolean url;
        public final boolean uniqueId;
        public final boolean recipients;
        public final boolean comment;
        public final boolean quote;
        public final boolean item;
        private Presence(PresenceBuilder builder) {
            this.time = builder.time;
            this.context = builder.context;
            this.itemId = builder.itemId;
            this.url = builder.url;
            this.uniqueId = builder.uniqueId;
            this.recipients = builder.recipients;
            this.comment = builder.comment;
            this.quote = builder.quote;
            this.item = builder.item;
        }
    }

    /**
     * Mutable flags that each Builder setter flips to true; nothing ever sets one back to false.
     */
    private static class PresenceBuilder {
        private final boolean always = true;
        private boolean time;
        private boolean context;
        private boolean itemId;
        private boolean url;
        private boolean uniqueId;
        private boolean recipients;
        private boolean comment;
        private boolean quote;
        private boolean item;
    }

    /**
     * Input keys that fromJson did not recognise, kept so toJson can write them back, and the id
     * list read from "_unknownIds".
     */
    private final ObjectNode unknownJson;
    private final List<String> unknownIds;

    /**
     * Each builder value goes through JsonValues.copy, so the built object holds its own copies
     * rather than the builder's references.
     */
    private SharedTo(Builder builder, Presence presence) {
        this.presence = presence;

        this.time = JsonValues.copy(builder.time);
        this.context = JsonValues.copy(builder.context);
        this.itemId = JsonValues.copy(builder.itemId);
        this.url = JsonValues.copy(builder.url);
        this.uniqueId = JsonValues.copy(builder.uniqueId);
        this.recipients = JsonValues.copy(builder.recipients);
        this.comment = JsonValues.copy(builder.comment);
        this.quote = JsonValues.copy(builder.quote);
        this.item = JsonValues.copy(builder.item);
        this.unknownJson = JsonValues.copyNode(builder.unknownJson);
        this.unknownIds = JsonValues.copy(builder.unknownIds);
    }

    public static final Parser<SharedTo> parser = SharedTo::fromJson;

    /**
     * Returns null for Java null or JSON null, and casts anything else to ObjectNode, so a
     * non-object node throws ClassCastException. A setter is called only when its key exists,
     * which keeps absent fields unflagged, and the "action" key is removed so it never counts as
     * unknown.
     */
    public static SharedTo fromJson(JsonNode node) {
        if (node == null || node.isNull()) return null;

        // The deep copy is needed because remove mutates the node, and the caller's node must stay
        // intact.
        ObjectNode obj = ((ObjectNode) node).deepCopy();
        Builder builder = new Builder();

        JsonNode time = obj.remove("time");
        if (time != null) builder.setTime(JsonValues.toTimestamp(time));

        JsonNode context = obj.remove("context");
        if (context != null) builder.setContext(ActionContext.fromJson(context));

        JsonNode itemId = obj.remove("item_id");
        if (itemId != null) builder.setItemId(JsonValues.asString(itemId));

        JsonNode url = obj.remove("url");
        if (url != null) builder.setUrl(JsonValues.asUrl(url));

        JsonNode uniqueId = obj.remove("unique_id");
        if (uniqueId != null) builder.setUniqueId(JsonValues.asString(uniqueId));

        // The JSON key "to" fills the recipients field, and each element is parsed by
        // StfRecipient.parser.
        JsonNode recipients = obj.remove("to");
        if (recipients != null) builder.setRecipients(JsonValues.readList(recipients, StfRecipient.parser));

        JsonNode comment = obj.remove("comment");
        if (comment != null) builder.setComment(JsonValues.asString(comment));

        JsonNode quote = obj.remove("quote");
        if (quote != null) builder.setQuote(JsonValues.asString(quote));

        /* const */ obj.remove("action");

        JsonNode item = obj.remove("item");
        if (item != null) builder.setItem(Item.fromJson(item));

        // "_unknownIds" is removed before the size check below, so it never ends up inside
        // unknownJson itself.
        builder.setUnknownIds(JsonValues.readList(obj.remove("_unknownIds"), JsonValues.STRING_PARSER));
        // Only leftover keys remain at this point. For example,
        // {"action":"shared_to","time":…,"foo":1} leaves {"foo":1}, and an input with no extra
        // keys leaves unknownJson null.
        if (obj.size() > 0) builder.setUnknownJson(obj);

        return builder.build();
    }

    @Override
    public ObjectNode toJson() {
        // Known keys are written in alphabetical order of their JSON names, and only when flagged
        // present. putAll then adds the unknown keys, replacing any known key of the same name.
        ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();

        node.put("action", JsonValues.toJsonValue("shared_to"));
        if (presence.comment)
            node.put("comment", JsonValues.toJsonValue(comment));

        if (presence.context)
            node.put("context", JsonValues.toJsonValue(context));

        if (presence.item)
            node.put("item", JsonValues.toJsonValue(item));

        if (presence.itemId)
            node.put("item_id", JsonValues.toJsonValue(itemId));

        if (presence.quote)
            node.put("quote", JsonValues.toJsonValue(quote));

        if (presence.time)
            node.put("time", JsonValues.toJsonValue(time));

        if (presence.recipients)
            node.put("to", JsonValues.toJsonValue(recipients));

        if (presence.uniqueId)
            node.put("unique_id", JsonValues.toJsonValue(uniqueId));

        if (presence.url)
            node.put("url", JsonValues.toJsonValue(url));


        if (unknownJson != null) node.putAll(unknownJson);
        JsonValues.put(node, "_unknownIds", JsonValues.toJsonValue(unknownIds));

        return node;
    }

    @Override
    public String toUniqueString() {
        // Leaves out item, the unknown JSON and the action key. Two actions that differ only in
        // those parts therefore give the same string, under the same prefix that getName returns.
        ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();

        if (presence.comment) node.put("comment", JsonValues.toJsonValue(comment));
        if (presence.context) node.put("context", JsonValues.toJsonValue(context));
        if (presence.itemId) node.put("item_id", JsonValues.toJsonValue(itemId));
        if (presence.quote) node.put("quote", JsonValues.toJsonValue(quote));
        if (presence.time) node.put("time", JsonValues.toJsonValue(time));
        if (presence.recipients) node.put("to", JsonValues.toJsonValue(recipients));
        if (presence.uniqueId) node.put("unique_id", JsonValues.toJsonValue(uniqueId));
        if (presence.url) node.put("url", JsonValues.toJsonValue(url));

        return "Shared_toAction" + node.toString();
    }

    @Override
    @SuppressWarnings("all")
    public String toString() {
        // Puts the name in front of the full JSON, including the unknown fields.
        return getName() + toJson().toString();
    }

    @Override
    public int hashCode() {
        return hashWith(Model.EqualityMode.IDENTITY);
    }

    @Override
    public int hashWith(Model.EqualityMode mode) {
        // Null and IDENTITY both become STATE, so hashCode() and hashWith(STATE) give the same
        // value, matching how equalsWith handles its mode.
        if (mode == null) mode = Model.EqualityMode.IDENTITY;
        if (mode == Model.EqualityMode.IDENTITY) mode = Model.EqualityMode.STATE;
        int result = 0;
        // Standard 31-multiplier chain. Plain fields use their own hashCode, while context,
        // recipients and item go through Equality with the mode.
        result = 31 * result + (time != null ? time.hashCode() : 0);
        result = 31 * result + Equality.hash(mode, context);
        result = 31 * result + (itemId != null ? itemId.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (uniqueId != null ? uniqueId.hashCode() : 0);
        result = 31 * result + (recipients != null ? Equality.hash(mode, recipients) : 0);
        result = 31 * result + (comment != null ? comment.hashCode() : 0);
        result = 31 * result + (quote != null ? quote.hashCode() : 0);
        if (unknownIds != null && unknownJson != null) {
            for (String unknownId : unknownIds) {
                JsonNode unknown = unknownJson.get(unknownId);
                result = 31 * result + (unknown != null ? unknown.hashCode() : 0);
            }
        }
        result = 31 * result + ("shared_to" != null ? "shared_to".hashCode() : 0);
        result = 31 * result + Equality.hash(mode, item);
        result = 31 * result + (unknownJson != null ? unknownJson.hashCode() : 0);
        return result;

    }

    @Override
    @SuppressWarnings("all")
    public boolean equals(Object obj) {
        return equalsWith(Model.EqualityMode.IDENTITY, obj);
    }

    @Override
    @SuppressWarnings("all")
    public boolean equalsWith(Model.EqualityMode mode, Object obj) {
        // Uses the same mode handling as hashWith, so equals and hashCode agree under STATE.
        if (mode == null) mode = Model.EqualityMode.IDENTITY;
        if (mode == Model.EqualityMode.IDENTITY) mode = Model.EqualityMode.STATE;
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;


        SharedTo that = (SharedTo) obj;


        // unknownIds
        if (this.unknownIds != null || that.unknownIds != null) {
            Set<String> allUnknowns = new HashSet<>();
            if (this.unknownIds != null) allUnknowns.addAll(this.unknownIds);
            if (that.unknownIds != null) allUnknowns.addAll(that.unknownIds);
            for (String unknown : allUnknowns) {
                JsonNode node = this.unknownJson != null ? this.unknownJson.get(unknown) : null;
                JsonNode otherNode = that.unknownJson != null ? that.unknownJson.get(unknown) : null;
                if (!JsonComparator.areEqual(node, otherNode, JsonComparator.ComparisonMode.ANY_NUMERICAL))
                    return false;
            }
        }
        // Plain fields are compared with equals and nested models with Equality in the chosen
        // mode. The first difference found returns false.
        if (time != null ? !time.equals(that.time) : that.time != null) return false;
        if (!Equality.areEqual(mode, context, that.context)) return false;
        if (itemId != null ? !itemId.equals(that.itemId) : that.itemId != null) return false;
        if (url != null ? !url.equals(that.url) : that.url != null) return false;
        if (uniqueId != null ? !uniqueId.equals(that.uniqueId) : that.uniqueId != null)
            return false;
        if (!Equality.areEqual(mode, recipients, that.recipients)) return false;
        if (comment != null ? !comment.equals(that.comment) : that.comment != null) return false;
        if (quote != null ? !quote.equals(that.quote) : that.quote != null) return false;
        if ("shared_to" != null ? !"shared_to".equals("shared_to") : "shared_to" != null)
            return false;
        if (!Equality.areEqual(mode, item, that.item)) return false;
        // After the listed ids, the whole unknown JSON is also compared with the same numeric
        // leniency.
        if (!JsonComparator.areEqual(this.unknownJson, that.unknownJson, JsonComparator.ComparisonMode.ANY_NUMERICAL))
            return false;

        return true;
    }

    @Override
    public Model applyTo(Model model) {
        return withItem(model);
    }

    @Override
    public Model simplify() {
        // Returns whatever emptyCopy gives, which for this class is null.
        return emptyCopy();
    }

    public SharedTo emptyCopy() {
        return null;
    }

    @Override
    public TimeField getTimeField() {
        // Exposes the action's Timestamp as its time field, so it is null when no time was set.
        return getTime();
    }


    @Override
    public Parser getParser() {
        return parser;
    }

    @Override
    public ObjectNode getNode() {
        // Hands out a deep copy, so callers cannot change the stored unknown JSON. Returns null
        // when there were no unknown keys.
        return unknownJson != null ? unknownJson.deepCopy() : null;
    }

    @Override
    public List<String> getUnknowns() {
        // Returns the stored list reference itself rather than a copy.
        return unknownIds;
    }

    @Override
    public Map<String, Object> toMap() {
        // Holds only the three nested-model fields under their JSON key names, and values may be
        // null. Scalars and unknown data are not included.
        Map<String, Object> map = new HashMap<>();
        map.put("context", context);
        map.put("to", recipients);
        map.put("item", item);
        return map;
    }

    /**
     * Mutable builder, and one instance can be built from more than once. Every setter returns
     * this so calls can be chained.
     */
    public static class Builder implements ModelBuilder {

        // Internal tracking for presence
        private PresenceBuilder presenceBuilder = new PresenceBuilder();

        protected Timestamp time; // Time of action
        protected ActionContext context;
        protected String itemId; // Item ID
        protected Url url; // Item url
        protected String uniqueId;
        protected List<StfRecipient> recipients; // List of friends the item was shared with
        protected String comment; // Optional comment for the share
        protected String quote; // Optional quote to share
        protected Item item;

        /**
         * The two unknown-data setters store these by reference. Copying happens only in the
         * SharedTo constructor.
         */
        private ObjectNode unknownJson;
        private List<String> unknownIds;

        public Builder() {
        }

        /**
         * source must be non-null, because from reads source.presence directly.
         */
        public Builder(SharedTo source) {
            from(source);
        }

        public Builder from(SharedTo source) {
            // Copies only the fields flagged present in source, so a rebuilt object has the same
            // presence as the original. Unknown data is copied no matter what the flags say.
            if (source.presence.time) this.setTime(source.time);
            if (source.presence.context) this.setContext(source.context);
            if (source.presence.itemId) this.setItemId(source.itemId);
            if (source.presence.url) this.setUrl(source.url);
            if (source.presence.uniqueId) this.setUniqueId(source.uniqueId);
            if (source.presence.recipients) this.setRecipients(source.recipients);
            if (source.presence.comment) this.setComment(source.comment);
            if (source.presence.quote) this.setQuote(source.quote);
            if (source.presence.item) this.setItem(source.item);
            this.setUnknownJson(source.unknownJson);
            this.setUnknownIds(source.unknownIds);
            return this;
        }


        /**
         * Marks the field present even when the argument is null, then stores a copy. Every field
         * setter below follows this same pattern.
         */
        public Builder setTime(Timestamp time) {
            presenceBuilder.time = true;
            this.time = JsonValues.copy(time);
            return this;
        }

        public Builder setContext(ActionContext context) {
            presenceBuilder.context = true;
            this.context = JsonValues.copy(context);
            return this;
        }

        public Builder setItemId(String itemId) {
            presenceBuilder.itemId = true;
            this.itemId = JsonValues.copy(itemId);
            return this;
        }

        public Builder setUrl(Url url) {
            presenceBuilder.url = true;
            this.url = JsonValues.copy(url);
            return this;
        }

        public Builder setUniqueId(String uniqueId) {
            presenceBuilder.uniqueId = true;
            this.uniqueId = JsonValues.copy(uniqueId);
            return this;
        }

        public Builder setRecipients(List<StfRecipient> recipients) {
            presenceBuilder.recipients = true;
            this.recipients = JsonValues.copy(recipients);
            return this;
        }

        public Builder setComment(String comment) {
            presenceBuilder.comment = true;
            this.comment = JsonValues.copy(comment);
            return this;
        }

        public Builder setQuote(String quote) {
            presenceBuilder.quote = true;
            this.quote = JsonValues.copy(quote);
            return this;
        }

        public Builder setItem(Item item) {
            presenceBuilder.item = true;
            this.item = JsonValues.copy(item);
            return this;
        }




        @Override
        public Model buildModel() {
            return build();
        }

        /**
         * Neither unknown-data setter touches presence, because these values are not emitted
         * through the flags.
         */
        public Builder setUnknownJson(ObjectNode unknownJson) {
            this.unknownJson = unknownJson;
            return this;
        }

        public Builder setUnknownIds(List<String> unknownIds) {
            this.unknownIds = unknownIds;
            return this;
        }

        /**
         * Takes a fresh Presence snapshot on every call. Each call therefore reflects all setters
         * invoked so far.
         */
        public SharedTo build() {
            return new SharedTo(this, new Presence(presenceBuilder));
        }
    }

    public Timestamp getTime() {
        return time;
    }

    @Override
    public String getName() {
        // Uses the same prefix that toUniqueString puts in front of its JSON.
        return "Shared_toAction";
    }

    @Override
    public boolean isCoalescable() {
        return false;
    }

    @Override
    public String getActionType() {
        return "shared_to";
    }

    public static final Parcelable.Creator<SharedTo> CREATOR
            = new Parcelable.Creator<SharedTo>() {

        @Override
        public SharedTo createFromParcel(Parcel source) {
            // Reads the single string that writeToParcel wrote and parses it with fromJson. A
            // parcel round trip is therefore the same as a JSON round trip, including unknown keys
            // and presence.
            return fromJson(JsonValues.parse(source.readString()));
        }

        @Override
        public SharedTo[] newArray(int size) {
            return new SharedTo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole object travels as one JSON string, so it is all CREATOR needs to rebuild it.
        dest.writeString(toJson().toString());
    }

    @Override
    public ActionContext getContext() {
        return context;
    }

    @Override
    public Authenticated.AuthType getAuthType() {
        return Authenticated.AuthType.USER;
    }

    @Override
    public void collectItems(Visitable.Visitor visitor) {
        // Visits only the item, passing true, and does nothing when item is null.
        if (item != null) visitor.visit(item, true);
    }

    public SharedTo withItem(Model model) {
        // Builds a copy with model as the new item, and all other fields and presence carried
        // over, only when model equals the current item. A null item, or a model that does not
        // match, gives null.
        if (item != null && model.equals(item))
            return new Builder(this).setItem(((Item) model)).build();
        return null;
    }
}
