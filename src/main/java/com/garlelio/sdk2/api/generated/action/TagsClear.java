/*
 * An immutable action model for clearing tags that converts between JSON, an Android Parcel and a
 * mutable builder. parse deep-copies the incoming object, removes each known key into a
 * TagsClearBuilder, and keeps whatever is left as the extra node. build snapshots the builder's
 * presence flags, so toJson writes only the fields that were explicitly set, then merges extra and
 * the unknown ids. equals and hashCode compare the known fields, the entries named by the unknown
 * ids and the whole extra node, treating IDENTITY mode as STATE. Parcel transport writes the JSON
 * string and reads it back through parse.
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
import com.garlelio.sdk2.api.model.Action;
import com.garlelio.sdk2.api.model.Equality;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.Model.EqualityMode;
import com.garlelio.sdk2.api.model.ModelBuilder;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.TimeField;
import com.garlelio.sdk2.api.model.Visitable;
import com.garlelio.sdk2.api.generated.thing.ActionContext;
import com.garlelio.sdk2.api.generated.thing.Item;
import com.garlelio.util.json.JsonComparator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.garlelio.sdk2.api.codec.JsonValues.OBJECT_MAPPER;
import static com.garlelio.sdk2.api.codec.JsonValues.STRING_PARSER;
import static com.garlelio.sdk2.api.codec.JsonValues.asString;
import static com.garlelio.sdk2.api.codec.JsonValues.parseObject;
import static com.garlelio.sdk2.api.codec.JsonValues.put;
import static com.garlelio.sdk2.api.codec.JsonValues.toJsonValue;
import static com.garlelio.sdk2.api.codec.JsonValues.readList;
import static com.garlelio.sdk2.api.codec.JsonValues.toTimestamp;
import static com.garlelio.sdk2.api.codec.JsonValues.asUrl;

/**
 * Clear all tags
 */
public class TagsClear implements Parcelable, NodeAction, Authenticated, Action {

    /**
     * Properties left over from parsed JSON that matched no known key. toJson merges them after
     * the known fields, so a key with a known name supplied through setExtra replaces that field's
     * output.
     */
    private final ObjectNode extra;

    /**
     * Keys read from "_unknownIds". equals and hashCode look each of these keys up in extra.
     */
    private final List<String> unknownIds;

    /**
     * Time the action was performed
     */
    public final Timestamp time;

    /**
     * Context providing additional information about the action.
     */
    public final ActionContext context;

    /**
     * Item Id
     */
    public final String itemId;

    /**
     * Item URL
     */
    public final Url url;

    /**
     * Action unique identifier
     */
    public final String uniqueId;

    /**
     * Full Item
     */
    public final Item item;

    /**
     * Set to "tags_clear" for every instance by the constructor.
     */
    public final String actionName;

    /**
     * Records which fields were explicitly set, so a field set to null differs from one never set:
     * toJson writes the key for the first and omits it for the second.
     */
    public final Presence presence;

    /**
     * Read-only snapshot of the builder's flags taken at build time. action is fixed true because
     * the action key is implied by the class itself.
     */
    public static class Presence {

        public final boolean action = true;
        public final boolean time;
        public final boolean context;
        public final boolean itemId;
        public final boolean url;
        public final boolean uniqueId;
        public final boolean item;

        private Presence(PresenceBuilder builder) {
            this.time = builder.time;
            this.context = builder.context;
            this.itemId = builder.itemId;
            this.url = builder.url;
            this.uniqueId = builder.uniqueId;
            this.item = builder.item;
        }
    }

    /**
     * Mutable flags that the TagsClearBuilder setters turn on; they never turn back off once set.
     */
    private static class PresenceBuilder {

        private final boolean action;

        private boolean time;
        private boolean context;
        private boolean itemId;
        private boolean url;
        private boolean uniqueId;
        private boolean item;

        private PresenceBuilder() {
            this.action = true;
        }
    }

    /**
     * Only reachable through TagsClearBuilder.build, which passes a new Presence built from the
     * builder's current flags.
     */
    private TagsClear(TagsClearBuilder builder, Presence presence) {
        actionName = "tags_clear";
        this.presence = presence;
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
     * Returns null for a Java null or a JSON null. The input is cast to ObjectNode, so any other
     * non-null node type throws ClassCastException. Keys are removed from a deep copy, so the
     * caller's node is left unchanged.
     */
    public static TagsClear parse(JsonNode json) {
        if (json == null || json.isNull()) {
            return null;
        }

        ObjectNode obj = ((ObjectNode) json).deepCopy();
        TagsClearBuilder builder = new TagsClearBuilder();
        JsonNode node;

        // Each known key is removed as it is read, so whatever remains afterwards becomes extra. A
        // key present with any value, including JSON null, marks its field as present.
        node = obj.remove("time");
        if (node != null) {
            builder.setTime(toTimestamp(node));
        }
        node = obj.remove("context");
        if (node != null) {
            builder.setContext(ActionContext.fromJson(node));
        }
        node = obj.remove("item_id");
        if (node != null) {
            builder.setItemId(asString(node));
        }
        node = obj.remove("url");
        if (node != null) {
            builder.setUrl(asUrl(node));
        }
        node = obj.remove("unique_id");
        if (node != null) {
            builder.setUniqueId(asString(node));
        }
        // Removed and discarded so it does not end up in extra, because the action name is fixed
        // by the type.
        node = obj.remove("action");
        node = obj.remove("item");
        if (node != null) {
            builder.setItem(Item.fromJson(node));
        }
        // Removed before the leftovers are stored, so it never appears in extra. When the key is
        // absent, readList receives null.
        node = obj.remove("_unknownIds");
        builder.setUnknownIds(readList(node, STRING_PARSER));
        // set all extra properties from what's left in json
        if (obj.size() > 0) {
            // Only set when keys remain, so input containing only known keys leaves extra null.
            builder.setExtra(obj);
        }
        return builder.build();
    }

    /**
     * Writes the action key first, then the set fields in alphabetical key order. For example, a
     * builder given only setItemId yields the action and item_id keys, with no time, url or
     * context keys at all.
     */
    @Override
    public ObjectNode toJson() {
        ObjectNode json = OBJECT_MAPPER.createObjectNode();
        if (presence.action) {
            json.put("action", toJsonValue("tags_clear"));
        }

        if (presence.context) {
            json.put("context", toJsonValue(context));
        }

        if (presence.item) {
            json.put("item", toJsonValue(item));
        }

        if (presence.itemId) {
            json.put("item_id", toJsonValue(itemId));
        }

        if (presence.time) {
            json.put("time", toJsonValue(time));
        }

        if (presence.uniqueId) {
            json.put("unique_id", toJsonValue(uniqueId));
        }

        if (presence.url) {
            json.put("url", toJsonValue(url));
        }

        // add all extra properties
        if (extra != null) {
            // Applied after the known fields, so it can replace any of them that share a key.
            json.putAll(extra);
        }
        // add unknown ids
        put(json, "_unknownIds", toJsonValue(unknownIds));
        return json;
    }

    @Override
    public String toKey() {
        // Covers context, item_id, time, unique_id and url only. Two actions that differ only in
        // item, extra or unknown ids produce the same key.
        ObjectNode json = OBJECT_MAPPER.createObjectNode();
        if (presence.context) {
            json.put("context", toJsonValue(context));
        }

        if (presence.itemId) {
            json.put("item_id", toJsonValue(itemId));
        }

        if (presence.time) {
            json.put("time", toJsonValue(time));
        }

        if (presence.uniqueId) {
            json.put("unique_id", toJsonValue(uniqueId));
        }

        if (presence.url) {
            json.put("url", toJsonValue(url));
        }
        // The prefix matches getName.
        return "Tags_clearAction" + json.toString();
    }

    @Override
    public String toString() {
        return getName() + toJson().toString();
    }

    @Override
    public int hashCode() {
        return hashCode(EqualityMode.IDENTITY);
    }

    @Override
    public int hashCode(EqualityMode mode) {
        // A null mode falls back to IDENTITY, which is then handled exactly like STATE. context
        // and item are hashed through Equality with that mode, and the other fields use their
        // plain hashCode.
        if (mode == null) {
            mode = EqualityMode.IDENTITY;
        }
        if (mode == EqualityMode.IDENTITY) {
            mode = EqualityMode.STATE;
        }
        int result = (time != null ? time.hashCode() : 0);
        result = 31 * result + Equality.hash(mode, context);
        result = 31 * result + (itemId != null ? itemId.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (uniqueId != null ? uniqueId.hashCode() : 0);
        // Unknown-id entries are hashed one by one in list order, and extra is hashed as a whole
        // again below. A key listed twice therefore contributes twice.
        if (unknownIds != null && extra != null) {
            for (String id : unknownIds) {
                JsonNode node = extra.get(id);
                result = 31 * result + (node != null ? node.hashCode() : 0);
            }
        }
        // The literal is never null, so this always adds the hash of "tags_clear".
        result = 31 * result + (("tags_clear" != null ? "tags_clear".hashCode() : 0));
        result = 31 * result + Equality.hash(mode, item);
        result = 31 * result + (extra != null ? extra.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        return equals(EqualityMode.IDENTITY, obj);
    }

    @Override
    public boolean equals(EqualityMode mode, Object obj) {
        // A null mode falls back to IDENTITY, which is treated as STATE.
        if (mode == null) {
            mode = EqualityMode.IDENTITY;
        }
        if (mode == EqualityMode.IDENTITY) {
            mode = EqualityMode.STATE;
        }
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        TagsClear that = (TagsClear) obj;
        // start by comparing unknown fields.
        if (unknownIds != null || that.unknownIds != null) {
            // go through the union of unknown keys
            Set<String> ids = new HashSet();
            // The key union means a key listed on only one side is still checked. If it is missing
            // from one extra node, null is compared against the other value.
            if (unknownIds != null) {
                ids.addAll(unknownIds);
            }
            if (that.unknownIds != null) {
                ids.addAll(that.unknownIds);
            }
            for (String id : ids) {
                JsonNode a = extra != null ? extra.get(id) : null;
                JsonNode b = that.extra != null ? that.extra.get(id) : null;
                // ANY_NUMERICAL is passed as the comparison mode both here and for the whole extra
                // node below.
                if (!JsonComparator.areEqual(a, b, JsonComparator.ComparisonMode.ANY_NUMERICAL)) {
                    return false;
                }
            }
        }
        if (time != null ? !time.equals(that.time) : that.time != null) {
            return false;
        }
        if (!Equality.areEqual(mode, context, that.context)) return false;
        if (itemId != null ? !itemId.equals(that.itemId) : that.itemId != null) {
            return false;
        }
        if (url != null ? !url.equals(that.url) : that.url != null) {
            return false;
        }
        if (uniqueId != null ? !uniqueId.equals(that.uniqueId) : that.uniqueId != null) {
            return false;
        }
        // The literal is never null, so this compares the other instance's actionName with
        // "tags_clear".
        if ("tags_clear" != null ? !"tags_clear".equals(that.actionName) : that.actionName != null) {
            return false;
        }
        if (!Equality.areEqual(mode, item, that.item)) return false;
        if (!JsonComparator.areEqual(extra, that.extra, JsonComparator.ComparisonMode.ANY_NUMERICAL)) {
            return false;
        }
        return true;
    }

    /**
     * Clear all tags
     */
    public static class TagsClearBuilder implements ModelBuilder {

        /**
         * Stored as given without copying, so the builder shares the node it receives, such as the
         * deep copy made in parse.
         */
        private ObjectNode extra;

        private List<String> unknownIds;

        /**
         * Turned on by each setter. build wraps the current flags in a new Presence.
         */
        private PresenceBuilder presence;

        /**
         * Time the action was performed
         */
        protected Timestamp time;

        /**
         * Context providing additional information about the action.
         */
        protected ActionContext context;

        /**
         * Item Id
         */
        protected String itemId;

        /**
         * Item URL
         */
        protected Url url;

        /**
         * Action unique identifier
         */
        protected String uniqueId;

        /**
         * Full Item
         */
        protected Item item;

        public TagsClearBuilder() {
            this.presence = new PresenceBuilder();
        }

        /**
         * Starts from all-false flags, then copies only the fields that are present in base.
         */
        public TagsClearBuilder(TagsClear base) {
            this.presence = new PresenceBuilder();
            from(base);
        }

        /**
         * Copies a field only when base marked it present, so unset fields stay absent instead of
         * becoming explicit nulls. extra and unknown ids are always copied and overwrite any
         * earlier values.
         */
        public TagsClearBuilder from(TagsClear base) {
            if (base.presence.time) {
                setTime(base.time);
            }
            if (base.presence.context) {
                setContext(base.context);
            }
            if (base.presence.itemId) {
                setItemId(base.itemId);
            }
            if (base.presence.url) {
                setUrl(base.url);
            }
            if (base.presence.uniqueId) {
                setUniqueId(base.uniqueId);
            }
            if (base.presence.item) {
                setItem(base.item);
            }
            setExtra(base.extra);
            setUnknownIds(base.unknownIds);
            return this;
        }

        /**
         * Marks time present even when val is null. The same applies to every setter below.
         */
        public TagsClearBuilder setTime(Timestamp val) {
            presence.time = true;
            this.time = JsonValues.copy(val);
            return this;
        }

        public TagsClearBuilder setContext(ActionContext val) {
            presence.context = true;
            this.context = JsonValues.copy(val);
            return this;
        }

        public TagsClearBuilder setItemId(String val) {
            presence.itemId = true;
            this.itemId = JsonValues.copy(val);
            return this;
        }

        public TagsClearBuilder setUrl(Url val) {
            presence.url = true;
            this.url = JsonValues.copy(val);
            return this;
        }

        public TagsClearBuilder setUniqueId(String val) {
            presence.uniqueId = true;
            this.uniqueId = JsonValues.copy(val);
            return this;
        }

        // No 'action' field for setting.
        public TagsClearBuilder setItem(Item val) {
            presence.item = true;
            this.item = JsonValues.copy(val);
            return this;
        }

        /**
         * Has no presence flag. toJson emits these properties whenever the node is non-null.
         */
        public TagsClearBuilder setExtra(ObjectNode extra) {
            this.extra = extra;
            return this;
        }

        public TagsClearBuilder setUnknownIds(List<String> unknownIds) {
            this.unknownIds = unknownIds;
            return this;
        }

        /**
         * Can be called more than once. Each call snapshots the flags as they are at that moment.
         */
        public TagsClear build() {
            return new TagsClear(this, new Presence(presence));
        }

        @Override
        public Model buildModel() {
            return build();
        }
    }

    @Override
    public ObjectNode getNode() {
        // Returns a deep copy, so callers cannot change this instance's extra through it. Returns
        // null when there were no leftover properties.
        return extra != null ? extra.deepCopy() : null;
    }

    @Override
    public List<String> getUnknowns() {
        // Returns the stored list itself, not a copy.
        return unknownIds;
    }

    @Override
    public ActionContext getContext() {
        return context;
    }

    public Timestamp getTime() {
        return time;
    }

    @Override
    public TimeField getTimeField() {
        return getTime();
    }

    @Override
    public String getActionName() {
        return actionName;
    }

    public static final Parser<TagsClear> PARSER = TagsClear::parse;

    @Override
    public boolean isLocal() {
        return false;
    }

    @Override
    public String getName() {
        return "Tags_clearAction";
    }

    @Override
    public AuthType getAuthType() {
        return AuthType.USER;
    }

    @Override
    public Map<String, Object> toMap() {
        // Holds only the nested models context and item. Both keys are put even when their values
        // are null.
        Map<String, Object> map = new HashMap<>();
        map.put("context", context);
        map.put("item", item);
        return map;
    }

    @Override
    public Parser getParser() {
        return PARSER;
    }

    /**
     * Returns null because there is no default instance.
     */
    public TagsClear getDefault() {
        return null;
    }

    @Override
    public Model getDefaultModel() {
        return getDefault();
    }

    /**
     * Returns a copy with the item swapped only when this action has an item and
     * model.equals(item) holds. Otherwise it returns null. The cast assumes a matching model is an
     * Item.
     */
    public TagsClear replaceItem(Model model) {
        if (item != null) {
            if (model.equals(item)) {
                TagsClearBuilder builder = new TagsClearBuilder(this);
                return builder.setItem((Item) model).build();
            }
        }
        return null;
    }

    @Override
    public void accept(Visitable.Visitor visitor) {
        // Visits only the item, passing true, and does nothing when item is null.
        if (item != null) {
            visitor.visit(item, true);
        }
    }

    @Override
    public TagsClear apply(final Model model) {
        // Same result as replaceItem, including null when the model does not match.
        return replaceItem(model);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Serializes the whole state as one JSON string, so the flags argument has no effect.
        dest.writeString(toJson().toString());
    }

    /**
     * Reads the JSON string back with parseObject, then passes it to parse. The raw Creator type
     * makes createFromParcel and newArray return Object, although the results are a TagsClear and
     * a TagsClear array.
     */
    public static final Parcelable.Creator<TagsClear> CREATOR = new Parcelable.Creator() {

        public TagsClear read(Parcel source) {
            ObjectNode json = parseObject(source.readString());
            return TagsClear.parse(json);
        }

        public TagsClear[] create(int count) {
            return new TagsClear[count];
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return read(source);
        }

        @Override
        public Object[] newArray(int count) {
            return create(count);
        }
    };
}
