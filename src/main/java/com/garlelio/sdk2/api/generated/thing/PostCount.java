/*
 * PostCount is an immutable value with two optional fields, an Integer count and a String
 * destinationUrl, created through its Builder. The Builder tracks in a PresenceBuilder which
 * setters ran and freezes those flags into a Presence on build. fromJson moves the count and
 * destination_url keys of a copied object node into the Builder and keeps whatever is left as
 * extras, and toJson writes back only the present fields, then the extras and the _unknownIds
 * list. Parcel transport uses that JSON string, the nested Serializer writes and reads the two
 * fields in a fixed order, and Builder.copyFrom seeds a builder from an existing instance while
 * keeping its presence flags.
 */
package com.garlelio.sdk2.api.generated.thing;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk2.api.codec.FieldReader;
import com.garlelio.sdk2.api.codec.FieldWriter;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.spec.Codec;
import com.garlelio.sdk2.api.model.spec.objecttype.ObjectType;

public class PostCount implements Parcelable, com.garlelio.sdk2.api.Thing, com.garlelio.sdk2.api.Authenticated {

    /**
     * getParser hands out this reference to fromJson, which returns null for a missing or
     * JSON-null node.
     */
    public static final com.garlelio.sdk2.api.model.Parser<com.garlelio.sdk2.api.generated.thing.PostCount> PARSER = com.garlelio.sdk2.api.generated.thing.PostCount::fromJson;

    /**
     * The Serializer holds no state, so this single instance is shared by all callers.
     */
    public static final com.garlelio.sdk2.api.generated.thing.PostCount.Serializer SERIALIZER = new Serializer();

    @Override
    public com.garlelio.sdk2.api.model.Parser<com.garlelio.sdk2.api.generated.thing.PostCount> getParser() {
        return PARSER;
    }


    public final java.lang.Integer count;

    public final java.lang.String destinationUrl;

    /**
     * Whether or not this thing has a value or is null for each field
     */
    public final com.garlelio.sdk2.api.generated.thing.PostCount.Presence presence;

    /**
     * Keys left over after fromJson took out count, destination_url and _unknownIds; null when
     * nothing was left.
     */
    private final com.fasterxml.jackson.databind.node.ObjectNode extras;
    /**
     * Names from the _unknownIds key, used by equals and hashCode to look up values in extras.
     */
    private final java.util.List<java.lang.String> unknownIds;

    /**
     * A flag is true once its setter ran, even with null, which lets toJson and Serializer.write
     * omit fields that were never set.
     */
    public static class Presence {
        public final boolean count;
        public final boolean destinationUrl;

        private Presence(com.garlelio.sdk2.api.generated.thing.PostCount.PresenceBuilder builder) {
            this.count = builder.count;
            this.destinationUrl = builder.destinationUrl;
        }
    }

    /**
     * Owned by a Builder and copied into a fresh Presence on each build, so later setter calls
     * leave a built object's flags unchanged.
     */
    private static class PresenceBuilder {
        private boolean count;
        private boolean destinationUrl;
    }

    /**
     * Called only from Builder.build; values, extras and unknown ids are taken through the
     * JsonValues copy helpers rather than read straight from the builder.
     */
    private PostCount(com.garlelio.sdk2.api.generated.thing.PostCount.Builder builder, com.garlelio.sdk2.api.generated.thing.PostCount.Presence presence) {
        this.presence = presence;
        this.count = com.garlelio.sdk2.api.codec.JsonValues.copy(builder.count);
        this.destinationUrl = com.garlelio.sdk2.api.codec.JsonValues.copy(builder.destinationUrl);
        this.extras = com.garlelio.sdk2.api.codec.JsonValues.copyNode(builder.extras);
        this.unknownIds = com.garlelio.sdk2.api.codec.JsonValues.copy(builder.unknownIds);
    }

    @Override
    public void describeFields(com.garlelio.sdk2.api.model.Visitable.Visitor visitor) {
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    public com.garlelio.sdk2.api.generated.thing.PostCount asNull() {
        return null;
    }

    @Override
    public com.garlelio.sdk2.api.model.Model asNode() {
        return asNull();
    }

    public com.garlelio.sdk2.api.generated.thing.PostCount convertOrNull(com.garlelio.sdk2.api.model.Model model) {
        return null;
    }

    @Override
    public com.garlelio.sdk2.api.model.Model convert(com.garlelio.sdk2.api.model.Model model) {
        return convertOrNull(model);
    }

    @Override
    public String getTypeName() {
        // Also the prefix of toString, so count 2 alone prints as PostCount{"count":2}.
        return "PostCount";
    }

    @Override
    public com.garlelio.sdk2.api.Authenticated.AuthType getAuthType() {
        return com.garlelio.sdk2.api.Authenticated.AuthType.NONE;
    }

    public static com.garlelio.sdk2.api.generated.thing.PostCount fromJson(com.fasterxml.jackson.databind.JsonNode node) {
        // Missing input and JSON null both give null; a node that is not an object fails the
        // ObjectNode cast with a ClassCastException.
        if (node == null || node.isNull()) return null;

        // A deep copy is needed because known keys are removed while reading, which would
        // otherwise alter the caller's node.
        com.fasterxml.jackson.databind.node.ObjectNode src = ((ObjectNode) node).deepCopy();
        com.garlelio.sdk2.api.generated.thing.PostCount.Builder builder = new com.garlelio.sdk2.api.generated.thing.PostCount.Builder();

        // Known Fields
        com.fasterxml.jackson.databind.JsonNode count = src.remove("count");
        // A key holding JSON null still yields a NullNode, so setCount runs and count is marked
        // present even though its value may be null.
        if (count != null) {
            builder.setCount(com.garlelio.sdk2.api.codec.JsonValues.asInteger(count));
        }
        com.fasterxml.jackson.databind.JsonNode destinationUrl = src.remove("destination_url");
        if (destinationUrl != null) {
            builder.setDestinationUrl(com.garlelio.sdk2.api.codec.JsonValues.asString(destinationUrl));
        }

        // Unknown Fields
        builder.setUnknownIds(com.garlelio.sdk2.api.codec.JsonValues.readList(src.remove("_unknownIds"), com.garlelio.sdk2.api.codec.JsonValues.STRING_PARSER));
        // Only unmatched keys remain at this point: {"count":2,"x":true} leaves extras as
        // {"x":true}, while {"count":2} leaves extras null.
        if (src.size() > 0) {
            builder.setExtras(src);
        }
        return builder.build();
    }

    @Override
    public com.fasterxml.jackson.databind.node.ObjectNode toJson() {
        com.fasterxml.jackson.databind.node.ObjectNode dst = com.garlelio.sdk2.api.codec.JsonValues.OBJECT_MAPPER.createObjectNode();

        // Fields are written only when their presence flag is set, so an explicitly null field
        // keeps its key and a never-set field is absent; fromJson restores the same flags from
        // that output.
        if (this.presence.count) {
            dst.put("count", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(this.count));
        }
        if (this.presence.destinationUrl) {
            dst.put("destination_url", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(this.destinationUrl));
        }
        // Merged after the known fields, so an extras key named count or destination_url replaces
        // the value written above.
        if (this.extras != null) {
            dst.putAll(this.extras);
        }
        // Written under the key that fromJson removes and reads, so the unknown-id list survives a
        // Parcel round trip.
        com.garlelio.sdk2.api.codec.JsonValues.put(dst, "_unknownIds", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(this.unknownIds));
        return dst;
    }

    @Override
    public int hashCode() {
        return hashCodeFor(Model.EqualityMode.IDENTITY);
    }

    @Override
    public int hashCodeFor(Model.EqualityMode equalityMode) {
        if (equalityMode == null) {
            equalityMode = Model.EqualityMode.IDENTITY;
        }
        if (equalityMode == Model.EqualityMode.IDENTITY) {
            equalityMode = Model.EqualityMode.STATE;
        }

        // Each step computes 31 * hash + part, with null parts as 0; with only count = 2 set and
        // no extras or unknown ids, the running value goes 2, 62, 1922.
        int hash = 0;
        // Values under the unknown-id keys are mixed in first, in list order, and only when both
        // the list and extras are non-null.
        if (unknownIds != null && extras != null) {
            for (String k : unknownIds) {
                com.fasterxml.jackson.databind.JsonNode v = extras.get(k);
                hash = 31 * hash + (v != null ? v.hashCode() : 0);
            }
        }
        hash = 31 * hash + (count != null ? count.hashCode() : 0);
        hash = 31 * hash + (destinationUrl != null ? destinationUrl.hashCode() : 0);
        hash = 31 * hash + (extras != null ? extras.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object o) {
        return equalsFor(Model.EqualityMode.IDENTITY, o);
    }

    @Override
    public boolean equalsFor(Model.EqualityMode equalityMode, Object o) {
        if (equalityMode == null) {
            equalityMode = Model.EqualityMode.IDENTITY;
        }
        if (equalityMode == Model.EqualityMode.IDENTITY) {
            equalityMode = Model.EqualityMode.STATE;
        }

        if (this == o) return true;
        // Requires the exact same class, so objects of any other class are never equal to a
        // PostCount.
        if (o == null || getClass() != o.getClass()) return false;
        com.garlelio.sdk2.api.generated.thing.PostCount t = (com.garlelio.sdk2.api.generated.thing.PostCount) o;
        // The unknown-id lists of both sides are merged, so a key named by either side must map to
        // equal values, compared with ANY_NUMERICAL, in both extras.
        if (unknownIds != null || t.unknownIds != null) {
            java.util.Set<java.lang.String> k = new java.util.HashSet<>();
            if (unknownIds != null) k.addAll(unknownIds);
            if (t.unknownIds != null) k.addAll(t.unknownIds);
            for (String kk : k) {
                com.fasterxml.jackson.databind.JsonNode value = (extras != null ? extras.get(kk) : null);
                com.fasterxml.jackson.databind.JsonNode otherValue = (t.extras != null ? t.extras.get(kk) : null);
                if (!com.garlelio.util.json.JsonComparator.areEqual(value, otherValue, com.garlelio.util.json.JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
            }
        }
        // Only values are compared and the presence flags are ignored, so a count set to null
        // equals a count never set.
        if (count != null ? !count.equals(t.count) : t.count != null) return false;
        if (destinationUrl != null ? !destinationUrl.equals(t.destinationUrl) : t.destinationUrl != null) return false;
        if (!com.garlelio.util.json.JsonComparator.areEqual(extras, t.extras, com.garlelio.util.json.JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
        return true;
    }

    @Override
    public String toString() {
        return getTypeName() + toJson().toString();
    }

    @Override
    public java.lang.String toLogString() {
        return "PostCount" + com.garlelio.sdk2.api.codec.JsonValues.OBJECT_MAPPER.createObjectNode().toString();
    }

    @Override
    public java.util.List<java.lang.String> getUnknowns() {
        return this.unknownIds;
    }

    @Override
    public com.fasterxml.jackson.databind.node.ObjectNode getNode() {
        // A deep copy keeps callers from changing this object's extras; null when extras is null.
        return extras != null ? extras.deepCopy() : null;
    }

    @Override
    public java.util.Map<String, Object> toMap() {
    return new java.util.HashMap<>();
    }

    /**
     * Boilerplate Parcelable implementation
     */
    public static final Parcelable.Creator<com.garlelio.sdk2.api.generated.thing.PostCount> CREATOR = new Parcelable.Creator<com.garlelio.sdk2.api.generated.thing.PostCount>() {
        @Override
        public com.garlelio.sdk2.api.generated.thing.PostCount createFromParcel(Parcel in) { return fromParcel(in); }
        @Override
        public com.garlelio.sdk2.api.generated.thing.PostCount[] newArray(int size) { return newArrayOf(size); }
        public com.garlelio.sdk2.api.generated.thing.PostCount fromParcel(Parcel in) {
            // Parses the one string written by writeToParcel and passes it to fromJson, so present
            // fields, extras and _unknownIds come back as toJson wrote them.
            return com.garlelio.sdk2.api.generated.thing.PostCount.fromJson(com.garlelio.sdk2.api.codec.JsonValues.parse(in.readString()));
        }
        public com.garlelio.sdk2.api.generated.thing.PostCount[] newArrayOf(int size) {
            return new com.garlelio.sdk2.api.generated.thing.PostCount[size];
        }
    };

    /**
     * Boilerplate Parcelable implementation
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Boilerplate Parcelable implementation
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The object is sent as a single JSON string, and flags plays no part.
        out.writeString(toJson().toString());
    }

    /**
     * Serializer for a model of this type, that can handle all field values.
     */
    public static class Serializer implements Codec<PostCount, FieldWriter, FieldReader, ObjectType> {

        @Override
        public void write(FieldWriter writer, PostCount postCount) {
            // The two-argument form always treats the value as present.
            write(writer, postCount, true);
        }

        @Override
        public Builder read(FieldReader reader, ObjectType schema) {
            // Each field is a boolean followed, when true, by its value, read in the same order
            // write emits them, so the two methods must change together; extras and unknown ids
            // are not restored here, and the Builder is returned unbuilt.
            Builder t = new PostCount.Builder();
            if (reader.readBoolean()) {
                t.setCount(reader.readInteger());
            }
            if (reader.readBoolean()) {
                t.setDestinationUrl(reader.readString());
            }
            return t;
        }

        public void write(FieldWriter writer, PostCount postCount, boolean present) {
            if (!present) {
                // An absent value records 3 empty slots, which corresponds to the thing tag plus
                // 2 fields.
                writer.skip(3);
            } else if (postCount == null) {
                // A null value that counts as present produces only the tag and no field values.
                writer.writeTag(postCount, true);
            } else {
                writer.writeTag(postCount, true);
                // Each value goes out with its presence flag, in the order read expects.
                writer.write(postCount.count, postCount.presence.count);
                writer.write(postCount.destinationUrl, postCount.presence.destinationUrl);
            }
        }
    }


    /**
     * Builder allows creating a new PostCount object.
     * Once it is built, it cannot be altered.
     */
    public static class Builder implements com.garlelio.sdk2.api.model.ModelBuilder {

        /**
         * Holds the flags each setter switches on; build() copies them into a fresh Presence.
         */
        private com.garlelio.sdk2.api.generated.thing.PostCount.PresenceBuilder presenceBuilder;

        protected java.lang.Integer count;
        protected java.lang.String destinationUrl;

        private com.fasterxml.jackson.databind.node.ObjectNode extras;
        private java.util.List<java.lang.String> unknownIds;

        public Builder() {
            presenceBuilder = new com.garlelio.sdk2.api.generated.thing.PostCount.PresenceBuilder();
        }

        /**
         * Starts from an existing instance; base must not be null, because copyFrom reads its
         * presence flags directly.
         */
        public Builder(com.garlelio.sdk2.api.generated.thing.PostCount base) {
            presenceBuilder = new com.garlelio.sdk2.api.generated.thing.PostCount.PresenceBuilder();
            copyFrom(base);
        }

        /**
         * Copies the set fields, the extras and the unknown ids from 'from' onto this builder.
         */
        public PostCount.Builder copyFrom(PostCount from) {
            // Only fields present on the source are set, so an unset field stays unset here
            // instead of becoming an explicit null.
            if (from.presence.count) {
                setCount(from.count);
            }
            if (from.presence.destinationUrl) {
                setDestinationUrl(from.destinationUrl);
            }
            // Extras and unknown ids are set unconditionally, null included, and the builder
            // stores the references it receives.
            setExtras(from.extras);
            setUnknownIds(from.unknownIds);
            return this;
        }

        @Override
        public com.garlelio.sdk2.api.model.Model buildModel() {
            return build();
        }

        public Builder setCount(java.lang.Integer count) {
            // Turns the flag on even for null, which is how an explicit null differs from a field
            // never set.
            this.presenceBuilder.count = true;
            this.count = com.garlelio.sdk2.api.codec.JsonValues.copy(count);
            return this;
        }

        public Builder setDestinationUrl(java.lang.String destinationUrl) {
            this.presenceBuilder.destinationUrl = true;
            this.destinationUrl = com.garlelio.sdk2.api.codec.JsonValues.copy(destinationUrl);
            return this;
        }

        /**
         * Extra, unknown fields.
         */
        public Builder setExtras(com.fasterxml.jackson.databind.node.ObjectNode extras) {
            this.extras = extras;
            return this;
        }

        /**
         * Names of the unknown fields
         */
        public Builder setUnknownIds(java.util.List<java.lang.String> unknownIds) {
            this.unknownIds = unknownIds;
            return this;
        }

        /**
         * Builds the PostCount.
         */
        public com.garlelio.sdk2.api.generated.thing.PostCount build() {
            // Takes a new Presence on every call, so reusing the builder after build leaves
            // earlier results unchanged.
            return new PostCount(this, new Presence(presenceBuilder));
        }
    }
}
