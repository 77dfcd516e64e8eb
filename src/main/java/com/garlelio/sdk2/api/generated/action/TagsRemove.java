/*
 * Models the tags_remove action as an immutable value that round-trips through JSON and Android
 * parcels. Instances are made by a Builder, either directly or through fromJson, which pulls each
 * known key out of a deep copy of the input and keeps whatever is left as an unknown node. Builder
 * setters record in a SetFieldsBuilder which fields were explicitly set, build copies these flags
 * into SetFields, and toJson and toKeyString emit only flagged fields. Parcels carry the toJson
 * text and createFromParcel rebuilds it through fromJson, so the two methods must agree on key
 * names.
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
import com.garlelio.sdk2.api.model.Model.EqualityMode;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.TimeField;
import com.garlelio.sdk2.api.model.Visitable;
import com.garlelio.util.json.JsonComparator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TagsRemove implements Parcelable, NodeAction, Authenticated, Action {

    /**
     * Returned by getFactory so callers can rebuild this type from JSON without naming the class.
     */
    public static final Parser<TagsRemove> parser = TagsRemove::fromJson;
    public static final Creator<TagsRemove> CREATOR = new Creator<TagsRemove>() {
        @Override
        public TagsRemove createFromParcel(Parcel in) {
            // The parcel holds the single string written by writeToParcel, the toJson text, so
            // parsing it and passing it to fromJson restores set flags and unknown keys alike.
            JsonNode node = JsonValues.parse(in.readString());
            return TagsRemove.fromJson(node);
        }
        @Override
        public TagsRemove[] newArray(int size) {
            return new TagsRemove[size];
        }
    };

    /**
     * Records which fields were explicitly given, so an unset field and a field set to null stay
     * distinguishable when writing JSON.
     */
    public final SetFields fields;
    public final Timestamp time;
    public final ActionContext context;
    public final String itemId;
    public final Url url;
    public final String uniqueId;
    public final List<String> tags;
    /**
     * Always tags_remove, assigned in the constructor whatever the input holds; fromJson discards
     * the incoming action key.
     */
    public final String actionName;
    public final Item item;
    /**
     * JSON keys fromJson did not recognise, kept so toJson can write them back; null when there
     * were none.
     */
    private final ObjectNode unknownNode;
    /**
     * Ids read from _unknownIds; equalsWithMode and hashCodeFor look up each of these ids in
     * unknownNode.
     */
    private final List<String> unknownIds;

    @Override
    public Model withItem(Model item) {
        return replaceItem(item);
    }
    @Override
    public Model toBase() {
        return copyEmpty();
    }
    @Override
    public TimeField getTimeField() {
        return getTime();
    }

    /**
     * Mutable flag holder that the Builder updates on each setter call; build copies its values
     * into an immutable SetFields, so setter calls made on the same Builder after build do not
     * change instances already built.
     */
    private static class SetFieldsBuilder {
        private final boolean initialized;
        private boolean timeSet;
        private boolean contextSet;
        private boolean itemIdSet;
        private boolean urlSet;
        private boolean uniqueIdSet;
        private boolean tagsSet;
        private boolean itemSet;

        private SetFieldsBuilder() {
            this.initialized = true;
        }
    }

    public static class SetFields {
        public final boolean initialized;
        public final boolean timeSet;
        public final boolean contextSet;
        public final boolean itemIdSet;
        public final boolean urlSet;
        public final boolean uniqueIdSet;
        public final boolean tagsSet;
        public final boolean itemSet;

        private SetFields(SetFieldsBuilder builder) {
            this.initialized = true;
            this.timeSet = builder.timeSet;
            this.contextSet = builder.contextSet;
            this.itemIdSet = builder.itemIdSet;
            this.urlSet = builder.urlSet;
            this.uniqueIdSet = builder.uniqueIdSet;
            this.tagsSet = builder.tagsSet;
            this.itemSet = builder.itemSet;
        }
    }

    public static class Builder implements com.garlelio.sdk2.api.model.ModelBuilder {
		protected Timestamp time;
		protected ActionContext context;
		protected String itemId;
		protected Url url;
		protected String uniqueId;
		protected List<String> tags;
		protected Item item;
        private ObjectNode unknownNode;
        private List<String> unknownIds;

        private SetFieldsBuilder flags = new SetFieldsBuilder();

        @Override
        public Model buildBase() {
            return build();
        }

        public Builder() {
        }

        public Builder(TagsRemove from) {
            copyFrom(from);
        }

        /**
         * Copies only the fields flagged as set in the source, so a field that was absent stays
         * unset in the copy and its toJson output matches. The unknown node and ids are copied
         * whether or not they are null.
         */
        public Builder copyFrom(TagsRemove from) {
            if (from.fields.timeSet) this.setTime(from.time);
            if (from.fields.contextSet) this.setContext(from.context);
            if (from.fields.itemIdSet) this.setItemId(from.itemId);
            if (from.fields.urlSet) this.setUrl(from.url);
            if (from.fields.uniqueIdSet) this.setUniqueId(from.uniqueId);
            if (from.fields.tagsSet) this.setTags(from.tags);
            if (from.fields.itemSet) this.setItem(from.item);
            this.setUnknownNode(from.unknownNode);
            this.setUnknownIds(from.unknownIds);
            return this;
        }

        /**
         * Each field setter marks its flag even when val is null, so a null value is still written
         * to JSON as an explicit key.
         */
        public Builder setTime(Timestamp val) {
            flags.timeSet = true;
            this.time = com.garlelio.sdk2.api.codec.JsonValues.copy(val);
            return this;
        }

        public Builder setContext(ActionContext val) {
            flags.contextSet = true;
            this.context = com.garlelio.sdk2.api.codec.JsonValues.copy(val);
            return this;
        }

        public Builder setItemId(String val) {
            flags.itemIdSet = true;
            this.itemId = com.garlelio.sdk2.api.codec.JsonValues.copy(val);
            return this;
        }

        public Builder setUrl(Url val) {
            flags.urlSet = true;
            this.url = com.garlelio.sdk2.api.codec.JsonValues.copy(val);
            return this;
        }

        public Builder setUniqueId(String val) {
            flags.uniqueIdSet = true;
            this.uniqueId = com.garlelio.sdk2.api.codec.JsonValues.copy(val);
            return this;
        }

        public Builder setTags(List<String> val) {
            flags.tagsSet = true;
            this.tags = com.garlelio.sdk2.api.codec.JsonValues.copy(val);
            return this;
        }

        public Builder setItem(Item val) {
            flags.itemSet = true;
            this.item = com.garlelio.sdk2.api.codec.JsonValues.copy(val);
            return this;
        }
        /**
         * Unlike the field setters, these two set no flag; toJson writes the unknowns based only
         * on whether they are non-null.
         */
        public Builder setUnknownNode(ObjectNode val) {
            this.unknownNode = val;
            return this;
        }
        public Builder setUnknownIds(List<String> val) {
            this.unknownIds = val;
            return this;
        }

        public TagsRemove build() {
            return new TagsRemove(this, new SetFields(flags));
        }
    }

    private TagsRemove(Builder builder, SetFields fields) {
        this.actionName = "tags_remove";
        this.fields = fields;
		this.time = com.garlelio.sdk2.api.codec.JsonValues.copy(builder.time);
		this.context = com.garlelio.sdk2.api.codec.JsonValues.copy(builder.context);
		this.itemId = com.garlelio.sdk2.api.codec.JsonValues.copy(builder.itemId);
		this.url = com.garlelio.sdk2.api.codec.JsonValues.copy(builder.url);
		this.uniqueId = com.garlelio.sdk2.api.codec.JsonValues.copy(builder.uniqueId);
		this.tags = com.garlelio.sdk2.api.codec.JsonValues.copy(builder.tags);
		this.item = com.garlelio.sdk2.api.codec.JsonValues.copy(builder.item);
        this.unknownNode = com.garlelio.sdk2.api.codec.JsonValues.copyNode(builder.unknownNode, new String[0]);
        this.unknownIds = com.garlelio.sdk2.api.codec.JsonValues.copy(builder.unknownIds);
    }

    /**
     * Returns null for null or JSON null; any other node must be an object, because the cast to
     * ObjectNode throws ClassCastException otherwise.
     */
    public static TagsRemove fromJson(JsonNode node) {
        if (node == null || node.isNull()) return null;
        // Works on a deep copy because each known key is removed as it is read, which leaves the
        // caller's node unchanged and leaves exactly the unrecognised keys in the copy afterwards.
        ObjectNode copy = (ObjectNode) node.deepCopy();
        Builder builder = new Builder();
        // A key counts as set whenever it is present, even with a JSON null value, and a missing
        // key leaves the field unset. For example, {"item_id":"a","tags":["x"],"extra":1} sets
        // only itemId and tags, and extra ends up in the unknown node.
        JsonNode field = copy.remove("time");
        if (field != null) builder.setTime(com.garlelio.sdk2.api.codec.JsonValues.toTimestamp(field));
        field = copy.remove("context");
        if (field != null) builder.setContext(ActionContext.fromJson(field));
        field = copy.remove("item_id");
        if (field != null) builder.setItemId(com.garlelio.sdk2.api.codec.JsonValues.asString(field));
        field = copy.remove("url");
        if (field != null) builder.setUrl(com.garlelio.sdk2.api.codec.JsonValues.asUrl(field));
        field = copy.remove("unique_id");
        if (field != null) builder.setUniqueId(com.garlelio.sdk2.api.codec.JsonValues.asString(field));
        field = copy.remove("tags");
        if (field != null) builder.setTags(com.garlelio.sdk2.api.codec.JsonValues.readList(field, JsonValues.STRING_PARSER));
		// Dropped without being read because actionName is fixed; toJson writes the key back.
		copy.remove("action");
        field = copy.remove("item");
        if (field != null) builder.setItem(Item.fromJson(field));
        field = copy.remove("_unknownIds");
        // Called even when the key was missing, so field may be null here.
        builder.setUnknownIds(com.garlelio.sdk2.api.codec.JsonValues.readList(field, JsonValues.STRING_PARSER));
        // Only a non-empty remainder is kept, so input without extra keys leaves unknownNode null.
        if (copy.size() > 0) builder.setUnknownNode(copy);
        return builder.build();
    }

    @Override
    public ObjectNode toJson() {
        ObjectNode json = JsonValues.OBJECT_MAPPER.createObjectNode();
        // The action key is written unconditionally, unlike the fields below, which appear only
        // when flagged as set.
        json.put("action", JsonValues.toJsonValue("tags_remove"));
        if (fields.contextSet) json.put("context", JsonValues.toJsonValue(context));
        if (fields.itemSet) json.put("item", JsonValues.toJsonValue(item));
        if (fields.itemIdSet) json.put("item_id", JsonValues.toJsonValue(itemId));
        if (fields.tagsSet) json.put("tags", JsonValues.toJsonValue(tags));
        if (fields.timeSet) json.put("time", JsonValues.toJsonValue(time));
        if (fields.uniqueIdSet) json.put("unique_id", JsonValues.toJsonValue(uniqueId));
        if (fields.urlSet) json.put("url", JsonValues.toJsonValue(url));
        // putAll runs after the known fields, so an unknown entry sharing a key with one of them
        // would replace the value written above.
        if (unknownNode != null) json.putAll(unknownNode);
		JsonValues.put(json,"_unknownIds",com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(unknownIds));
        return json;
    }

    @Override
    public String toKeyString() {
        // Builds an identifying string from the scalar fields only, leaving out action, item and
        // unknown keys. With itemId a and tags [x] set, the result is
        // Tags_removeAction{"item_id":"a","tags":["x"]}.
        ObjectNode json = JsonValues.OBJECT_MAPPER.createObjectNode();
        if (fields.contextSet) json.put("context", JsonValues.toJsonValue(context));
        if (fields.itemIdSet) json.put("item_id", JsonValues.toJsonValue(itemId));
        if (fields.tagsSet) json.put("tags", JsonValues.toJsonValue(tags));
        if (fields.timeSet) json.put("time", JsonValues.toJsonValue(time));
        if (fields.uniqueIdSet) json.put("unique_id", JsonValues.toJsonValue(uniqueId));
        if (fields.urlSet) json.put("url", JsonValues.toJsonValue(url));
        return getTypeName() + json.toString();
    }

    @Override
    public String toString() {
        return getTypeName() + toJson().toString();
    }

    @Override
    public int hashCode() {
        return hashCodeFor(EqualityMode.IDENTITY);
    }

    @Override
    public int hashCodeFor(EqualityMode mode) {
        // Null and IDENTITY both fall back to STATE, so hashCode equals hashCodeFor(STATE); the
        // mode only reaches context and item, through Equality.hash.
        if (mode == null) mode = EqualityMode.IDENTITY;
        if (mode == EqualityMode.IDENTITY) mode = EqualityMode.STATE;
        int result = 0;
        result = 31 * result + ((time != null) ? time.hashCode() : 0);
        result = 31 * result + (Equality.hash(mode, context));
        result = 31 * result + ((itemId != null) ? itemId.hashCode() : 0);
        result = 31 * result + ((url != null) ? url.hashCode() : 0);
        result = 31 * result + ((uniqueId != null) ? uniqueId.hashCode() : 0);
        result = 31 * result + ((tags != null) ? tags.hashCode() : 0);
        // Each listed unknown id contributes its entry, or 0 when unknownNode lacks it, before the
        // whole unknownNode is hashed again at the end.
        if (unknownIds != null && unknownNode != null) {
            for (String id : unknownIds) {
                JsonNode unknown = unknownNode.get(id);
                result = 31 * result + ((unknown != null) ? unknown.hashCode() : 0);
            }
        }
        result = 31 * result + (("tags_remove" != null) ? "tags_remove".hashCode() : 0);
        result = 31 * result + (Equality.hash(mode, item));
        result = 31 * result + ((unknownNode != null) ? unknownNode.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        return equalsWithMode(EqualityMode.IDENTITY,obj);
    }

    @Override
    public boolean equalsWithMode(EqualityMode mode, Object obj) {
        // Uses the same mode mapping as hashCodeFor, so equals behaves like equalsWithMode(STATE).
        if (mode == null) mode = EqualityMode.IDENTITY;
        if (mode == EqualityMode.IDENTITY) mode = EqualityMode.STATE;
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        TagsRemove data = (TagsRemove) obj;
        // Ids listed on either side are merged, so an id present in only one object is compared
        // against null on the other, using the ANY_NUMERICAL comparison mode.
        if (unknownIds != null || data.unknownIds != null) {
            Set<String> joined = new HashSet<>();
            if (unknownIds != null) joined.addAll(unknownIds);
            if (data.unknownIds != null) joined.addAll(data.unknownIds);
            for (String id : joined) {
                JsonNode node1 = (unknownNode != null) ? unknownNode.get(id) : null;
                JsonNode node2 = (data.unknownNode != null) ? data.unknownNode.get(id) : null;
                if (!JsonComparator.areEqual(node1,node2, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
            }
        }
        if (time != null ? !time.equals(data.time) : data.time != null) return false;
        if (!Equality.areEqual(mode, context, data.context)) return false;
        if (itemId != null ? !itemId.equals(data.itemId) : data.itemId != null) return false;
        if (url != null ? !url.equals(data.url) : data.url != null) return false;
        if (uniqueId != null ? !uniqueId.equals(data.uniqueId) : data.uniqueId != null) return false;
        if (tags != null ? !tags.equals(data.tags) : data.tags != null) return false;
        if ("tags_remove" != null ? !"tags_remove".equals("tags_remove") : "tags_remove" != null) return false;
        if (!Equality.areEqual(mode, item, data.item)) return false;
        // The full unknown nodes must also match, including keys that neither unknownIds list
        // names.
        if (!JsonComparator.areEqual(unknownNode, data.unknownNode, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
        return true;
    }

    @Override
    public Parser getFactory() {
        return parser;
    }

    @Override
    public ObjectNode getNode() {
        // Returns a Jackson deep copy, so changes made to the result do not reach this instance's
        // unknown node.
        return (unknownNode != null) ? unknownNode.deepCopy() : null;
    }

    @Override
    public List<String> getUnknowns() {
        return unknownIds;
    }

    @Override
    public Map<String, Object> toMap() {
        // Holds only the nested models, context and item; scalar fields are left out.
        Map<String, Object> map = new HashMap<>();
        map.put("context", context);
        map.put("item", item);
        return map;
    }

    @Override
    public Authenticated.AuthType getAuthType() {
        return Authenticated.AuthType.USER;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole object travels as one JSON string, and the flags argument is not used.
        JsonNode json = toJson();
        dest.writeString(json.toString());
    }

    @Override
    public void addItemTo(Visitable.Visitor vbl) {
        // Nothing is visited when item is null.
        if (item != null) vbl.visit(item, true);
    }

    public TagsRemove replaceItem(Model newItem) {
        // Returns a copy holding newItem only when newItem equals the current item. With no
        // current item, or an unequal one, the result is null, which withItem returns unchanged.
        if (item != null && newItem.equals(item)) return new Builder(this).setItem((Item) newItem).build();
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
    public String getTypeName() {
        // Used as the prefix in toString and toKeyString; it differs from getActionName, which
        // returns the JSON action value.
        return "Tags_removeAction";
    }

    @Override
    public boolean isTransient() {
        return false;
    }

    @Override
    public String getActionName() {
        return "tags_remove";
    }

    /**
     * Returns null, and toBase returns this result unchanged.
     */
    public TagsRemove copyEmpty() {
        return null;
    }
}
