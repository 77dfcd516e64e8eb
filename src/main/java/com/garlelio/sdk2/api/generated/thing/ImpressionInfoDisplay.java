/*
 * Holds an immutable display record with optional domain, format, image and position values, plus
 * any JSON keys it does not model. fromJson removes each known key from a deep copy of the input
 * and passes the remaining keys to a Builder as extras. toJson writes a known field back only when
 * its flag says a setter ran, then merges the extras and the _unknownIds list. Builder records
 * setter calls in BuilderFlags, and build freezes them into FieldFlags. Parcels carry the JSON
 * text, and Serializer writes or reads the four fields in a fixed order through a FieldWriter and
 * FieldReader.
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

public class ImpressionInfoDisplay
        implements Parcelable, NodeAction, Authenticated {

    /**
     * Parser returned by getFactory; since it is fromJson, it yields null for a null or JSON null
     * node.
     */
    public static final com.garlelio.sdk2.api.model.Parser<ImpressionInfoDisplay> FACTORY = ImpressionInfoDisplay::fromJson;

    public static final android.os.Parcelable.Creator<ImpressionInfoDisplay> CREATOR = new android.os.Parcelable.Creator<ImpressionInfoDisplay>() {

        @Override
        public ImpressionInfoDisplay createFromParcel(Parcel p) {
            // Reads back the JSON string that writeToParcel wrote, so a parcel round trip keeps
            // only what toJson and fromJson preserve.
            return fromJson(com.garlelio.sdk2.api.codec.JsonValues.parse(p.readString()));
        }

        @Override
        public ImpressionInfoDisplay[] newArray(int n) {
            return new ImpressionInfoDisplay[n];
        }
    };

    /**
     * Any of these four values can be null either because it was never set or because it was set
     * to null; only flags tells the two apart, and that decides whether toJson writes the key.
     */
    public final com.garlelio.sdk2.api.generated.thing.ImpressionInfoFormat format;
    public final java.lang.String domain;
    public final com.garlelio.sdk2.api.generated.thing.Image image;
    public final java.lang.Integer position;
    /**
     * Keys that fromJson did not model, taken from Builder.setExtra; equality and toJson both
     * include it.
     */
    private final ObjectNode extra;
    /**
     * Names of extra keys that isEqual compares one by one, read from and written back to the
     * _unknownIds key.
     */
    private final List<String> unknownIds;

    public final FieldFlags flags;

    /**
     * Only build calls this, so flags always match the builder's setter calls; each value passes
     * through JsonValues.copy and the extras through copyNode with an empty String array.
     */
    private ImpressionInfoDisplay(Builder builder, FieldFlags flags) {
        this.flags = flags;
         this.domain = com.garlelio.sdk2.api.codec.JsonValues.copy(builder.domain);
         this.format = com.garlelio.sdk2.api.codec.JsonValues.copy(builder.format);
         this.image = com.garlelio.sdk2.api.codec.JsonValues.copy(builder.image);
         this.position = com.garlelio.sdk2.api.codec.JsonValues.copy(builder.position);
         ObjectNode sterile = com.garlelio.sdk2.api.codec.JsonValues.copyNode(builder.extra, new String[0]);
         this.extra = sterile;
         this.unknownIds = com.garlelio.sdk2.api.codec.JsonValues.copy(builder.unknownIds); 
    }

    public ImpressionInfoDisplay createMutable(Model m) {
        return null;
    }

    @Override
    public Model copyFrom(Model m) {
        return createMutable(m);
    }

    public ImpressionInfoDisplay createMutableEmpty() {
        return null;
    }

    @Override
    public Model toMutable() {
        return createMutableEmpty();
    }

    /**
     * Works on a deep copy, so removing keys never changes the caller's node; a non-object node
     * fails the ObjectNode cast. For {"domain":"a","x":1} the result has domain "a", hasDomain
     * true and extra {"x":1}. A key present with JSON null still reaches its setter, so its flag
     * is set.
     */
    public static ImpressionInfoDisplay fromJson(JsonNode n) {
        if (n == null || n.isNull()) return null;
        ObjectNode node = ((ObjectNode) n).deepCopy();
        Builder builder = new Builder();
        JsonNode nodeDomain = node.remove("domain");
        if (nodeDomain != null) {
            builder.setDomain(com.garlelio.sdk2.api.codec.JsonValues.asString(nodeDomain));
        }
        JsonNode nodeFormat = node.remove("format");
        if (nodeFormat != null) {
            builder.setFormat(com.garlelio.sdk2.api.generated.thing.ImpressionInfoFormat.fromJson(nodeFormat));
        }
        JsonNode nodeImage = node.remove("image");
        if (nodeImage != null) {
            builder.setImage(com.garlelio.sdk2.api.generated.thing.Image.fromJson(nodeImage));
        }
        JsonNode nodePosition = node.remove("position");
        if (nodePosition != null) {
            builder.setPosition(com.garlelio.sdk2.api.codec.JsonValues.asInteger(nodePosition));
        }
        // Removing _unknownIds here keeps it out of extra; readStringList gets null when the key
        // is absent.
        builder.setUnknownIds(com.garlelio.sdk2.api.codec.JsonValues.readStringList(node.remove("_unknownIds"), com.garlelio.sdk2.api.codec.JsonValues.STRING_PARSER)); 
        // Extra stays unset when every key was consumed, as for {"domain":"a"}.
        if (node.size() > 0) builder.setExtra(node);
        return builder.build();
    }

    @Override
    public ObjectNode toJson() {
        ObjectNode n = com.garlelio.sdk2.api.codec.JsonValues.OBJECT_MAPPER.createObjectNode();
        if (flags.hasDomain) n.put("domain", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(domain));
        if (flags.hasFormat) n.put("format", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(format));
        if (flags.hasImage) n.put("image", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(image));
        if (flags.hasPosition) n.put("position", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(position));
        if (extra != null) n.putAll(extra);
        // Writing the id list lets the next fromJson restore unknownIds.
        com.garlelio.sdk2.api.codec.JsonValues.put(n, "_unknownIds", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(unknownIds)); 
        return n;
    }

    @Override
    public String getTypeName() {
        return "ImpressionInfoDisplay";
    }

    @Override
    public String getKey() {
        return "ImpressionInfoDisplay" + com.garlelio.sdk2.api.codec.JsonValues.OBJECT_MAPPER.createObjectNode().toString();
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
        // A null mode and IDENTITY both become STATE, exactly as in isEqual, so hashCode and
        // equals use the same mode.
        if (mode == Model.EqualityMode.IDENTITY) mode = Model.EqualityMode.STATE;

        int result = 0;
        int prime = 31;
        int n;

        // Folds the extra values named by unknownIds in list order; for ids [a, b] whose values
        // hash to 5 and 7, n = (0*31+5)*31+7 = 162, and a missing value adds 0.
        n = 0;
        if (unknownIds != null && extra != null) {
            for (String u: unknownIds) {
                n = n * 31 + (extra.get(u) != null ? extra.get(u).hashCode() : 0);
            }
        }
        result = prime * result + n;

        result = prime * result + ((domain == null) ? 0 : domain.hashCode());
        // Nested models are hashed through Equality with the chosen mode rather than their own
        // hashCode.
        result = prime * result + Equality.hash(mode, format);
        result = prime * result + Equality.hash(mode, image);
        result = prime * result + ((position == null) ? 0 : position.hashCode());
        result = prime * result + ((extra == null) ? 0 : extra.hashCode()); 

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
        ImpressionInfoDisplay other = (ImpressionInfoDisplay) obj;
        // Have to do a unique compare of the dynamic properties.
        if (unknownIds != null || other.unknownIds != null) {
            // Uses the union of both id lists, so a key named by only one side is still checked; a
            // key missing from an extra reads as null and compares against the other side's value.
            Set<String> keys = new HashSet<>();
            if (unknownIds != null) keys.addAll(unknownIds);
            if (other.unknownIds != null) keys.addAll(other.unknownIds);
            for (String key: keys) {
                JsonNode a = (extra != null ? extra.get(key) : null);
                JsonNode b = (other.extra != null ? other.extra.get(key) : null);
                if (!com.garlelio.util.json.JsonComparator.areEqual(a, b, com.garlelio.util.json.JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
            }
        }
        if (domain == null) {
            if (other.domain != null) return false;
        } else {
            if (!domain.equals(other.domain)) return false;
        }
        if (!Equality.areEqual(mode, format, other.format)) return false;
        if (!Equality.areEqual(mode, image, other.image)) return false;
        if (position == null) {
            if (other.position != null) return false;
        } else {
            if (!position.equals(other.position)) return false;
        }
        // The whole extra is compared as well, so extra keys not named in any id list must also
        // match.
        if (!com.garlelio.util.json.JsonComparator.areEqual(extra, other.extra, com.garlelio.util.json.JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
        return true;
    }

    @Override
    public com.garlelio.sdk2.api.model.Parser getFactory() {
        return FACTORY;
    }

    @Override
    public ObjectNode getNode() {
        // Returns a deep copy so callers cannot change this object's extras through it.
        return extra != null ? extra.deepCopy() : null;
    }

    @Override
    public List<String> getUnknowns() {
        // Returns the stored list itself, not a copy.
        return unknownIds;
    }

    @Override
    public Map<String, Object> asMap() {
        // Only the two nested model fields, format and image, are put in the map; domain and
        // position are left out.
        Map<String, Object> properties = new HashMap<>();
        properties.put("format", this.format);
        properties.put("image", this.image);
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
     * Encodes the four fields in the order domain, format, image, position, and decodes them into
     * a Builder in that same order.
     */
    public static class Serializer implements Codec<ImpressionInfoDisplay, FieldWriter, FieldReader, ObjectType> {

        /**
         * With present false, this writes only the field count of 3 and the nested schemas; otherwise
         * it writes values along with their set flags.
         */
        public void write(FieldWriter f, ImpressionInfoDisplay o, boolean present) {
            if (!present) {
                f.writeInt(3);
                com.garlelio.sdk2.api.generated.thing.ImpressionInfoFormat.SERIALIZER.write(f, null, false);
                com.garlelio.sdk2.api.generated.thing.Image.mapper.encode(f, null, false);
            } else {
                if (o == null) {
                    // A null object still gets its marker written, followed by both nested schemas
                    // as in the absent case.
                    f.write(o, true);
                    com.garlelio.sdk2.api.generated.thing.ImpressionInfoFormat.SERIALIZER.write(f, null, false);
                    com.garlelio.sdk2.api.generated.thing.Image.mapper.encode(f, null, false);
                } else {
                    // This order must match read; each value is written with its flag so the
                    // reader can tell set fields from unset ones.
                    f.write(o, true);
                    f.write(o.domain, o.flags.hasDomain);
                    com.garlelio.sdk2.api.generated.thing.ImpressionInfoFormat.SERIALIZER.write(f, o.format, o.flags.hasFormat);
                    com.garlelio.sdk2.api.generated.thing.Image.mapper.encode(f, o.image, o.flags.hasImage);
                    f.write(o.position, o.flags.hasPosition);
                }
            }
        }

        @Override
        public void write(FieldWriter f, ImpressionInfoDisplay o) {
            write(f, o, true);
        }

        @Override
        public ImpressionInfoDisplay.Builder read(FieldReader f, ObjectType t) {
            ImpressionInfoDisplay.Builder b = new ImpressionInfoDisplay.Builder();
            if (f.readFlag()) b.setDomain(f.readString());
            if (f.readFlag(2)) f.readValue(com.garlelio.sdk2.api.generated.thing.ImpressionInfoFormat.SERIALIZER, null, b::setFormat);
            if (f.readFlag(6)) f.readValue(com.garlelio.sdk2.api.generated.thing.Image.mapper, null, b::setImage);
            if (f.readFlag()) {
                b.setPosition(f.readInteger()); 
            }
            return b;
        }

    }

    /**
     * Read-only snapshot of which setters ran; toJson and Serializer consult it to decide what to
     * emit.
     */
    public static class FieldFlags {
        public final boolean hasDomain;
        public final boolean hasFormat;
        public final boolean hasImage;
        public final boolean hasPosition;

        private FieldFlags(BuilderFlags f) {
            this.hasDomain = f.hasDomain;
            this.hasFormat = f.hasFormat;
            this.hasImage = f.hasImage;
            this.hasPosition = f.hasPosition;
        }
    }

    /**
     * Mutable flags owned by one Builder; each setter turns its flag on and nothing turns it off.
     */
    private static class BuilderFlags {
        private boolean hasDomain;
        private boolean hasFormat;
        private boolean hasImage;
        private boolean hasPosition;
    }

    public static class Builder implements ModelBuilder {
     
        private BuilderFlags flags = new BuilderFlags();

        protected java.lang.String domain;
        protected com.garlelio.sdk2.api.generated.thing.ImpressionInfoFormat format;
        protected com.garlelio.sdk2.api.generated.thing.Image image;
        protected java.lang.Integer position;
        private ObjectNode extra;
        private List<String> unknownIds;

        @Override
        public Model toImmutable() {
            return build();
        }

        /**
         * Marks domain as set even when v is null, so toJson will write the key.
         */
        public Builder setDomain(java.lang.String v) {
            flags.hasDomain = true;
            domain = com.garlelio.sdk2.api.codec.JsonValues.copy(v);
            return this;
        }

        public Builder setFormat(com.garlelio.sdk2.api.generated.thing.ImpressionInfoFormat v) {
            flags.hasFormat = true;
            format = com.garlelio.sdk2.api.codec.JsonValues.copy(v);
            return this;
        }

        public Builder setImage(com.garlelio.sdk2.api.generated.thing.Image v) {
            flags.hasImage = true;
            image = com.garlelio.sdk2.api.codec.JsonValues.copy(v);
            return this;
        }

        public Builder setPosition(java.lang.Integer v) {
            flags.hasPosition = true;
            position = com.garlelio.sdk2.api.codec.JsonValues.copy(v);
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
         * Snapshots the flags into a new FieldFlags, so setter calls made after build do not alter
         * the flags of an object already built.
         */
        public ImpressionInfoDisplay build() {
            FieldFlags flags = new FieldFlags(this.flags);
            return new ImpressionInfoDisplay(this, flags);
        }
    }
}
