/*
 * Represents the "getItem" request as an immutable model, with an item id, a keyed map of Item
 * children and a list of Group children, and converts it to and from JSON, Android parcels and a
 * schema-driven field store. Building goes through Builder, which sets a presence flag for each
 * field it is given. build() freezes those flags into Presence, and toJson, write and merge use
 * them to tell an unset field from one set to null. JSON keys the class does not recognise are
 * kept as extras and returned on output. GetItemMapper merges an incoming instance into an
 * existing one and reads or writes the three fields in a fixed order.
 */
package com.garlelio.sdk2.api.generated.thing;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk2.api.Authenticated;
import com.garlelio.sdk2.api.NodeAction;
import com.garlelio.sdk2.api.model.Equality;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.ModelBuilder;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.Visitable;
import com.garlelio.sdk2.api.model.spec.Schema;
import com.garlelio.sdk2.api.model.spec.ModelMapper;
import com.garlelio.sdk2.api.model.spec.merge.MergeContext;
import com.garlelio.sdk2.api.model.spec.objecttype.ObjectType;
import com.garlelio.sdk2.api.codec.FieldReader;
import com.garlelio.sdk2.api.codec.FieldWriter;
import com.garlelio.sdk2.api.codec.JsonValues;
import com.garlelio.util.json.JsonComparator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Authenticated as a user request; name() and cacheKey() give it an identity as a node action.
 */
public class GetItem implements Parcelable, NodeAction, Authenticated {
    public final String itemId;

    /**
     * Filled from the JSON key "item", not "items", and serialised back under that key.
     */
    public final Map<String, Item> items;

    public final List<Group> groups;

    /**
     * Frozen copy of the builder's flags; a field can be null and still flagged present when its
     * setter was called with null.
     */
    public final Presence presence;

    /**
     * extra fields that were present on the JSON model represented by this class
     */
    private final ObjectNode extras;

    /**
     * The ids of extra fields, as listed under "_unknownIds" in the JSON
     */
    private final List<String> unknownIds;

    public static final Parser<GetItem> FACTORY = GetItem::fromJson;

    /**
     * One shared mapper whose Schema objects are built once and reused by every merge, read and
     * write.
     */
    public static final GetItemMapper MAPPER = new GetItemMapper();

    /**
     * Returns null for Java null or JSON null; any other non-object node fails the ObjectNode
     * cast.
     */
    public static GetItem fromJson(JsonNode node) {
        if (node == null || node.isNull()) return null;
        // Works on a deep copy because known keys are removed as they are read, which would
        // otherwise change the caller's node.
        final ObjectNode o = ((ObjectNode) node).deepCopy();

        final GetItem.Builder builder = new GetItem.Builder();

        // A missing key leaves the field unflagged, so the model keeps the difference between an
        // absent key and one present with a JSON null value.
        JsonNode n_item_id = o.remove("item_id");
        if (n_item_id != null) builder.setItemId(JsonValues.asString(n_item_id));

        JsonNode n_item = o.remove("item");
        if (n_item != null) builder.setItems(JsonValues.readMap(n_item, Item.PARSER));

        JsonNode n_groups = o.remove("groups");
        if (n_groups != null) builder.setGroups(JsonValues.readList(n_groups, Group.factory));

        // Runs before the size check so "_unknownIds" is never kept among the extras.
        builder.setUnknownIds(JsonValues.readList(o.remove("_unknownIds"), JsonValues.STRING_PARSER));

        // Only keys left after the known ones are removed become extras; for
        // {"item_id":"7","x":1}, extras holds just {"x":1}.
        if (o.size() > 0) builder.setExtras(o);

        return builder.build();
    }

    @Override
    public ObjectNode toJson() {
        final ObjectNode result = JsonValues.OBJECT_MAPPER.createObjectNode();
        // Only flagged fields are written, so a parse followed by toJson keeps the original set of
        // keys.
        if (presence.hasGroups) result.put("groups", JsonValues.toJsonValue(groups));
        if (presence.hasItem) result.put("item", JsonValues.toJsonValue(items));
        if (presence.hasItemId) result.put("item_id", JsonValues.copy(itemId));
        // Extras are added after the known fields, so an extras key with a known field's name
        // would replace it.
        if (extras != null) result.putAll(extras);
        JsonValues.put(result, "_unknownIds", JsonValues.toJsonValue(unknownIds));
        return result;
    }

    @Override
    public String cacheKey() {
        // Only the item id goes into the key, so requests that differ only in items, groups or
        // extras share one cache entry, e.g. getItem{"item_id":"42"}, or getItem{} when no id was
        // set.
        final ObjectNode o = JsonValues.OBJECT_MAPPER.createObjectNode();
        if (presence.hasItemId) o.put("item_id", JsonValues.copy(itemId));
        String result = name() + o.toString();
        return result;
    }

    @Override
    public String name() {
        return "getItem";
    }

    @Override
    public boolean isSaveable() {
        return true;
    }

    @Override
    public String toString() {
        return name() + toJson().toString();
    }

    @Override
    public int hashCode() {
        return hashCodeFor(Model.EqualityMode.IDENTITY);
    }

    @Override
    public int hashCodeFor(Model.EqualityMode mode) {
        // IDENTITY hashes the item id plus the extras named in unknownIds, matching what equalsFor
        // compares in that mode.
        if (mode == null) mode = Model.EqualityMode.IDENTITY;
        int result = 0;
        if (itemId != null) result += itemId.hashCode();
        // Each unknown id adds its extras value, or 0 when that key is missing, in list order.
        if (unknownIds != null && extras != null) {
            for (String id : unknownIds) {
                JsonNode field = extras.get(id);
                result = (result * 31) + (field != null ? field.hashCode() : 0);
            }
        }

        if (mode == Model.EqualityMode.IDENTITY) return result;
        // Other modes also mix in items, groups and all extras.
        result = (result * 31) + (items != null ? Equality.hash(mode, items) : 0);
        result = (result * 31) + (groups != null ? Equality.hash(mode, groups) : 0);
        result = (result * 31) + (extras != null ? extras.hashCode() : 0);

        return result;
    }

    @Override
    public boolean equals(Object o) {
        return equalsFor(Model.EqualityMode.IDENTITY, o);
    }

    @Override
    public boolean equalsFor(Model.EqualityMode mode, Object o) {
        if (mode == null) mode = Model.EqualityMode.IDENTITY;
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final GetItem that = (GetItem) o;

        // Uses the union of both sides' unknown ids; a key missing from one side's extras counts
        // as null and must be null on the other side too.
        if (unknownIds != null || that.unknownIds != null) {
            final Set<String> fields = new HashSet<>();
            if (unknownIds != null) fields.addAll(unknownIds);
            if (that.unknownIds != null) fields.addAll(that.unknownIds);
            for (String id : fields) {
                final JsonNode field = extras != null ? extras.get(id) : null;
                final JsonNode thatField = that.extras != null ? that.extras.get(id) : null;
                if (!JsonComparator.areEqual(field, thatField, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
            }
        }

        if (itemId != null ? !itemId.equals(that.itemId) : that.itemId != null) return false;
        // In IDENTITY mode two requests with equal ids and equal unknown extras are equal even
        // when their items and groups differ.
        if (mode == Model.EqualityMode.IDENTITY) return true;
        if (!Equality.areEqual(mode, items, that.items)) return false;
        if (!Equality.areEqual(mode, groups, that.groups)) return false;
        if (!JsonComparator.areEqual(extras, that.extras, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;

        return true;
    }

    @Override
    public Parser getFactory() {
        return FACTORY;
    }

    @Override
    public ObjectNode getNode() {
        // Returns a deep copy, so callers cannot change this model's extras; getUnknowns returns
        // the stored list itself.
        return extras != null ? extras.deepCopy() : null;
    }

    @Override
    public List<String> getUnknowns() {
        return unknownIds;
    }

    /**
     * Goes through Editor, so the copy keeps only the item id and the extras named in unknownIds;
     * items and groups are left unset.
     */
    public GetItem copy() {
        return new Editor(this).build();
    }

    @Override
    public Map<String, Object> toMap() {
        // Both keys are always present and map to null when the field is null.
        Map<String, Object> result = new HashMap<>();
        result.put("item", items);
        result.put("groups", groups);
        return result;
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
        // The parcel holds one JSON string, so flags and extras survive through the JSON keys
        // rather than as separate parcel values.
        JsonNode o = toJson();
        dest.writeString(o.toString());
    }

    public static final Parcelable.Creator<GetItem> CREATOR = new Parcelable.Creator<GetItem>() {
        @Override
        public GetItem createFromParcel(Parcel source) {
            // Rebuilt through fromJson, so presence is worked out again from which keys the string
            // contains.
            return GetItem.fromJson(JsonValues.parseObject(source.readString()));
        }

        @Override
        public GetItem[] newArray(int size) {
            return new GetItem[size];
        }
    };

    /**
     * Passes the child item map and group list to the visitor
     */
    @Override
    public void accept(Visitable.Visitor visitor) {
        if (items != null) visitor.visit(items, true);
        if (groups != null) visitor.visit(groups, false);
    }

    /**
     * Replaces the child that equals old with old itself, returning a new model with all other
     * fields and flags kept, or null when no Item or Group matches.
     */
    public GetItem replaceChild(Model old) {
        if (old instanceof Item && items != null) {
            for (Map.Entry<String, Item> e : items.entrySet()) {
                // Only the first matching map entry is replaced, because the method returns inside
                // the loop.
                if (old.equals(e.getValue())) {
                    Map<String, Item> _items = new HashMap<>(items);
                    _items.put(e.getKey(), (Item) old);
                    return new Builder(this).setItems(_items).build();
                }
            }
        }

        List<Group> _groups;
        // indexOf finds the first equal element, so with duplicates only that position is
        // replaced.
        if (old instanceof Group && groups != null && groups.contains(old)) {
            _groups = new ArrayList<>(groups);
            _groups.set(groups.indexOf(old), (Group) old);
            return new Builder(this).setGroups(_groups).build();
        }

        return null;
    }

    /**
     * Fields are copied from the builder again, so changing the builder after build() does not
     * change this instance.
     */
    private GetItem(GetItem.Builder builder, Presence presence) {
        this.presence = presence;
        this.itemId = JsonValues.copy(builder.itemId);
        this.items = JsonValues.copy(builder.items);
        this.groups = JsonValues.copy(builder.groups);
        // The empty array passed to copyNode names no keys.
        this.extras = JsonValues.copyNode(builder.extras, new String[0]);
        this.unknownIds = JsonValues.copy(builder.unknownIds);
    }

    public static class Builder implements ModelBuilder {
        protected String itemId;
        protected Map<String, Item> items;
        protected List<Group> groups;
        private ObjectNode extras;
        private List<String> unknownIds;
        private PresenceFlags presence = new PresenceFlags();

        public Builder() {
        }

        public Builder(GetItem from) {
            copyFrom(from);
        }

        /**
         * Only fields flagged in from are overwritten, but extras and unknownIds are always
         * replaced, even with null; merge relies on this so absent incoming fields keep the
         * existing values.
         */
        public Builder copyFrom(GetItem from) {
            if (from.presence.hasItemId) {
                setItemId(from.itemId);
            }
            if (from.presence.hasItem) {
                setItems(from.items);
            }
            if (from.presence.hasGroups) {
                setGroups(from.groups);
            }

            setExtras(from.extras);
            setUnknownIds(from.unknownIds);
            return this;
        }

        /**
         * The flag is set even when value is null, which makes toJson write an explicit "item_id"
         * key.
         */
        public Builder setItemId(String value) {
            presence.hasItemId = true;
            this.itemId = JsonValues.copy(value);
            return this;
        }

        public Builder setItems(Map<String, Item> value) {
            presence.hasItem = true;
            this.items = JsonValues.copy(value);
            return this;
        }

        public Builder setGroups(List<Group> value) {
            presence.hasGroups = true;
            this.groups = JsonValues.copy(value);
            return this;
        }

        /**
         * Stored without a copy; the GetItem constructor copies it at build time.
         */
        public Builder setExtras(ObjectNode node) {
            this.extras = node;
            return this;
        }

        public Builder setUnknownIds(List<String> unknownIds) {
            this.unknownIds = unknownIds;
            return this;
        }

        /**
         * Snapshots the mutable flags into a new Presence, so one builder can build several models
         * that do not share flags.
         */
        public GetItem build() {
            return new GetItem(this, new Presence(presence));
        }

        @Override
        public Model buildModel() {
            return build();
        }
    }

    /**
     * Limited builder that exposes only the item id, extras and unknownIds; items and groups
     * cannot be set through it.
     */
    public static class Editor implements ModelBuilder {
        private final Builder builder = new Builder();

        public Editor() {
        }

        public Editor(GetItem model) {
            copyFrom(model);
        }

        public Editor copyFrom(GetItem model) {
            if (model.presence.hasItemId) {
                setItemId(model.itemId);
            }

            setUnknownIds(model.unknownIds);
            // Extras are copied only when there are unknown ids, and retain() then drops every key
            // not in that list.
            if (builder.unknownIds != null && !builder.unknownIds.isEmpty() && model.extras != null) {
                final ObjectNode _extras = model.extras.deepCopy();
                setExtras(_extras.retain(builder.unknownIds));
            }
            return this;
        }

        public Editor setItemId(String value) {
            builder.setItemId(value);
            return this;
        }

        public Editor setExtras(ObjectNode node) {
            builder.setExtras(node);
            return this;
        }

        public Editor setUnknownIds(List<String> unknownIds) {
            builder.setUnknownIds(unknownIds);
            return this;
        }

        public GetItem build() {
            return builder.build();
        }

        @Override
        public Model buildModel() {
            return build();
        }
    }

    /**
     * Immutable view of the flags; the constructor is private, so only code in GetItem creates
     * one.
     */
    public static class Presence {
        public final boolean hasItemId;
        public final boolean hasItem;
        public final boolean hasGroups;

        private Presence(PresenceFlags flags) {
            hasItemId = flags.hasItemId;
            hasItem = flags.hasItem;
            hasGroups = flags.hasGroups;
        }
    }

    /**
     * Mutable flags owned by a single Builder until build() copies them.
     */
    private static class PresenceFlags {
        private boolean hasItemId;
        private boolean hasItem;
        private boolean hasGroups;
    }

    public static class GetItemMapper implements
            ModelMapper<GetItem, FieldWriter, FieldReader, GetItemMapper.ChildFields> {
        /**
         * Schemas for the two child collections, used by mergeList and readValue.
         */
        public final Schema groupsField = Schema.builder("_getItem__groups", false, "Group", Group.class).build();
        public final Schema itemField = Schema.builder("_getItem__item", false, "Item", Item.class).build();
        /**
         * Lists the three stored fields, matching what write emits.
         */
        public final Schema schema = Schema.builder("_getItem")
                .field("_groups")
                .field("_item")
                .field("_item_id")
                .build();

        final ChildFields childFields = new ChildFields(groupsField, itemField);

        public static class ChildFields extends ObjectType {
            public final Schema groupsField;
            public final Schema itemField;
            public ChildFields(Schema groupsField, Schema itemField) {
                super(groupsField, itemField);
                this.groupsField = groupsField;
                this.itemField = itemField;
            }
        }

        @Override
        public Schema getSchema() {
            return schema;
        }

        /**
         * incoming must not be null, since its presence is read at once; existing may be null.
         */
        @Override
        public GetItem merge(
                GetItem existing, GetItem incoming, MergeContext context) {
            GetItem merged = null;
            final GetItem.Presence existingPresence = existing != null ? existing.presence : null;
            final GetItem.Presence incomingPresence = incoming.presence;
            // A new or changed items map or groups list causes the merged model to be recorded; a
            // change to the item id alone does not.
            if (existingPresence == null
                || JsonValues.isChanged(existingPresence.hasItem, incomingPresence.hasItem, existing.items, incoming.items)
                || JsonValues.isChanged(existingPresence.hasGroups, incomingPresence.hasGroups, existing.groups, incoming.groups)) {
                // Present incoming fields replace the existing ones, absent ones keep existing
                // values, and incoming's extras and unknown ids replace the existing ones.
                merged = existing != null ? new Builder(existing).copyFrom(incoming).build() : incoming;
                GetItem _merged = merged;
                context.record(merged, schema, (writer) -> write(writer, _merged));
            }

            // Child lists are merged every time, even when this model itself was not recorded.
            context.mergeList(groupsField, incoming, null,
                    existing != null && existing.groups != null ? existing.groups : null,
                    incoming != null && incoming.groups != null ? incoming.groups : null);
            context.mergeList(itemField, incoming, null,
                    existing != null && existing.items != null ? existing.items : null,
                    incoming != null && incoming.items != null ? incoming.items : null);

            // The result is null unless the context marked incoming as changed, either through the
            // record above or through the child merges; in that case a merged model is built when
            // none exists yet.
            if (context.changed().contains(incoming)) {
                if (merged == null) {
                    merged = existing != null ? new GetItem.Builder(existing).copyFrom(incoming).build() : incoming;
                }
                return merged;
            } else {
                return null;
            }

        }

        @Override
        public ObjectType getRelations() {
            return childFields;
        }

        @Override
        public void write(FieldWriter writer, GetItem model) {
            // write emits groups, then items, then itemId, each with its flag.
            writer.write(model.groups, model.presence.hasGroups);
            writer.write(model.items, model.presence.hasItem);
            writer.write(model.itemId, model.presence.hasItemId);
        }

        @Override
        public GetItem.Builder read(FieldReader from,
                                    ChildFields relations) {
            // read checks a flag for each field in the same order that write emits them, so
            // changing one order without the other would put values into the wrong fields.
            final GetItem.Builder builder = new GetItem.Builder();
            if (from.readFlag()) {
                from.readValue(relations.groupsField, null, (v) -> builder.setGroups((List<Group>) v));
            }
            if (from.readFlag()) {
                from.readValue(relations.itemField, null, (v) -> builder.setItems((Map<String, Item>) v));
            }

            // An unflagged item id is not set, so the built model's presence matches what was
            // written.
            if (from.readFlag()) {
                builder.setItemId(from.readString());
            }

            return builder;
        }

        @Override
        public String getTypeName() {
            return "getItem";
        }
    }
}
