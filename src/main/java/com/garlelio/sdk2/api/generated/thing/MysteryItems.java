/*
 * Holds an endpoint string and a list of Item values as an immutable model that can be rebuilt
 * from JSON, sent through an Android parcel or encoded field by field through its mapper. Readers
 * fill an ItemsBuilder, whose setters raise presence flags, and build() copies those flags into
 * the model so writers emit only fields that were set. Leftover JSON keys travel along as
 * unknownFields, with unknownIds naming them, and they count in equality and hashing.
 * ItemsMapper.merge lays an update over an existing model and records the outcome in a
 * MergeContext.
 */
package com.garlelio.sdk2.api.generated.thing;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk2.api.Authenticated;
import com.garlelio.sdk2.api.NodeAction;
import com.garlelio.sdk2.api.codec.FieldReader;
import com.garlelio.sdk2.api.codec.FieldWriter;
import com.garlelio.sdk2.api.codec.JsonValues;
import com.garlelio.sdk2.api.model.Equality;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.ModelBuilder;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.Visitable;
import com.garlelio.sdk2.api.model.spec.ModelMapper;
import com.garlelio.sdk2.api.model.spec.Schema;
import com.garlelio.sdk2.api.model.spec.merge.MergeContext;
import com.garlelio.sdk2.api.model.spec.objecttype.ObjectType;
import com.garlelio.util.json.JsonComparator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unused")
public class MysteryItems implements
                 Parcelable,
                 NodeAction,
                 Authenticated {

    /**
     * Parser returned by getFactory; it calls fromJson, so null input or a JSON null gives a null
     * model.
     */
    public static final Parser<MysteryItems> JSON_FACTORY = MysteryItems::fromJson;

    /**
     * The only field in getKey and the only stored field compared by IDENTITY equality and
     * hashing; the items play no part there.
     */
    public final String endpoint;

    /** Items to place in the list. */
    public final List<Item> items;

    /**
     * Builder-side presence flags; a setter raises its flag even for a null value, and no code
     * lowers it again.
     */
    private static class ItemsFlagsBuilder {

        private boolean hasEndpoint;
        private boolean hasItems;

    }

    /**
     * Immutable copy of the flags made in build(), so changes to the builder afterwards do not
     * reach a built model.
     */
    public static class ItemsFlags {

        public final boolean hasEndpoint;
        public final boolean hasItems;

        private ItemsFlags(ItemsFlagsBuilder builder) {
            this.hasEndpoint = builder.hasEndpoint;
            this.hasItems = builder.hasItems;
        }

    }

    public final ItemsFlags flags;

    /**
     * Keys left over after fromJson removed the known ones, or null if none remained.
     */
    @SuppressWarnings("unchecked")
    private final ObjectNode unknownFields;
    /**
     * Supplies the key order for computeHash; isEqualTo uses the union of both models' lists.
     */
    private final List<String> unknownIds;

    /**
     * Reached only through build(); every value goes through a JsonValues copy helper on its way
     * into the final fields.
     */
    private MysteryItems(ItemsBuilder builder, ItemsFlags flags) {
        this.flags = flags;
        this.endpoint = JsonValues.copy(builder.endpoint);
        this.items = JsonValues.copy(builder.items);
        this.unknownFields = JsonValues.copyNode(builder.unknownFields, new String[0]);
        this.unknownIds = JsonValues.copy(builder.unknownIds);
    }

//- Readers

    public static MysteryItems fromJson(JsonNode node) {
        // Both a Java null and a JSON null produce null instead of an empty model.
        if (node == null || node.isNull()) {
            return null;
        }

        // Reading from a deep copy lets recognised keys be removed without touching the caller's
        // node; what is left becomes the unknown fields. A node that is not an object fails this
        // cast with ClassCastException.
        ObjectNode values = (ObjectNode)node.deepCopy();
        ItemsBuilder builder = new ItemsBuilder();

        {
            // Each known key is removed as it is read so that it is not kept again as an unknown
            // field.
            JsonNode value = values.remove("endpoint");
            if (value != null) {
                builder.setEndpoint(JsonValues.asString(value));
            }
        }

        {
            // The JSON key is "list" while the field is items; toJson and toMap use the same key.
            JsonNode value = values.remove("list");
            if (value != null) {
                builder.setItems(JsonValues.readList(value, Item.PARSER));
            }
        }

        {
            // Removed whether present or not, so the bookkeeping key cannot end up among the
            // unknown fields.
            List<String> value = JsonValues.readList(values.remove("_unknownIds"), JsonValues.STRING_PARSER);
            builder.setUnknownIds(value);
        }

        // Example: {"endpoint":"e","list":[],"z":true,"_unknownIds":["z"]} leaves {"z":true}, so z
        // is kept as an unknown field and unknownIds is ["z"].
        if (values.size() > 0) {
            builder.setUnknownFields(values);
        }

        return builder.build();
    }

//- Utilities

    @Override
    public ObjectNode toJson() {
        // Emits the flagged fields, then the unknown fields, then _unknownIds, which is the layout
        // fromJson takes apart.
        ObjectNode json = JsonValues.OBJECT_MAPPER.createObjectNode();

        if (flags.hasEndpoint) json.put("endpoint", JsonValues.toJsonValue(endpoint));
        if (flags.hasItems) json.put("list", JsonValues.toJsonValue(items));

        if (unknownFields != null) {
            // putAll comes after the known fields, so an unknown entry sharing a known name would
            // overwrite it in the output.
            json.putAll(unknownFields);
        }
        JsonValues.put(json, "_unknownIds", JsonValues.toJsonValue(unknownIds));

        return json;
    }

    /**
     * Built from the endpoint alone, and only when flagged: endpoint "e" gives
     * MysteryItems{"endpoint":"e"}, and an unset endpoint gives MysteryItems{}.
     */
    @Override
    public String getKey() {
        // Key/ID excludes unknown fields.
        ObjectNode json = JsonValues.OBJECT_MAPPER.createObjectNode();

        if (flags.hasEndpoint) json.put("endpoint", JsonValues.toJsonValue(endpoint));

        return "MysteryItems" + json.toString();
    }

    @Override public String toString() {
        // Includes the items and the unknown fields, which getKey omits.
        return getTypeName() + toJson().toString();
    }

    /**
     * Equality is based on model identity, meaning that expanded children and different field values on the parent do not alter the equality.
     * For example, if a models A and B are considered equal when A.getKey().equals(B.getKey()), then A and B are the identical according to equals().
     * The same logic is used for hashCode()
     */
    @Override public int hashCode() {
        return computeHash(Model.EqualityMode.IDENTITY);
    }

    /**
     * Uses the multiply-by-31 accumulation. IDENTITY mode returns after the endpoint and the
     * unknown values named in unknownIds, matching what isEqualTo checks in that mode; other modes
     * add the items through Equality and the whole unknown node.
     */
    @Override
    public int computeHash(Model.EqualityMode mode) {
        if (mode == null) mode = Model.EqualityMode.IDENTITY;

        int result = 0;
        result = 31 * result + (endpoint != null ? this.endpoint.hashCode() : 0);
        // Iterating unknownIds gives a stable order; a listed key absent from the node contributes
        // 0.
        if (unknownIds != null && unknownFields != null) {
            // Deterministically add the unknown fields
            for (String key : unknownIds) {
                JsonNode node = unknownFields.get(key);
                result = 31 * result + (node != null ? node.hashCode() : 0);
            }
        }
        if (mode == Model.EqualityMode.IDENTITY) return result;

        result = 31 * result + (items != null ? Equality.hash(mode, items) : 0);
        result = 31 * result + (unknownFields != null ? unknownFields.hashCode() : 0);

        return result;

    }

    /**
     * Equality is based on model identity, meaning that expanded children and different field values on the parent do not alter the equality.
     * For example, if a models A and B are considered equal when A.getKey().equals(B.getKey()), then A and B are the identical according to equals().
     * The same logic is used for hashCode()
     */
    @Override public boolean equals(Object o) {
        return isEqualTo(Model.EqualityMode.IDENTITY, o);
    }

    /**
     * Equality is based on model identity, meaning that expanded children and different field values on the parent do not alter the equality.
     * For example, if a models A and B are considered equal when A.getKey().equals(B.getKey()), then A and B are the identical according to equals().
     * The same logic is used for hashCode()
     */
    @Override public boolean isEqualTo(Model.EqualityMode mode, Object o) {
        // A null mode falls back to IDENTITY, just as in computeHash.
        if (mode == null) mode = Model.EqualityMode.IDENTITY;

        if (this == o) return true;
        // Because getClass is compared, a subclass instance is never equal to an instance of this
        // class.
        if (o == null || getClass() != o.getClass()) return false;

        // Checks run in order: the unknown values for every key in either unknownIds list, then
        // the endpoint, where IDENTITY mode returns; other modes also compare the items and the
        // entire unknown nodes.
        MysteryItems that = (MysteryItems)o;

        // Compare unknown values
        if (this.unknownIds != null || that.unknownIds != null) {
            // Iterate over keys

            Set<String> keys = new HashSet<>();
            if (this.unknownIds != null) keys.addAll(this.unknownIds);
            if (that.unknownIds != null) keys.addAll(that.unknownIds);

            for (String key : keys) {
                // A key missing from one side, or a side with no unknown node, compares as null.
                JsonNode value1 =
                        this.unknownFields != null
                        ? this.unknownFields.get(key)
                        : null;

                JsonNode value2 =
                        that.unknownFields != null
                        ? that.unknownFields.get(key)
                        : null;

                if (!JsonComparator.areEqual(value1, value2, JsonComparator.ComparisonMode.ANY_NUMERICAL)) {
                    return false;
                }

            }
        }

        // Two null endpoints are equal; a null against a non-null is not.
        if (endpoint != null ? !this.endpoint.equals(that.endpoint) : that.endpoint != null) return false;
        if (mode == Model.EqualityMode.IDENTITY) return true;

        if (!Equality.areEqual(mode, this.items, that.items)) return false;
        if (!JsonComparator.areEqual(this.unknownFields, that.unknownFields, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;

        return true;

    }

    @Override
    public Map<String,Object> toMap() {
        // Holds only the items, under "list"; the endpoint is not included.
        Map<String,Object> map = new HashMap<>();
        map.put("list", items);

        return map;
    }

    @Override public Parser getFactory() { return JSON_FACTORY; }

    /**
     * A deep copy is returned so the stored node cannot be changed through it.
     */
    @Override public ObjectNode getNode() { return unknownFields != null ? unknownFields.deepCopy() : null;  }

    /**
     * The stored list is returned itself.
     */
    @Override public List<String> getUnknowns() { return unknownIds; }

    /**
     * Built by ItemsCopyBuilder, which copies the endpoint and the listed unknown fields but
     * cannot set items, so the copy has hasItems false.
     */
    public MysteryItems copy() {
        return new MysteryItems.ItemsCopyBuilder(this).build();
    }

    @Override public String getTypeName() {
        return "MysteryItems";
    }

    @Override public boolean isContainer() {
        return true;
    }

    /**
     * Null when the child is not a matching Item, following replaceItem.
     */
    @Override public Model withChild(Model child) {
        return replaceItem(child);
    }

    @Override public Model copyAsNode() {
        return copy();
    }

    /**
     * The int parameter hides the flags field and goes unused; the model is written as a single
     * JSON string and CREATOR rebuilds it with fromJson.
     */
    @Override public void writeToParcel(Parcel out, int flags) {
        out.writeString(toJson().toString());
    }

    @Override public int describeContents() {
        return 0;
    }

    public final static Parcelable.Creator<MysteryItems> CREATOR = new Parcelable.Creator<MysteryItems>() {
        @Override public MysteryItems createFromParcel(Parcel in) {
            return fromJson(JsonValues.parse(in.readString()));
        }
        @Override public MysteryItems[] newArray(int size) {
            return new MysteryItems[size];
        }
    };

    @Override public AuthType getAuthType() {
        return AuthType.USER;
    }


//- Visitable

    @Override public void collectChildren(Visitable.Visitor visitor) {
        // With no item list the visitor is not invoked.
        if (items != null) {
            visitor.visit(items, true);
        }

    }

    /**
     * Generates a copy of this object with a {@link Model} child replaced.
     * Any children with an equivalent key (see {@link #getKey()}) will replaced.
     *
     * Returns null if no child was replaced
     */
    @SuppressWarnings("unchecked")
    public MysteryItems replaceItem(Model child) {
        // contains and indexOf decide the match through the elements' equals, and only the first
        // matching position is replaced. Example: items [p, q, r] and a child equal to r give a
        // new model holding [p, q, child]; this model stays as it was.
        if (child instanceof Item && items != null && items.contains(child)) {
            List list = new ArrayList<>(items);
            list.set(items.indexOf(child), (Item)child);
            // ItemsBuilder(this) keeps the endpoint, flags and unknown fields, and setItems then
            // swaps in the new list.
            return new ItemsBuilder(this)
                    .setItems(list)
                    .build();
        } else {
            return null;
        }
    }

    /**
     * Mutable builder behind fromJson, the mapper's read, replaceItem and merge; setters raise the
     * matching flag where there is one and return the builder so calls chain.
     */
    public static class ItemsBuilder implements ModelBuilder {

        @Override public Model buildModel() {
            return build();
        }
        protected String endpoint;
        protected List<Item> items;

        private ItemsFlagsBuilder flags = new ItemsFlagsBuilder();

        @SuppressWarnings("unchecked")
        private ObjectNode unknownFields;
        private List<String> unknownIds;

        public ItemsBuilder() {

        }

        public ItemsBuilder(MysteryItems prototype) {
            copyFrom(prototype);
        }

        /**
         * Takes only fields flagged on the prototype, leaving other builder fields as they were,
         * while unknownFields and unknownIds are overwritten unconditionally, null included. merge
         * uses this to lay an update over an existing model.
         */
        public ItemsBuilder copyFrom(MysteryItems prototype) {
            if (prototype.flags.hasEndpoint) {
            this.setEndpoint(prototype.endpoint);
            }
            if (prototype.flags.hasItems) {
                setItems(prototype.items);
            }
            this.setUnknownFields(prototype.unknownFields);
            this.setUnknownIds(prototype.unknownIds);
            return this;
        }

        public ItemsBuilder setEndpoint(String endpoint) {
            // Even a null endpoint raises the flag, so toJson and write treat the field as set.
            flags.hasEndpoint = true;
            this.endpoint = JsonValues.copy(endpoint);
            return this;
        }

        public ItemsBuilder setItems(List<Item> items) {
            flags.hasItems = true;
            this.items = JsonValues.copy(items);
            return this;
        }

        public ItemsBuilder setUnknownFields(ObjectNode unknownFields) {
            // Kept by reference here; the model constructor is where JsonValues.copyNode is
            // applied.
            this.unknownFields = unknownFields;
            return this;
        }

        public ItemsBuilder setUnknownIds(List<String> unknownIds) {
            this.unknownIds = unknownIds;
            return this;
        }

        public MysteryItems build() {
            // Copies the current flags, so later calls on this builder leave earlier models alone.
            return new MysteryItems(this, new ItemsFlags(flags));
        }
    }

    /**
     * Delegates to an ItemsBuilder but has no items setter, so anything it builds leaves items
     * unset.
     */
    public static class ItemsCopyBuilder implements ModelBuilder {

        @Override public Model buildModel() {
            return build();
        }
        private final ItemsBuilder builder;

        public ItemsCopyBuilder() {
            this.builder = new ItemsBuilder();
        }

        public ItemsCopyBuilder(MysteryItems prototype) {
            this();
            copyFrom(prototype);
        }

        public ItemsCopyBuilder copyFrom(MysteryItems prototype) {
            if (prototype.flags.hasEndpoint) {
                this.setEndpoint(prototype.endpoint);
            }
            // Must run before the check below, which reads unknownIds back from the wrapped
            // builder. Example: unknownIds ["z"] and an unknown node {"z":true,"w":0} keep
            // {"z":true}.
            this.setUnknownIds(prototype.unknownIds);
            // Unknown fields are kept only for a non-empty unknownIds and only for the listed
            // keys.
            if (builder.unknownIds != null && !builder.unknownIds.isEmpty() && prototype.unknownFields != null) {
                // Deep copy and remove all keys not specified
                setUnknownFields(prototype.unknownFields.deepCopy().retain(builder.unknownIds));
            }
            return this;
        }

        public ItemsCopyBuilder setEndpoint(String endpoint) {
            builder.setEndpoint(endpoint);
            return this;
        }

        public ItemsCopyBuilder setUnknownFields(ObjectNode unknownFields) {
            builder.setUnknownFields(unknownFields);
            return this;
        }

        public ItemsCopyBuilder setUnknownIds(List<String> unknownIds) {
            builder.setUnknownIds(unknownIds);
            return this;
        }

        public MysteryItems build() {
            return builder.build();
        }
    }

    /**
     * Encodes, decodes and merges this model under the name "MysteryItems"; typeInfo covers the
     * two top-level fields and itemInfo the Item list elements.
     */
    public static class ItemsMapper
            implements
                ModelMapper<
                        MysteryItems,
                        FieldWriter,
                        FieldReader,
                        ItemsMapper.ItemsMapperContext> {

        public static class ItemsMapperContext extends ObjectType {

            public final Schema info;

            public ItemsMapperContext(Schema info) {
                super(info);
                this.info = info;
            }

        }

        @Override
        public String getName() {
            return "MysteryItems";
        }

        final ItemsMapperContext mapping;
        public final Schema typeInfo;

        public final Schema itemInfo;

        /**
         * The schemas are built once here; the context given to read holds itemInfo so list values
         * decode as Item.
         */
        public ItemsMapper() {
            typeInfo = Schema.builder("_MysteryItems")
                    .field("_endpoint")
                    .field("_list")
                    .build();
            itemInfo = Schema.builder("_MysteryItems__list", false, "Item", Item.class)
                    .build();

            mapping = new ItemsMapperContext(itemInfo);
        }

        @Override
        public Schema getSchema() {
            return typeInfo;
        }

        @Override
        public ObjectType getObjectType() {
            return mapping;
        }

        @Override
        public void write(FieldWriter writer, MysteryItems model) {
                    // Endpoint first, then items, each paired with its flag; read expects exactly
                    // this order.
                    writer.write(model.endpoint, model.flags.hasEndpoint);
                    writer.write(model.items, model.flags.hasItems);
        }

        @Override
        public ItemsBuilder read(FieldReader reader, ItemsMapperContext context) {
            ItemsBuilder builder = new ItemsBuilder();
            // A leading boolean says whether the field follows; when it is false the field stays
            // unset with its flag false. The order has to match write.
            if (reader.readBoolean()) builder.setEndpoint(reader.readString());
            if (reader.readBoolean()) {
                // The decoded list comes back through a callback and is cast to a raw List with no
                // check on element types.
                reader.readValue(context.info, null, value -> builder.setItems((List) value));
            }

            return builder;
        }

        @Override
        public MysteryItems merge(MysteryItems existing, MysteryItems updates, MergeContext context) {
            // Remains null unless the block below records a result; the final return builds one
            // when needed.
            MysteryItems merged = null;

            // Merge parts fields, falling back to existing values.

            { // Check if the field can be clobbered by a partial mutation
                final ItemsFlags existingFlags = existing != null ? existing.flags : null;
                final ItemsFlags updateFlags = updates.flags;
                // With no existing model the update is taken whole. Otherwise it is taken only when
                // it changes the items flag or value.
                if (existingFlags == null || !JsonValues.isUnchanged(
                        existingFlags.hasItems,
                        updateFlags.hasItems,
                        existing.items,
                        updates.items)) {
                    // If an existing model is present the result is that model with the update's
                    // flagged fields laid over it; if not, the update is used as is. The callback
                    // passed to record serialises it with write.
                    final MysteryItems mergedResult = merged = existing != null ? new ItemsBuilder(existing).copyFrom(updates).build() : updates;
                    context.record(mergedResult, typeInfo, writer -> {

                        write(writer, mergedResult);
                    });

                }
            }

            // Called whether or not anything was recorded above, so changes inside the list still
            // reach the context; a side without items is passed as null.
            context.mergeList(itemInfo, updates, null, existing != null && existing.items != null ? existing.items : null, updates != null && updates.items != null ? updates.items : null);

            // if the parent has been visited, return the object merged
            if(context.changed().contains(updates)) {
                // When the block above recorded nothing but updates is listed as changed, the
                // overlay is built at this point.
                return merged != null ? merged : (existing != null ? new ItemsBuilder(existing).copyFrom(updates).build() : updates);
            } else {
                return null;
            }
        }

    }

    /**
     * Shared mapper instance; its schemas are created once when the class is loaded.
     */
    public static final ItemsMapper MAPPER = new ItemsMapper();

}
