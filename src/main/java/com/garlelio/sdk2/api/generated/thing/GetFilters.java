/*
 * GetFilters is a request model carrying a type string and a list of Filter, plus unmodeled JSON
 * fields (extras) and a list of extras keys (unknownIds) that count toward identity. Instances are
 * made through Builder, which records which fields were set and freezes those flags into a
 * Presence at build time. fromJson strips known keys and keeps the rest as extras, and toJson
 * writes them back, also serving as the Parcel format. Default equality and hashing look only at
 * type and the extras named by unknownIds, while other modes add filters and all extras. Mapper
 * streams the two fields in a fixed flag-prefixed order and merges instances through a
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
import com.garlelio.sdk2.api.model.Model.EqualityMode;
import com.garlelio.sdk2.api.model.ModelBuilder;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.Visitable;
import com.garlelio.sdk2.api.model.spec.ModelMapper;
import com.garlelio.sdk2.api.model.spec.Schema;
import com.garlelio.sdk2.api.model.spec.merge.MergeContext;
import com.garlelio.sdk2.api.model.spec.objecttype.ObjectType;
import com.garlelio.util.json.JsonComparator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GetFilters implements Parcelable, NodeAction, Authenticated {


    /**
     * Only part of data identity; it is left out of cacheKey, the identity copy and IDENTITY-mode
     * equality.
     */
    public final List<Filter> filters;

    /**
     * The only modeled field used by cacheKey and IDENTITY-mode equality.
     */
    public final String type;

    /**
     * Extra JSON fields that are not modeled.
     */
    private final ObjectNode extras;

    /**
     * Keys of {@link #extras} that are compared in identity equality and hashing.
     */
    private final List<String> unknownIds;

    /**
     * Which properties have been set.
     */
    public final Presence presence;

    /**
     * Presence is passed separately as the snapshot made in Builder.build; the field values are
     * taken from the builder through JsonValues helpers.
     */
    private GetFilters(GetFilters.Builder builder, Presence presence) {
        this.presence = presence;
        this.type = JsonValues.copy(builder.type);
        this.filters = JsonValues.copy(builder.filters);
        this.extras = JsonValues.copyNode(builder.extras, new String[0]);
        this.unknownIds = JsonValues.copy(builder.unknownIds);
    }

    /**
     * Parse from generic JSON object.
     */
    public static GetFilters fromJson(JsonNode node) {
        // Both Java null and a JSON null yield null rather than an empty model; a non-object node
        // fails the cast below.
        if (node == null || node.isNull()) return null;
        // Works on a deep copy so that removing known keys leaves the caller's node intact;
        // whatever is left afterwards becomes extras.
        ObjectNode copy = ((ObjectNode) node).deepCopy();
        GetFilters.Builder builder = new GetFilters.Builder();
        JsonNode field;
        // remove() both reads and strips each known key, so a field is marked present only when
        // its key was in the JSON.
        if ((field = copy.remove("type")) != null) builder.setType(JsonValues.asString(field));
        if ((field = copy.remove("filters")) != null) builder.setFilters(JsonValues.readList(field, Filter.parser));
        // _unknownIds is always stripped, so it never lands in extras; for
        // {"type":"a","x":1,"_unknownIds":["x"]} the result has type "a", extras {"x":1} and
        // unknownIds ["x"].
        builder.setUnknownIds(JsonValues.readList(copy.remove("_unknownIds"), JsonValues.STRING_PARSER));
        // Extras stay null when no unknown keys remain.
        if (copy.size() > 0) builder.setExtras(copy);
        return builder.build();
    }

    /**
     * Jsonify this object.
     */
    @Override
    public ObjectNode toJson() {
        ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
        // Absent fields are omitted entirely rather than written as null.
        if (presence.hasFilters) node.put("filters", JsonValues.toJsonValue(filters));
        if (presence.hasType) node.put("type", JsonValues.toJsonValue(type));
        // Extras are added after the modeled fields, so an extras key with the same name replaces
        // the modeled value in the output.
        if (extras != null) node.putAll(extras);
        // Writing _unknownIds back lets fromJson restore the same identity keys on a round trip.
        JsonValues.put(node, "_unknownIds", JsonValues.toJsonValue(unknownIds));
        return node;
    }

    @Override
    public String cacheKey() {
        // The key depends on type only, so two requests that differ just in filters share a key:
        // type "a" gives getFilters{"type":"a"}, and no type gives getFilters{}.
        ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
        if (presence.hasType) node.put("type", JsonValues.toJsonValue(type));
        return "getFilters" + node.toString();
    }

    @Override
    public String toString() {
        return getName() + toJson().toString();
    }

    /**
     * Generate hash code.
     */
    @Override
    public int hashCode() {

        return hashCode(EqualityMode.IDENTITY);

    }

    /**
     * Hash by entity or strict data identity.
     */
    @Override
    public int hashCode(EqualityMode mode) {

        // A null mode is treated as IDENTITY, matching equals.
        if (mode == null) mode = EqualityMode.IDENTITY;

        int result = 0;

        // Starts from the type hash, then folds in the extras value of each unknown id with factor
        // 31; an id missing from extras contributes 0.
        result += type != null ? type.hashCode() : 0;
        if (unknownIds != null) {
            // With no extras the unknown ids add nothing to the hash.
            if (this.extras != null)
            for (String unknownId : unknownIds) {
                JsonNode value = this.extras.get(unknownId);
                result = 31 * result + (value != null ? value.hashCode() : 0);
            }
        }
        // IDENTITY stops here, covering exactly what equals compares in that mode.
        if (mode == EqualityMode.IDENTITY) return result;
        // Stricter modes also mix in filters, hashed under the same mode, and the whole extras
        // object.
        result = 31 * result + (this.filters != null
                ? Equality.hash(mode, this.filters) : 0);
        result = 31 * result + (this.extras != null
                ? this.extras.hashCode() : 0);

        return result;
    }

    /**
     * Equality is based on entity identity only, and does not include the properties themselves.
     * Use {@link #equals(EqualityMode, Object)} to compare by data identity.
     */
    @Override
    public boolean equals(Object other) {

        return equals(EqualityMode.IDENTITY, other);

    }

    /**
     * Compare models by entity or strict data identity with another model.
     */
    @Override
    public boolean equals(EqualityMode mode, Object other) {

        if (mode == null) mode = EqualityMode.IDENTITY;

        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;

        GetFilters that = (GetFilters) other;

        // The ids of both sides are combined, so a key named by either object must match; a key
        // absent on one side compares as null against the other's value.
        if ((this.unknownIds != null || that.unknownIds != null)) {
            Set<String> unknownIds = new HashSet<>();
            if (this.unknownIds != null)
            unknownIds.addAll(this.unknownIds);
            if (that.unknownIds != null)
            unknownIds.addAll(that.unknownIds);
            for (String unknownId : unknownIds) {
                JsonNode thisField = this.extras == null ? null : this.extras.get(unknownId);
                JsonNode thatField = that.extras == null ? null : that.extras.get(unknownId);
                if (!JsonComparator.areEqual(thisField, thatField, JsonComparator.ComparisonMode.ANY_NUMERICAL)) {
                    return false;
                }
            }
        }

        // Null-safe type comparison: two null types are equal.
        if (this.type != null ? !this.type.equals(that.type) : that.type != null) return false;

        // In IDENTITY mode filters and the remaining extras are ignored.
        if (mode == EqualityMode.IDENTITY) return true;

        // Filters are compared under the same mode, then the full extras objects with the same
        // numeric comparison mode as above.
        if (!Equality.areEqual(mode, this.filters, that.filters)) return false;
        if (!JsonComparator.areEqual(this.extras, that.extras, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;

        return true;
    }

    @Override
    public String getName() {
        return "getFilters";
    }

    /**
     * Get the parser for this model.
     */
    @Override
    public com.garlelio.sdk2.api.model.Parser getParser() {

        return PARSER;

    }

    @Override
    public void accept(Visitable.Visitor visitor) {

        
    }

    @Override
    public boolean isValid() {
        return true;

    }

    @Override
    public ObjectNode getNode() {

        // Hands out a deep copy, so callers editing the node do not change this instance's extras;
        // null when there are none.
        return extras == null ? null : extras.deepCopy();

    }

    @Override
    public List<String> getUnknowns() {

        return unknownIds;

    }

    @Override
    public Model identity() {
        // The identity model is the Copier result: type, unknownIds and only the extras at those
        // ids, never filters.
        return copy();
    }

    /**
     * Copy holding only the identity properties.
     */
    public GetFilters copy() {

        return new GetFilters.Copier(this).build();
    }

    public GetFilters withParams(Model params) {
        return null;
    }

    @Override
    public Model copyWithParams(Model params) {
        return withParams(params);
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        // The entry is added whether or not filters was set, so its value may be null.
        map.put("filters", filters);
        return map;
    }

    @Override
    public Authenticated.AuthType getAuthType() {
        return Authenticated.AuthType.USER;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The whole model travels as one JSON string; CREATOR parses it back with fromJson, so
        // parceling keeps extras and unknownIds too.
        parcel.writeString(toJson().toString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads this Parcelable from the JSON String retrieved from {@link #writeToParcel}.
     */
    public static final Creator<GetFilters> CREATOR = new Creator<GetFilters>() {

        @Override
        public GetFilters createFromParcel(Parcel parcel) {

            JsonNode json = JsonValues.parse(parcel.readString());
            return GetFilters.fromJson(json);
        }

        @Override
        public GetFilters[] newArray(int size) {

            return new GetFilters[size];
        }
    };

    /**
     * A parser for building objects of this class from JSON.
     */
    public static final Parser<GetFilters> PARSER = GetFilters::fromJson;

    /**
     * A mapper to transform streams of this type.
     */
    public static final Mapper MAPPER = new Mapper();

    /**
     * A mapper to transform streams of this type.
     */
    public static class Mapper implements ModelMapper<GetFilters, FieldWriter, FieldReader, Mapper.Fields> {

        /**
         * Root schema names the two streamed fields; write and read handle filters before type.
         */
        public final Schema rootSchema = Schema.builder("_getFilters")
                .field("_filters")
                .field("_type")
                .build();

        /**
         * Schema for the filters list elements, encoded with Filter.codec; the merge passes it to
         * mergeList.
         */
        public final Schema filtersSchema = Schema.builder("_getFilters__filters", false, Filter.codec)
                .field("_filter")
                .field("_label")
                .build();

        /**
         * Wraps the filters schema; read gets it back as its fields argument and getObjectType
         * returns it.
         */
        final Fields fields = new Fields(filtersSchema);

        @Override
        public Schema getRootSchema() {

            return rootSchema;
        }

        @Override
        public ObjectType getObjectType() {

            return fields;
        }

        @Override
        public String getName() {

            return "getFilters";
        }

        @Override
        public GetFilters.Builder read(FieldReader reader, Fields fields) {

            GetFilters.Builder b = new GetFilters.Builder();

            // Each field is preceded by a flag written from its presence; a false flag leaves the
            // field unset, and the order must mirror write.
            if (reader.readFlag()) reader.readValue(fields.schema, null, l -> b.setFilters((List) l));
            if (reader.readFlag()) b.setType(reader.readString());

            return b;

        }

        @Override
        public void write(FieldWriter writer, GetFilters object) {

            // The presence flag is passed with each value so a reader can tell an unset field from
            // one set to null.
            writer.write(object.filters, object.presence.hasFilters);
            writer.write(object.type, object.presence.hasType);

        }

        @Override
        public GetFilters merge(GetFilters a, GetFilters b, MergeContext context) {

            // a may be null when there is no earlier instance; b is dereferenced directly and must
            // not be null.
            Presence ap = a == null ? null : a.presence;
            Presence bp = b.presence;

            GetFilters m;
            // When a exists and filters differ between a and b, no merged root is recorded (m
            // stays null); otherwise the merge of a and b, or b alone, is recorded against the
            // root schema.
            if (ap != null && !JsonValues.isUnchanged(ap.hasFilters, bp.hasFilters, a.filters, b.filters)) {
                m = null;
            } else {
                m = a != null ? new GetFilters.Builder(a).mergeFrom(b).build() : b;
                GetFilters visited = m;
                context.record(m, rootSchema, w -> write(w, visited));
            }

            // Field "filters" is merged through its own schema.
            context.mergeList(filtersSchema,
                    b, null,
                    a == null || a.filters == null ? null : a.filters,
                    b == null || b.filters == null ? null : b.filters,
                    Filter.codec, null);

            // Only return a model if the merge touched this one.
            boolean match = context.changed().contains(b);

            // A model is returned only when the context lists b as changed; if m was skipped above
            // it is rebuilt from a and b here.
            if (!match) return null;
            if (m != null) return m;
            return a != null ? new GetFilters.Builder(a).mergeFrom(b).build() : b;
        }

        /**
         * Traversable representation of the filters schema.
         */
        public static class Fields extends ObjectType {
            public final Schema schema;

            public Fields(Schema schema) {
                super(schema);

                this.schema = schema;
            }
        }
    }

    /**
     * Mutable flags of a {@link Builder} indicating which fields have been set.
     */
    private static class PresenceFlags {


        /**
         * Set by the Builder setters and never cleared; build copies them into an immutable
         * Presence.
         */
        private boolean hasType;

        private boolean hasFilters;

    }

    /**
     * Builder for {@link GetFilters}
     */
    public static class Builder implements ModelBuilder {


        protected String type;
        protected List<Filter> filters;
        private ObjectNode extras;
        private List<String> unknownIds;
        /**
         * Each builder keeps its own flags, and build snapshots them, so later setter calls do not
         * alter instances already built.
         */
        private PresenceFlags presence = new PresenceFlags();

        public Builder() {

        }

        public Builder(GetFilters copy) {

            // Copies only the fields a marks as present, plus its extras and unknownIds.
            this.mergeFrom(copy);
        }

        /**
         * Merge properties from another object into this builder.
         */
        public GetFilters.Builder mergeFrom(GetFilters copy) {

            // Fields that are set on copy override this builder's values, while extras and
            // unknownIds are always replaced, even by null.
            if (copy.presence.hasType) setType(copy.type);
            if (copy.presence.hasFilters) setFilters(copy.filters);
            setExtras(copy.extras);
            setUnknownIds(copy.unknownIds);

            return this;
        }

        public GetFilters.Builder setType(String v) {

            // Any call marks the field present, even with null, so toJson will emit it.
            this.presence.hasType = true;
            this.type = JsonValues.copy(v);

            return this;
        }

        public GetFilters.Builder setFilters(List<Filter> v) {

            this.presence.hasFilters = true;
            this.filters = JsonValues.copy(v);

            return this;
        }

        public GetFilters.Builder setExtras(ObjectNode extras) {

            // Stored as given here; the GetFilters constructor applies copyNode when building.
            this.extras = extras;

            return this;
        }

        public GetFilters.Builder setUnknownIds(List<String> unknownIds) {

            this.unknownIds = unknownIds;

            return this;
        }

        /**
         * Returns a new object instance initialized based on the property values set on this builder
         */
        public GetFilters build() {

            // A new Presence is made on each build from the current flags.
            return new GetFilters(this, new Presence(presence));

        }

        /**
         * Returns the generated model object from the builder
         */
        @Override
        public com.garlelio.sdk2.api.model.Model asModel() {

            return build();
        }

    }

    /**
     * Booleans indicating which fields have been set.
     */
    public static class Presence {
        /**
         * Frozen at build time; toJson, cacheKey, the Mapper and mergeFrom consult these flags
         * instead of null checks.
         */
        public final boolean hasType;

        public final boolean hasFilters;

        private Presence(PresenceFlags flags) {

            this.hasType = flags.hasType;

            this.hasFilters = flags.hasFilters;

        }
    }

    /**
     * Copies the identity properties of an existing object into a new object instance.
     */
    public static class Copier implements ModelBuilder {

        /**
         * Every setter delegates to this builder, so presence flags follow the same rules as
         * Builder.
         */
        private final GetFilters.Builder builder = new GetFilters.Builder();

        /**
         * Create a new clone/builder
         */
        public Copier() {}

        /**
         * Create a new clone/builder from an existing object
         */
        public Copier(GetFilters prototype) {

            copyFrom(prototype);
        }

        /**
         * Copy properties from another
         */
        public Copier copyFrom(GetFilters prototype) {

            // Filters are never copied, so the result holds identity data only.
            if (prototype.presence.hasType) setType(prototype.type);
            setUnknownIds(prototype.unknownIds);
            // Extras are trimmed to the unknown ids on a deep copy, leaving the prototype
            // untouched: extras {"x":1,"y":2} with unknownIds ["x"] give {"x":1}. With no unknown
            // ids the copy has no extras.
            if (this.builder.unknownIds != null && !this.builder.unknownIds.isEmpty()
                    && prototype.extras != null) setExtras(
                    prototype.extras.deepCopy().retain(this.builder.unknownIds));

            return this;
        }

        /**
         * Change the value of type in the resulting object
         */
        public Copier setType(String v) {

            builder.setType(v);

            return this;
        }

        /**
         * Change the value of extras in the resulting object
         */
        public Copier setExtras(ObjectNode extras) {

            builder.setExtras(extras);

            return this;
        }

        /**
         * Change the value of unknownIds in the resulting object
         */
        public Copier setUnknownIds(List<String> unknownIds) {

            builder.setUnknownIds(unknownIds);

            return this;
        }

        /**
         * Build a copy of a modified object
         */
        public GetFilters build() {

            // Each call builds a new instance from the same builder state.
            return builder.build();
        }

        /**
         * Builds a copy and returns the generated model object from the builder
         */
        @Override
        public com.garlelio.sdk2.api.model.Model asModel() {

            return build();
        }

    }

}
