/*
 * Holds an endpoint string and a list of FeedItem children as an immutable model that round-trips
 * through JSON, Android parcels and a field-by-field mapper. fromJson and the mapper's read both
 * fill a FeedBuilder, whose per-field flags record which fields were set, and build() freezes
 * those flags alongside the values. toJson, the mapper's write and getKey emit a field only when
 * its flag is set, so an absent field stays distinct from one set to null. JSON keys that are not
 * recognised are kept in unknownFields and named in unknownIds, so they survive a round trip and
 * take part in equality and hashing. FeedMapper.merge overlays an update on an existing model and
 * reports the result to a MergeContext.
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
public class MysteryFeed implements
                 Parcelable,
                 NodeAction,
                 Authenticated {

    /**
     * Parser entry returned by getFactory; it delegates to fromJson, so a null or JSON-null node
     * yields null.
     */
    public static final Parser<MysteryFeed> JSON_FACTORY = MysteryFeed::fromJson;

    /**
     * Forms the model's identity: getKey, hashCode and equals in IDENTITY mode depend on it, and
     * they do not depend on the items.
     */
    public final String endpoint;

    /** Items in the feed. */
    public final List<FeedItem> items;

    /**
     * Mutable presence flags filled by FeedBuilder setters; a flag turns true when its setter is
     * called, even with a null value, and nothing sets it back to false.
     */
    private static class FeedFlagsBuilder {

        private boolean hasEndpoint;
        private boolean hasItems;

    }

    /**
     * Immutable snapshot of the builder's flags taken in build(), so later builder calls cannot
     * change a model already built.
     */
    public static class FeedFlags {

        public final boolean hasEndpoint;
        public final boolean hasItems;

        private FeedFlags(FeedFlagsBuilder builder) {
            this.hasEndpoint = builder.hasEndpoint;
            this.hasItems = builder.hasItems;
        }

    }

    public final FeedFlags flags;

    /**
     * JSON keys that fromJson did not recognise, or null when none were left over.
     */
    @SuppressWarnings("unchecked")
    private final ObjectNode unknownFields;
    /**
     * Gives the key order computeHash walks; isEqualTo instead takes the union of both models'
     * lists.
     */
    private final List<String> unknownIds;

    /**
     * Only build() calls this; each value passes through a JsonValues copy helper before it is
     * stored in the final fields.
     */
    private MysteryFeed(FeedBuilder builder, FeedFlags flags) {
        this.flags = flags;
        this.endpoint = JsonValues.copy(builder.endpoint);
        this.items = JsonValues.copy(builder.items);
        this.unknownFields = JsonValues.copyNode(builder.unknownFields, new String[0]);
        this.unknownIds = JsonValues.copy(builder.unknownIds);
    }

//- Readers

    public static MysteryFeed fromJson(JsonNode node) {
        // A null reference and a JSON null both map to a null model rather than an empty one.
        if (node == null || node.isNull()) {
            return null;
        }

        // Works on a deep copy so that removing recognised keys leaves the caller's node
        // untouched; whatever remains afterwards becomes the unknown fields. A node that is not an
        // object fails this cast with ClassCastException.
        ObjectNode values = (ObjectNode)node.deepCopy();
        FeedBuilder builder = new FeedBuilder();

        {
            // Removing each recognised key as it is read is what keeps it out of unknownFields.
            JsonNode value = values.remove("endpoint");
            if (value != null) {
                builder.setEndpoint(JsonValues.asString(value));
            }
        }

        {
            // The JSON key is "feed" while the field is items; toJson and toMap use the same key.
            JsonNode value = values.remove("feed");
            if (value != null) {
                builder.setItems(JsonValues.readList(value, FeedItem.WITH_CHILD_READER));
            }
        }

        {
            // The bookkeeping key is removed even when absent, so it never lands among the unknown
            // fields; its string list becomes unknownIds.
            List<String> value = JsonValues.readList(values.remove("_unknownIds"), JsonValues.STRING_PARSER);
            builder.setUnknownIds(value);
        }

        // Example: input {"endpoint":"a","feed":[],"x":1,"_unknownIds":["x"]} leaves {"x":1} here,
        // so unknownFields holds x and unknownIds is ["x"].
        if (values.size() > 0) {
            builder.setUnknownFields(values);
        }

        return builder.build();
    }

//- Utilities

    @Override
    public ObjectNode toJson() {
        // Writes the flagged fields, then the unknown fields, then _unknownIds, mirroring what
        // fromJson reads back.
        ObjectNode json = JsonValues.OBJECT_MAPPER.createObjectNode();

        if (flags.hasEndpoint) json.put("endpoint", JsonValues.toJsonValue(endpoint));
        if (flags.hasItems) json.put("feed", JsonValues.toJsonValue(items));

        if (unknownFields != null) {
            // putAll runs after the known fields, so an unknown key named like a known one would
            // overwrite it in the output.
            json.putAll(unknownFields);
        }
        JsonValues.put(json, "_unknownIds", JsonValues.toJsonValue(unknownIds));

        return json;
    }

    /**
     * Only the endpoint, and only when flagged, forms the key: endpoint "a" gives
     * MysteryFeed{"endpoint":"a"}, and an unset endpoint gives MysteryFeed{}.
     */
    @Override
    public String getKey() {
        // Key/ID excludes unknown fields.
        ObjectNode json = JsonValues.OBJECT_MAPPER.createObjectNode();

        if (flags.hasEndpoint) json.put("endpoint", JsonValues.toJsonValue(endpoint));

        return "MysteryFeed" + json.toString();
    }

    @Override public String toString() {
        // Unlike getKey, this includes the items and the unknown fields.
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
     * Folds values in with the multiply-by-31 step. IDENTITY mode stops after the endpoint and the
     * unknown fields listed in unknownIds, which are the same values isEqualTo compares in that
     * mode; other modes go on to add the items and the whole unknown node.
     */
    @Override
    public int computeHash(Model.EqualityMode mode) {
        if (mode == null) mode = Model.EqualityMode.IDENTITY;

        int result = 0;
        result = 31 * result + (endpoint != null ? this.endpoint.hashCode() : 0);
        // Walking unknownIds rather than the node gives a fixed order; a listed key missing from
        // the node adds 0.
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
        // A null mode is treated as IDENTITY, as in computeHash.
        if (mode == null) mode = Model.EqualityMode.IDENTITY;

        if (this == o) return true;
        // The getClass comparison means an instance of a subclass never equals an instance of this
        // class.
        if (o == null || getClass() != o.getClass()) return false;

        // Order of checks: unknown fields over the union of both unknownIds lists, then the
        // endpoint, where IDENTITY mode stops; other modes also compare the items through Equality
        // and the whole unknown nodes.
        MysteryFeed that = (MysteryFeed)o;

        // Compare unknown values
        if (this.unknownIds != null || that.unknownIds != null) {
            // Iterate over keys

            Set<String> keys = new HashSet<>();
            if (this.unknownIds != null) keys.addAll(this.unknownIds);
            if (that.unknownIds != null) keys.addAll(that.unknownIds);

            for (String key : keys) {
                // A key listed on only one side, or a model with no unknown node, reads as null
                // here.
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

        // Null-safe endpoint check: two null endpoints match, and a single null does not.
        if (endpoint != null ? !this.endpoint.equals(that.endpoint) : that.endpoint != null) return false;
        if (mode == Model.EqualityMode.IDENTITY) return true;

        if (!Equality.areEqual(mode, this.items, that.items)) return false;
        if (!JsonComparator.areEqual(this.unknownFields, that.unknownFields, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;

        return true;

    }

    @Override
    public Map<String,Object> toMap() {
        // Only the items go in, under "feed"; the endpoint is left out.
        Map<String,Object> map = new HashMap<>();
        map.put("feed", items);

        return map;
    }

    @Override public Parser getFactory() { return JSON_FACTORY; }

    /**
     * Returns a deep copy so callers cannot alter the node this model stores.
     */
    @Override public ObjectNode getNode() { return unknownFields != null ? unknownFields.deepCopy() : null;  }

    /**
     * Returns the stored list itself.
     */
    @Override public List<String> getUnknowns() { return unknownIds; }

    /**
     * Goes through FeedCopyBuilder, which carries the endpoint and the listed unknown fields but
     * has no items setter, so the copy has hasItems false.
     */
    public MysteryFeed copy() {
        return new MysteryFeed.FeedCopyBuilder(this).build();
    }

    @Override public String getTypeName() {
        return "MysteryFeed";
    }

    @Override public boolean isContainer() {
        return true;
    }

    /**
     * Returns null when the child is not a matching FeedItem, as replaceItem does.
     */
    @Override public Model withChild(Model child) {
        return replaceItem(child);
    }

    @Override public Model copyAsNode() {
        return copy();
    }

    /**
     * The int parameter shadows the flags field and is not used; the whole model travels as one
     * JSON string, which CREATOR parses back through fromJson.
     */
    @Override public void writeToParcel(Parcel out, int flags) {
        out.writeString(toJson().toString());
    }

    @Override public int describeContents() {
        return 0;
    }

    public final static Parcelable.Creator<MysteryFeed> CREATOR = new Parcelable.Creator<MysteryFeed>() {
        @Override public MysteryFeed createFromParcel(Parcel in) {
            return fromJson(JsonValues.parse(in.readString()));
        }
        @Override public MysteryFeed[] newArray(int size) {
            return new MysteryFeed[size];
        }
    };

    @Override public AuthType getAuthType() {
        return AuthType.USER;
    }


//- Visitable

    @Override public void collectChildren(Visitable.Visitor visitor) {
        // A null item list means the visitor is not called at all.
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
    public MysteryFeed replaceItem(Model child) {
        // Matching uses the list's contains and indexOf, so it follows the elements' equals, and
        // only the first match is replaced. Example: items [a, b, c] and a child equal to b give a
        // new model with [a, child, c], while this model is unchanged.
        if (child instanceof FeedItem && items != null && items.contains(child)) {
            List list = new ArrayList<>(items);
            list.set(items.indexOf(child), (FeedItem)child);
            // FeedBuilder(this) carries over the endpoint, flags and unknown fields, then setItems
            // replaces the list.
            return new FeedBuilder(this)
                    .setItems(list)
                    .build();
        } else {
            return null;
        }
    }

    /**
     * Mutable staging object used by fromJson, the mapper's read, replaceItem and merge; each
     * setter marks its field's flag where it has one and returns the builder for chaining.
     */
    public static class FeedBuilder implements ModelBuilder {

        @Override public Model buildModel() {
            return build();
        }
        protected String endpoint;
        protected List<FeedItem> items;

        private FeedFlagsBuilder flags = new FeedFlagsBuilder();

        @SuppressWarnings("unchecked")
        private ObjectNode unknownFields;
        private List<String> unknownIds;

        public FeedBuilder() {

        }

        public FeedBuilder(MysteryFeed prototype) {
            copyFrom(prototype);
        }

        /**
         * Copies only the fields flagged on the prototype, so unflagged fields keep the builder's
         * current values, but unknownFields and unknownIds are always replaced, even by null.
         * merge relies on this to overlay an update on an existing model.
         */
        public FeedBuilder copyFrom(MysteryFeed prototype) {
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

        public FeedBuilder setEndpoint(String endpoint) {
            // Setting null still marks the endpoint present, so toJson and write treat it as set.
            flags.hasEndpoint = true;
            this.endpoint = JsonValues.copy(endpoint);
            return this;
        }

        public FeedBuilder setItems(List<FeedItem> items) {
            flags.hasItems = true;
            this.items = JsonValues.copy(items);
            return this;
        }

        public FeedBuilder setUnknownFields(ObjectNode unknownFields) {
            // Stored as given; the model constructor is where the node passes through
            // JsonValues.copyNode.
            this.unknownFields = unknownFields;
            return this;
        }

        public FeedBuilder setUnknownIds(List<String> unknownIds) {
            this.unknownIds = unknownIds;
            return this;
        }

        public MysteryFeed build() {
            // Snapshots the flags, so later setter calls on this builder do not affect models it
            // has already built.
            return new MysteryFeed(this, new FeedFlags(flags));
        }
    }

    /**
     * Wraps a FeedBuilder but offers only endpoint and unknown-field setters, so models it builds
     * never have items set.
     */
    public static class FeedCopyBuilder implements ModelBuilder {

        @Override public Model buildModel() {
            return build();
        }
        private final FeedBuilder builder;

        public FeedCopyBuilder() {
            this.builder = new FeedBuilder();
        }

        public FeedCopyBuilder(MysteryFeed prototype) {
            this();
            copyFrom(prototype);
        }

        public FeedCopyBuilder copyFrom(MysteryFeed prototype) {
            if (prototype.flags.hasEndpoint) {
                this.setEndpoint(prototype.endpoint);
            }
            // unknownIds must be set first, because the check below reads it back from the wrapped
            // builder. Example: unknownIds ["x"] with an unknown node {"x":1,"y":2} keeps {"x":1}.
            this.setUnknownIds(prototype.unknownIds);
            // The copy keeps unknown fields only when unknownIds is non-empty, and keeps only the
            // listed keys.
            if (builder.unknownIds != null && !builder.unknownIds.isEmpty() && prototype.unknownFields != null) {
                // Deep copy and remove all keys not specified
                setUnknownFields(prototype.unknownFields.deepCopy().retain(builder.unknownIds));
            }
            return this;
        }

        public FeedCopyBuilder setEndpoint(String endpoint) {
            builder.setEndpoint(endpoint);
            return this;
        }

        public FeedCopyBuilder setUnknownFields(ObjectNode unknownFields) {
            builder.setUnknownFields(unknownFields);
            return this;
        }

        public FeedCopyBuilder setUnknownIds(List<String> unknownIds) {
            builder.setUnknownIds(unknownIds);
            return this;
        }

        public MysteryFeed build() {
            return builder.build();
        }
    }

    /**
     * Field-wise codec and merge logic for this model under the name "MysteryFeed"; typeInfo
     * describes the two top-level fields and feedInfo the FeedItem list elements.
     */
    public static class FeedMapper
            implements
                ModelMapper<
                        MysteryFeed,
                        FieldWriter,
                        FieldReader,
                        FeedMapper.FeedMapperContext> {

        public static class FeedMapperContext extends ObjectType {

            public final Schema info;

            public FeedMapperContext(Schema info) {
                super(info);
                this.info = info;
            }

        }

        @Override
        public String getName() {
            return "MysteryFeed";
        }

        final FeedMapperContext mapping;
        public final Schema typeInfo;

        public final Schema feedInfo;

        /**
         * Builds both schemas once; the context passed to read carries feedInfo so items can be
         * decoded as FeedItem values.
         */
        public FeedMapper() {
            typeInfo = Schema.builder("_MysteryFeed")
                    .field("_endpoint")
                    .field("_feed")
                    .build();
            feedInfo = Schema.builder("_MysteryFeed__feed", false, "FeedItem", FeedItem.class)
                    .build();

            mapping = new FeedMapperContext(feedInfo);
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
        public void write(FieldWriter writer, MysteryFeed model) {
                    // Writes the endpoint and then the items, each with its presence flag; read
                    // consumes them in the same order.
                    writer.write(model.endpoint, model.flags.hasEndpoint);
                    writer.write(model.items, model.flags.hasItems);
        }

        @Override
        public FeedBuilder read(FieldReader reader, FeedMapperContext context) {
            FeedBuilder builder = new FeedBuilder();
            // Each field is preceded by a boolean, and false leaves that field and its flag unset;
            // this order must stay in step with write.
            if (reader.readBoolean()) builder.setEndpoint(reader.readString());
            if (reader.readBoolean()) {
                // Items arrive through a callback rather than a return value, and the raw List is
                // cast without checking element types.
                reader.readValue(context.info, null, value -> builder.setItems((List) value));
            }

            return builder;
        }

        @Override
        public MysteryFeed merge(MysteryFeed existing, MysteryFeed updates, MergeContext context) {
            // Stays null unless the block below records a result; the return at the end falls back
            // to building one.
            MysteryFeed merged = null;

            // Merge parts fields, falling back to existing values.

            { // Check if the field can be clobbered by a partial mutation
                final FeedFlags existingFlags = existing != null ? existing.flags : null;
                final FeedFlags updateFlags = updates.flags;
                // With no existing model the update is taken whole. Otherwise it is taken only when
                // it changes the items flag or value.
                if (existingFlags == null || !JsonValues.isUnchanged(
                        existingFlags.hasItems,
                        updateFlags.hasItems,
                        existing.items,
                        updates.items)) {
                    // With an existing model the result is existing overlaid by the update's
                    // flagged fields; without one it is the update itself. record receives a
                    // callback that serialises the result through write.
                    final MysteryFeed mergedResult = merged = existing != null ? new FeedBuilder(existing).copyFrom(updates).build() : updates;
                    context.record(mergedResult, typeInfo, writer -> {

                        write(writer, mergedResult);
                    });

                }
            }

            // Runs on every call, even when nothing was recorded above, so item-level changes
            // still reach the context; a missing list on either side is passed as null.
            context.mergeList(feedInfo, updates, null, existing != null && existing.items != null ? existing.items : null, updates != null && updates.items != null ? updates.items : null);

            // if the parent has been visited, return the object merged
            if(context.changed().contains(updates)) {
                // If nothing was recorded above but updates is marked changed, the same overlay is
                // built here.
                return merged != null ? merged : (existing != null ? new FeedBuilder(existing).copyFrom(updates).build() : updates);
            } else {
                return null;
            }
        }

    }

    /**
     * One shared mapper whose schemas are built once, when the class loads.
     */
    public static final FeedMapper MAPPER = new FeedMapper();

}
