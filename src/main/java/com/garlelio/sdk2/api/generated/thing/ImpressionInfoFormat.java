/*
 * Holds an immutable format record whose only modelled field is an optional header, keeping any
 * other JSON keys as extras. fromJson removes header and _unknownIds from a deep copy of the input
 * and passes what remains to a Builder. toJson writes header only when its flag is set, then
 * merges the extras and the id list. Builder tracks setter calls in BuilderFlags, which build
 * freezes into FieldFlags. Parcels carry the JSON text, and Serializer encodes the header through
 * ImpressionInfoHeader.CODEC.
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
import com.garlelio.sdk2.api.model.Equality;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.ModelBuilder;
import com.garlelio.sdk2.api.model.Visitable;
import com.garlelio.sdk2.api.model.spec.Codec;
import com.garlelio.sdk2.api.model.spec.objecttype.ObjectType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImpressionInfoFormat
        implements Parcelable, NodeAction, Authenticated {

    /**
     * Parser returned by getFactory; since it is fromJson, it yields null for a null or JSON null
     * node.
     */
    public static final com.garlelio.sdk2.api.model.Parser<ImpressionInfoFormat> FACTORY = ImpressionInfoFormat::fromJson;

    public static final android.os.Parcelable.Creator<ImpressionInfoFormat> CREATOR = new android.os.Parcelable.Creator<ImpressionInfoFormat>() {

        @Override
        public ImpressionInfoFormat createFromParcel(Parcel p) {
            // Parses the JSON string written by writeToParcel, so only what toJson emits survives
            // a parcel round trip.
            return fromJson(com.garlelio.sdk2.api.codec.JsonValues.parse(p.readString()));
        }

        @Override
        public ImpressionInfoFormat[] newArray(int n) {
            return new ImpressionInfoFormat[n];
        }
    };

    /**
     * May be null both when unset and when set to null; flags.hasHeader tells the two apart.
     */
    public final com.garlelio.sdk2.api.generated.thing.ImpressionInfoHeader header;
    /**
     * Keys fromJson did not model; part of equality and of toJson output.
     */
    private final ObjectNode extra;
    /**
     * Names of extra keys that isEqual checks individually, round-tripped through the _unknownIds
     * key.
     */
    private final List<String> unknownIds;

    public final FieldFlags flags;

    /**
     * Only build calls this, so flags always reflect the builder's setter calls; the header goes
     * through JsonValues.copy and the extras through copyNode with an empty String array.
     */
    private ImpressionInfoFormat(Builder builder, FieldFlags flags) {
        this.flags = flags;
         this.header = com.garlelio.sdk2.api.codec.JsonValues.copy(builder.header);
         ObjectNode sterile = com.garlelio.sdk2.api.codec.JsonValues.copyNode(builder.extra, new String[0]);
         this.extra = sterile;
         this.unknownIds = com.garlelio.sdk2.api.codec.JsonValues.copy(builder.unknownIds); 
    }

    public ImpressionInfoFormat createMutable(Model m) {
        return null;
    }

    @Override
    public Model copyFrom(Model m) {
        return createMutable(m);
    }

    public ImpressionInfoFormat createMutableEmpty() {
        return null;
    }

    @Override
    public Model toMutable() {
        return createMutableEmpty();
    }

    /**
     * Works on a deep copy so the caller's node is untouched; for {"header":{},"y":2} the header
     * is parsed by ImpressionInfoHeader.fromJson, hasHeader becomes true and extra is {"y":2}. A
     * non-object node fails the cast.
     */
    public static ImpressionInfoFormat fromJson(JsonNode n) {
        if (n == null || n.isNull()) return null;
        ObjectNode node = ((ObjectNode) n).deepCopy();
        Builder builder = new Builder();
        JsonNode nodeHeader = node.remove("header");
        if (nodeHeader != null) {
            builder.setHeader(com.garlelio.sdk2.api.generated.thing.ImpressionInfoHeader.fromJson(nodeHeader));
        }
        // Removed before the leftover check so the id list never ends up in extra; readStringList
        // gets null when the key is absent.
        builder.setUnknownIds(com.garlelio.sdk2.api.codec.JsonValues.readStringList(node.remove("_unknownIds"), com.garlelio.sdk2.api.codec.JsonValues.STRING_PARSER)); 
        // Extra stays unset when nothing but header and _unknownIds was present.
        if (node.size() > 0) builder.setExtra(node);
        return builder.build();
    }

    @Override
    public ObjectNode toJson() {
        ObjectNode n = com.garlelio.sdk2.api.codec.JsonValues.OBJECT_MAPPER.createObjectNode();
        if (flags.hasHeader) n.put("header", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(header));
        if (extra != null) n.putAll(extra);
        // Writes the id list back so the next fromJson restores unknownIds.
        com.garlelio.sdk2.api.codec.JsonValues.put(n, "_unknownIds", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(unknownIds)); 
        return n;
    }

    @Override
    public String getTypeName() {
        return "ImpressionInfoFormat";
    }

    @Override
    public String getKey() {
        return "ImpressionInfoFormat" + com.garlelio.sdk2.api.codec.JsonValues.OBJECT_MAPPER.createObjectNode().toString();
    }

    @Override
    public String toString() {
        return getTypeName() + toJson().toString();
    }

    @Override
    public void visitReferences(Visitable.Visitor visitor) {
        
    }

    @Override
    public boolean isIdentifiable() {
        return false;
    }

    @Override
    public int hashCode() {
        return computeHash(Model.EqualityMode.IDENTITY);
    }

    @Override
    public int computeHash(Model.EqualityMode mode) {
        if (mode == null) mode = Model.EqualityMode.IDENTITY;
        // A null mode and IDENTITY both become STATE, exactly as in isEqual.
        if (mode == Model.EqualityMode.IDENTITY) mode = Model.EqualityMode.STATE;

        int result = 0;
        int prime = 31;

        // Extras and unknown ids are compared with numerical equivalence in isEqual, so they are
        // left out of the hash.
        result = prime * result + Equality.hash(mode, header);

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        return isEqual(Model.EqualityMode.IDENTITY, obj);
    }

    @Override
    public boolean isEqual(Model.EqualityMode mode, Object obj) {
        if (mode == null) mode = Model.EqualityMode.IDENTITY;
        if (mode == Model.EqualityMode.IDENTITY) mode = Model.EqualityMode.STATE;

        if (this == obj) return true;
        if (obj == null) return false;
        // Requires the exact same class, so a subclass instance never compares equal.
        if (getClass() != obj.getClass()) return false;
        ImpressionInfoFormat other = (ImpressionInfoFormat) obj;
        // Have to do a unique compare of the dynamic properties.
        if (unknownIds != null || other.unknownIds != null) {
            // Uses the union of both id lists, so a key named on only one side is still checked; a
            // key absent from an extra reads as null.
            Set<String> keys = new HashSet<>();
            if (unknownIds != null) keys.addAll(unknownIds);
            if (other.unknownIds != null) keys.addAll(other.unknownIds);
            for (String key: keys) {
                JsonNode a = (extra != null ? extra.get(key) : null);
                JsonNode b = (other.extra != null ? other.extra.get(key) : null);
                if (!com.garlelio.util.json.JsonComparator.areEqual(a, b, com.garlelio.util.json.JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
            }
        }
        if (!Equality.areEqual(mode, header, other.header)) return false;
        // The full extra must match as well, including keys no id list names.
        if (!com.garlelio.util.json.JsonComparator.areEqual(extra, other.extra, com.garlelio.util.json.JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
        return true;
    }

    @Override
    public com.garlelio.sdk2.api.model.Parser getFactory() {
        return FACTORY;
    }

    @Override
    public ObjectNode getNode() {
        // Deep copy, so callers cannot change this object's extras through the returned node.
        return extra != null ? extra.deepCopy() : null;
    }

    @Override
    public List<String> getUnknowns() {
        // Returns the stored list itself, not a copy.
        return unknownIds;
    }

    @Override
    public Map<String, Object> asMap() {
        Map<String, Object> properties = new HashMap<>();
        properties.put("header", this.header);
        return properties;
    }

    @Override
    public Authenticated.AuthType getAuthType() {
        return Authenticated.AuthType.NONE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        // The whole object travels as one JSON string, which createFromParcel parses back.
        dest.writeString(toJson().toString());
    }

    public static final Serializer SERIALIZER = new Serializer();

    /**
     * Encodes the single header field through ImpressionInfoHeader.CODEC and decodes it back into
     * a Builder.
     */
    public static class Serializer implements Codec<ImpressionInfoFormat, FieldWriter, FieldReader, ObjectType> {

        /**
         * With present false, this writes a count of 1 and the header schema only.
         */
        public void write(FieldWriter f, ImpressionInfoFormat o, boolean present) {
            if (!present) {
                f.writeInt(1);
                com.garlelio.sdk2.api.generated.thing.ImpressionInfoHeader.CODEC.write(f, null, false);
            } else {
                if (o == null) {
                    // A null object still gets its marker written, followed by the header schema
                    // as in the absent case.
                    f.write(o, true);
                    com.garlelio.sdk2.api.generated.thing.ImpressionInfoHeader.CODEC.write(f, null, false);
                } else {
                    f.write(o, true);
                    // The header is written together with its flag, so the reader knows whether a
                    // value follows.
                    com.garlelio.sdk2.api.generated.thing.ImpressionInfoHeader.CODEC.write(f, o.header, o.flags.hasHeader);
                }
            }
        }

        @Override
        public void write(FieldWriter f, ImpressionInfoFormat o) {
            write(f, o, true);
        }

        @Override
        public ImpressionInfoFormat.Builder read(FieldReader f, ObjectType t) {
            ImpressionInfoFormat.Builder b = new ImpressionInfoFormat.Builder();
            if (f.readFlag(1)) f.readValue(com.garlelio.sdk2.api.generated.thing.ImpressionInfoHeader.CODEC, null, b::setHeader);
            return b;
        }

    }

    /**
     * Read-only snapshot of whether setHeader ran; toJson and Serializer consult it.
     */
    public static class FieldFlags {
        public final boolean hasHeader;

        private FieldFlags(BuilderFlags f) {
            this.hasHeader = f.hasHeader;
        }
    }

    /**
     * Mutable flag owned by one Builder; setHeader turns it on and nothing turns it off.
     */
    private static class BuilderFlags {
        private boolean hasHeader;
    }

    public static class Builder implements ModelBuilder {
     
        private BuilderFlags flags = new BuilderFlags();

        protected com.garlelio.sdk2.api.generated.thing.ImpressionInfoHeader header;
        private ObjectNode extra;
        private List<String> unknownIds;

        @Override
        public Model toImmutable() {
            return build();
        }

        /**
         * Marks header as set even when v is null, so toJson will write the key.
         */
        public Builder setHeader(com.garlelio.sdk2.api.generated.thing.ImpressionInfoHeader v) {
            flags.hasHeader = true;
            header = com.garlelio.sdk2.api.codec.JsonValues.copy(v);
            return this;
        }

        /**
         * Stores the node as given; the constructor passes it through copyNode when building.
         */
        public Builder setExtra(ObjectNode n) {
            extra = n;
            return this;
        }

        public Builder setUnknownIds(List<String> unknowns) {
            unknownIds = unknowns;
            return this;
        }

        /**
         * Snapshots the flag into a new FieldFlags, so setter calls made after build do not alter
         * an object already built.
         */
        public ImpressionInfoFormat build() {
            FieldFlags flags = new FieldFlags(this.flags);
            return new ImpressionInfoFormat(this, flags);
        }
    }
}
