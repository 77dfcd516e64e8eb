/*
 * An immutable model with one optional linked-text tile header, flags telling whether that header
 * was set, JSON fields it does not know (extras) and a list of unknown ids. Each instance comes
 * from Builder: directly, from JSON through fromJson, from a Parcel that carries the JSON text, or
 * from a FieldReader through Serializer.read followed by build. fromJson strips the known keys
 * from a deep copy and keeps the remainder as extras, and toJson writes them back after the
 * header. Equality and hashing use the header, the extras, and the extras values named by the
 * unknown ids.
 */
package com.garlelio.sdk2.api.generated.thing;

import android.os.Parcel;
import android.os.Parcelable;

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
import com.garlelio.sdk2.api.model.Visitable.Visitor;
import com.garlelio.sdk2.api.model.spec.Codec;
import com.garlelio.sdk2.api.model.spec.Schema;
import com.garlelio.sdk2.api.model.spec.objecttype.ObjectType;
import com.garlelio.util.json.JsonComparator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedItemFormat implements
        Parcelable
                ,
        NodeAction
                ,
        Authenticated {

    // Fields

    public final LinkedText tileHeader;
    /**
     * Tells whether tileHeader was set on the builder; toJson and Serializer.write consult it, so
     * a header set to null still counts as present while one never set is left out.
     */
    public final Flags flags;

    /**
     * Keys whose extras values take part in equalsFor and hashCodeFor on their own; getUnknowns
     * hands out this same list.
     */
    private final List<String> unknownIds;
    /**
     * JSON fields that fromJson did not consume, kept so toJson can emit them again; null when
     * nothing was left over.
     */
    private final ObjectNode extras;
    /**
     * Parses through fromJson and is what getFactory returns.
     */
    public static final Parser<FeedItemFormat> factory = FeedItemFormat::fromJson;
    public static final Serializer serializer = new Serializer();


    // Resolver

    public FeedItemFormat resolveWith(Model resolver) {
        return null;
    }

    // Flags

    public static class Flags {
        public final boolean hasTileHeader;

        /**
         * The builder flag is copied at build time, so setters called on the builder afterwards do
         * not alter a built instance.
         */
        private Flags(BuilderFlags b) {
            this.hasTileHeader = b.hasTileHeader;
        }

    }

    private static class BuilderFlags {

        private boolean hasTileHeader;}

    // Builder

    public static class Builder implements
                    ModelBuilder
                    {

        protected LinkedText tileHeader;

        private ObjectNode extras;
        private List<String> unknownIds;
        /**
         * Starts with every flag false, so a field counts as set only after its setter runs.
         */
        private BuilderFlags flags = new BuilderFlags();

        public Builder() {

        }

        
        public Builder setTileHeader(LinkedText tileHeader) {
            // The flag is raised before the value is stored and regardless of it, so
            // setTileHeader(null) still marks the header as present.
            flags.hasTileHeader = true;
            this.tileHeader = JsonValues.copy(tileHeader);
            return this;
        }

        public Builder setExtras(ObjectNode extras) {
            this.extras = extras;
            return this;
        }

        public Builder setUnknownIds(List<String> unknownIds) {
            this.unknownIds = unknownIds;
            return this;
        }


        public FeedItemFormat build() {
            // Each build takes its own Flags snapshot of the current builder flags.
            return new FeedItemFormat(this, new Flags(flags));
        }

        @Override
        public Model buildResolved() {
            return build();
        }

    }

    // Constructor

    private FeedItemFormat(Builder builder, Flags flags) {
                // Builder values are read once here and no reference to the builder itself is
                // kept.
                this.flags = flags;
        this.tileHeader = JsonValues.copy(builder.tileHeader);

        this.extras = JsonValues.copy(builder.extras, new String[0]);
        this.unknownIds = JsonValues.copy(builder.unknownIds);
    }

    // Parsers

    public static FeedItemFormat fromJson(com.fasterxml.jackson.databind.JsonNode node) {
        // A missing node or a JSON null yields null rather than an empty instance.
        if (node == null || node.isNull()) return null;
// Any node that is not a JSON object fails this cast with a ClassCastException.
com.fasterxml.jackson.databind.node.ObjectNode x = (com.fasterxml.jackson.databind.node.ObjectNode) node;
            // The removals below mutate this copy, which leaves the caller's node untouched and
            // lets whatever remains become extras.
            x = x.deepCopy();
            Builder builder = new Builder();

                            {
                // remove both reads and strips the key, so tile_header cannot reappear in extras.
                com.fasterxml.jackson.databind.JsonNode v = x.remove("tile_header");
                // Only an absent key leaves the header unset; a key holding JSON null still calls
                // the setter and so raises the flag.
                if (v != null)

                    builder.setTileHeader(
                            LinkedText
                                    
                                    .fromJson(v));
            }
            {
                com.fasterxml.jackson.databind.JsonNode v = x.remove("_unknownIds");
                // A missing _unknownIds is read with JsonValues.STRING_PARSER as its fallback.
                builder.setUnknownIds(JsonValues.readStringList(v, JsonValues.STRING_PARSER));
            }
             {
            // Only a non-empty remainder becomes extras; for example {"tile_header":{...},"x":1}
            // leaves {"x":1}, while input with only known keys keeps extras null.
            if (x.size() > 0) {
                builder.setExtras(x);
            }
        }
                return builder.build();
    }

    // Converter to JSON

    @Override
    public ObjectNode toJson() {
        com.fasterxml.jackson.databind.node.ObjectNode n = JsonValues.OBJECT_MAPPER.createObjectNode();
                                                                                                // The header is written only when its flag is set,
                                                                                                // so an instance built without setTileHeader
                                                                                                // produces no tile_header key.
                                                                                                if (flags.hasTileHeader) {
            n.put("tile_header",
                    
                    JsonValues.toJsonValue(tileHeader));
        }

        // putAll runs after the header, so an extras entry named tile_header given through
        // setExtras would replace it.
        if (extras != null) n.putAll(extras);
        JsonValues.put(n, "_unknownIds", JsonValues.toJsonValue(unknownIds));
        return n;
    }

    // Persist string

    @Override
    public String cacheKey() {
        final java.lang.StringBuilder sb = new java.lang.StringBuilder();
        sb.append("FeedItemFormat");
        
        // No identity fields, so the key is the type name with an empty object.
        sb.append(JsonValues.OBJECT_MAPPER.createObjectNode().toString());
        // Every instance therefore shares the key FeedItemFormat{}.
        return sb.toString();
    }

    // Object methods

    @Override
    public String toString() {
        return getTypeName() + toJson().toString();
    }
    @Override
    public int hashCode() {
        return hashCodeFor(Model.EqualityMode.IDENTITY);
    }
    @Override
    public int hashCodeFor(Model.EqualityMode mode) {
        // A null mode is handled as IDENTITY, which the next step maps to STATE, so null, IDENTITY
        // and STATE all give the same hash.
        if (mode == null) mode = Model.EqualityMode.IDENTITY;
                int result = 0;
            if (mode == Model.EqualityMode.IDENTITY) {
                mode = Model.EqualityMode.STATE;
            }
            // Runs only when both the list and extras exist; each listed key folds in its extras
            // value in list order, or 0 when extras lacks it.
            if (unknownIds != null && extras != null) {
            for (String key : unknownIds) {
                    final com.fasterxml.jackson.databind.JsonNode v = extras.get(key);
                    result = 31 * result + (v != null
                                    ? v.hashCode()
                                    : 0);
                }
            }
        // The header is hashed with the mapped mode, and the whole extras object is hashed after
        // it.
        result = 31 * result + Equality.hash(mode, tileHeader);
        result = 31 * result + (extras != null ? extras.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        return equalsFor(Model.EqualityMode.IDENTITY, obj);
    }

    @Override
    public boolean equalsFor(Model.EqualityMode mode, Object obj) {
        // Modes map as in hashCodeFor, so equals and equalsFor with null, IDENTITY or STATE agree.
        if (mode == null) mode = Model.EqualityMode.IDENTITY;
                
            if (mode == Model.EqualityMode.IDENTITY) {
                mode = Model.EqualityMode.STATE;
            }
            if (this == obj) return true;
            // An exact class match is required, so a subclass instance never equals a
            // FeedItemFormat.
            if (obj == null || getClass() != obj.getClass()) return false;
            final FeedItemFormat that = (FeedItemFormat) obj;
            // The keys come from the union of both lists, and a key missing from one side's extras
            // is compared as null against the other side's value.
            if (unknownIds != null || that.unknownIds != null) {
            final java.util.Set<String> keys = new java.util.HashSet<>();
            if (unknownIds != null) {
                keys.addAll(unknownIds);
            }
            if (that.unknownIds != null) {
                keys.addAll(that.unknownIds);
            }
            for (final String key : keys) {
                final com.fasterxml.jackson.databind.JsonNode aValue = this.extras != null ? this.extras.get(key) : null;
                final com.fasterxml.jackson.databind.JsonNode bValue = that.extras != null ? that.extras.get(key) : null;
                if (!JsonComparator.areEqual(aValue, bValue, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
            }
        }
                    // The header is compared with the mapped mode.
                    if (!Equality.areEqual(mode, this.tileHeader, that.tileHeader)) return false;

                // Finally the whole extras objects must match under the same ANY_NUMERICAL mode
                // used for the per-key checks.
                if (JsonComparator.areEqual(this.extras, that.extras, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return true;
                else return false;


    }

    // NodeAction

    @Override
    public Parser getFactory() {
        return factory;
    }

    @Override
    public ObjectNode getNode() {
        // A deep copy is returned, so changes by the caller do not reach this instance's extras.
        return extras != null ? extras.deepCopy() : null;
    }

    // Toplevel Model methods

    @Override
    public String getTypeName() {
        return "FeedItemFormat";
    }

    @Override
    public Model resolved() {
        return resolvedDefault();
    }

    @Override
    public Model resolve(Model resolver) {
        return resolveWith(resolver);
    }

    @Override
    public void visit(Visitor visitor) {
    }
    @Override
    public boolean isFresh() {
        return false;
    }

    public FeedItemFormat resolvedDefault() {
        return null;
    }

    @Override
    public Map<String, Object> toMap() {
        final Map<String, Object> m = new HashMap<>();
                m.put("tile_header", tileHeader);

        return m;
    }

    // Authenticated

    @Override
    public AuthType getAuthType() {
        return AuthType.NONE;
    }


    // Unknowns

    @Override
    public List<String> getUnknowns() {
        // Returns the stored list itself, not a copy.
        return unknownIds;
    }

    // Parcelable

    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole object travels as its JSON text; the flags argument is not used.
        dest.writeString(toJson().toString());
    }

    public static final Parcelable.Creator<FeedItemFormat> CREATOR = new Parcelable.Creator<FeedItemFormat>() {
        @Override
        public FeedItemFormat createFromParcel(Parcel in) {
            // Reads back the text written by writeToParcel and rebuilds the instance through
            // fromJson, so extras left in the JSON are restored too.
            return FeedItemFormat.fromJson(JsonValues.parse(in.readString()));
        }

        @Override
        public FeedItemFormat[] newArray(int size) {
            return new FeedItemFormat[size];
        }
    };


        public static class Serializer implements Codec<FeedItemFormat, FieldWriter, FieldReader, Serializer.TileHeaderSchema> {

            @Override
            public void write(FieldWriter w, FeedItemFormat s) {
                // Writing at the top level always counts as present.
                write(w, s, true);
            }

            /**
             * All three branches end with one LinkedText entry, so the header slot is always
             * present in the output.
             */
            public void write(FieldWriter w, FeedItemFormat s, boolean present) {
                if (!present) {
                                    w.writeInt(1);
        // When nothing is present, only tag 1 and an absent tile header are written, so the
        // layout stays fixed.
        LinkedText.serializer.encode(w, null, false);
                } else if (s == null) {
                    // A null model is still written as present, followed by an absent header.
                    w.write(s, true);
                    LinkedText.serializer.encode(w, null, false);
                } else {
                    w.write(s, true);

            
        // The nested field is written with its own flag, so an unset header is recorded as
        // absent.
        LinkedText.serializer.encode(w, s.tileHeader, s.flags.hasTileHeader);
                }
            }

            @Override
            public FeedItemFormat.Builder read(FieldReader r, TileHeaderSchema tileHeaderSchema) {
                FeedItemFormat.Builder b = new FeedItemFormat.Builder();
                
                    // The header is read only when the flag is true, and readValue hands the
                    // decoded value to setTileHeader, which also raises its flag; otherwise the
                    // builder's header stays unset.
                    if (r.readFlag(10)) {
                r.readValue(LinkedText.serializer,
            tileHeaderSchema.tileHeader, b::setTileHeader);

                    }
                // Returns the builder, not a model, so the caller must call build.
                return b;
            }

                    /**
                     * Schema for this model that also holds the LinkedText field schema which read
                     * passes to readValue.
                     */
                    public static class TileHeaderSchema extends ObjectType {
            public final LinkedText.LinkedTextSerializer.LinkedTextSerializerFields tileHeader;

            public TileHeaderSchema(Schema schema, Schema parent) {
                super(schema, parent);
                // The nested field schema is built from the same schema and parent given to this
                // object.
                tileHeader = new LinkedText.LinkedTextSerializer.LinkedTextSerializerFields(schema, parent);
            }
        }
        
        }
}
