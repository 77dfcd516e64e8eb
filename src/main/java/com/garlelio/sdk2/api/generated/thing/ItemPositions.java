/*
 * Holds up to three Position values, keyed "1", "2" and "3" in JSON, plus any leftover JSON fields
 * (extras) and a list of unknown ids. Builder setters record which positions were set in a
 * PresenceBuilder, and build() freezes that into a Presence. toJson and Serializer consult
 * Presence, so an unset position is left out rather than written as null. fromJson strips the
 * known keys from a deep copy and keeps the rest as extras, so unmatched fields survive a JSON
 * round trip. Parcel support reuses the same JSON string form.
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
import com.garlelio.sdk2.api.model.spec.Codec;
import com.garlelio.sdk2.api.model.spec.objecttype.ObjectType;
import com.garlelio.util.json.JsonComparator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
public class ItemPositions implements Parcelable, NodeAction, Authenticated {

    /**
     * JSON fields that fromJson did not match to a known key; it stays null when nothing is left
     * over.
     */
    private final ObjectNode extras;

    /**
     * Names read from "_unknownIds"; equalsWith looks each one up in both objects' extras.
     */
    private final List<String> unknownIds;

    public final Position first;

    public final Position second;

    public final Position third;


    /**
     * Indicates the presence of each field of the model when serialized.
     */
    public static class Presence {
        /**
         * Copies the flag values rather than keeping the builder, so later setter calls on the
         * same builder do not change a model that was already built.
         */
        private Presence(PresenceBuilder builder) {
            hasFirst = builder.hasFirst;
            hasSecond = builder.hasSecond;
            hasThird = builder.hasThird;
        }

        public final boolean hasFirst;
        public final boolean hasSecond;
        public final boolean hasThird;
    }

    /**
     * Records whether each position was set, independent of its value: setFirst(null) still marks
     * the first position present.
     */
    private final Presence presence;

    private ItemPositions(Builder builder, Presence presence) {
        this.presence = presence;
        this.first = JsonValues.copy(builder.first);
        this.second = JsonValues.copy(builder.second);
        this.third = JsonValues.copy(builder.third);
        this.extras = JsonValues.copyNode(builder.extras, new String[0]);
        this.unknownIds = JsonValues.copy(builder.unknownIds);
    }


    /**
     * Returns null for a Java null or a JSON null. Any other non-object node fails the ObjectNode
     * cast. The input is deep-copied so the key removals below leave the caller's node untouched.
     */
    public static ItemPositions fromJson(JsonNode json) {
        if (json == null || json.isNull()) return null;
        ObjectNode node = ((ObjectNode) json).deepCopy();
        Builder b = new Builder();
        JsonNode jsonField;
        // remove returns null only when the key is absent, so a missing key leaves the flag unset.
        // A key whose value is JSON null still reaches setFirst and counts as present.
        if (null != (jsonField = node.remove("1"))) {
            b.setFirst(Position.fromJson(jsonField));
        }
        if (null != (jsonField = node.remove("2"))) {
            b.setSecond(Position.fromJson(jsonField));
        }
        if (null != (jsonField = node.remove("3"))) {
            b.setThird(Position.fromJson(jsonField));
        }
        // "_unknownIds" is removed before the size check, so it never ends up in extras. For
        // {"1":{},"x":5}, first is set and extras becomes {"x":5}.
        b.setUnknownIds(JsonValues.readList(node.remove("_unknownIds"), JsonValues.STRING_PARSER));
        if (node.size() > 0) {
            b.setExtras(node);
        }
        return b.build();
    }

    @Override
    public ObjectNode toJson() {
        // Positions are added first and extras after, so if extras holds a key "1", "2" or "3",
        // putAll replaces the position written here.
        ObjectNode json = JsonValues.OBJECT_MAPPER.createObjectNode();
        if (presence.hasFirst) {
            json.put("1", JsonValues.toJsonValue(first));
        }
        if (presence.hasSecond) {
            json.put("2", JsonValues.toJsonValue(second));
        }
        if (presence.hasThird) {
            json.put("3", JsonValues.toJsonValue(third));
        }
        if (extras != null) {
            json.putAll(extras);
        }
        JsonValues.put(json, "_unknownIds", JsonValues.toJsonValue(unknownIds));
        return json;
    }

    @Override
    public String toDebugString() {
        return "ItemPositions" + JsonValues.OBJECT_MAPPER.createObjectNode().toString();
    }

    @Override
    public String getTypeName() {
        return "ItemPositions";
    }

    @Override
    public String toString() {
        return getTypeName() + toJson().toString();
    }

    @Override
    public void accept(Visitable.Visitor visitor) {

    }

    @Override
    public Model asStruct() {
        return copyStruct();
    }

    public ItemPositions copyStruct() {
        return null;
    }

    @Override
    public Model mergeFrom(Model from) {
        return mergeInto(from);
    }

    public ItemPositions mergeInto(Model into) {
        return null;
    }

    @Override
    public boolean isDirty() {
        return false;
    }

    @Override
    public int hashCode() {
        return hashCodeWith(Model.EqualityMode.IDENTITY);
    }

    @Override
    public int hashCodeWith(Model.EqualityMode mode) {
        // A null mode falls back to IDENTITY, which is then treated as STATE, so hashCode and
        // equals both compare positions by state.
        if (mode == null) mode = Model.EqualityMode.IDENTITY;
        if (mode == Model.EqualityMode.IDENTITY) mode = Model.EqualityMode.STATE;

        int result = 0;
        // Extras and unknown ids are compared with numerical equivalence in equals, so they are
        // left out of the hash.
        result = result * 31 + Equality.hash(mode, first);
        // With position hashes 1, 2 and 3 the result is (0*31+1)*31 = 31, plus 2 = 33, then
        // 33*31+3 = 1026.
        result = result * 31 + Equality.hash(mode, second);
        result = result * 31 + Equality.hash(mode, third);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return equalsWith(Model.EqualityMode.IDENTITY, o);
    }

    @Override
    public boolean equalsWith(Model.EqualityMode mode, Object o) {
        if (mode == null) mode = Model.EqualityMode.IDENTITY;
        if (mode == Model.EqualityMode.IDENTITY) mode = Model.EqualityMode.STATE;
        // The mode is normalized the same way as in hashCodeWith, so equal objects get equal
        // hashes.
        if (this == o) return true;
        // Exact class match, so an instance of a subclass is never equal to an ItemPositions.
        if (o == null || getClass() != o.getClass()) return false;

        ItemPositions that = (ItemPositions) o;

        // Takes the union of both id lists and compares each name's value in the two extras. When
        // one side lacks the name, its value is compared as null. Presence flags are not part of
        // equality.
        if (unknownIds != null || that.unknownIds != null) {
            Set<String> fields = new HashSet<>();
            if (unknownIds != null) fields.addAll(unknownIds);
            if (that.unknownIds != null) fields.addAll(that.unknownIds);
            for (String fieldName : fields) {
                JsonNode node = extras != null ? extras.get(fieldName) : null;
                JsonNode thatNode = that.extras != null ? that.extras.get(fieldName) : null;
                if (!JsonComparator.areEqual(node, thatNode, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
            }
        }
        if (!Equality.areEqual(mode, first, that.first)) return false;
        if (!Equality.areEqual(mode, second, that.second)) return false;
        if (!Equality.areEqual(mode, third, that.third)) return false;
        if (!JsonComparator.areEqual(extras, that.extras, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;

        return true;
    }


    @Override
    public Parser getFactory() {
        return factory;
    }

    @Override
    public ObjectNode getNode() {
        // Hands out a deep copy of extras, or null when there are none.
        return extras != null ? extras.deepCopy() : null;
    }

    @Override
    public List<String> getUnknowns() {
        return unknownIds;
    }

    @Override
    public Map<String, Object> toMap() {
        // Always puts all three keys, with null values for unset positions. Presence, extras and
        // unknown ids are not included.
        Map<String, Object> result = new HashMap<>();
        result.put("1", first);
        result.put("2", second);
        result.put("3", third);
        return result;
    }

    @Override
    public Authenticated.AuthType getAuthType() {
        return Authenticated.AuthType.NONE;
    }

    public static final Parser<ItemPositions> factory = ItemPositions::fromJson;

    public static final Creator<ItemPositions> CREATOR = new Creator<ItemPositions>() {
        @Override
        public ItemPositions createFromParcel(Parcel source) {
            // Reads the JSON string written by writeToParcel, so a Parcel round trip behaves
            // exactly like toJson followed by fromJson.
            return ItemPositions.fromJson(JsonValues.parse(source.readString()));
        }

        @Override
        public ItemPositions[] newArray(int size) {
            return new ItemPositions[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toJson().toString());
    }

    public static final Serializer serializer = new Serializer();

    /**
     * Writes and reads ItemPositions field by field.
     */
    public static class Serializer implements Codec<ItemPositions, FieldWriter, FieldReader, ObjectType> {

        /**
         * Writes the item as present.
         */
        @Override
        public void write(FieldWriter writer, ItemPositions item) {
            // The single-argument form always treats the item as present.
            write(writer, item, true);
        }

        /**
         * Writes the item, or only empty fields when it is not present.
         */
        public void write(FieldWriter writer, ItemPositions item, boolean present) {

            // Every branch makes one header call followed by three Position encodes, in first,
            // second, third order. When the item is absent or null, each slot is encoded as null
            // and not present.
            if (!present) {
                writer.skip(1);
                Position.SERIALIZER.encode(writer, null, false);
                Position.SERIALIZER.encode(writer, null, false);
                Position.SERIALIZER.encode(writer, null, false);
            } else if (item == null) {
                writer.write(item, true);
                Position.SERIALIZER.encode(writer, null, false);
                Position.SERIALIZER.encode(writer, null, false);
                Position.SERIALIZER.encode(writer, null, false);
            } else {
                writer.write(item, true);
                Position.SERIALIZER.encode(writer, item.first, item.presence.hasFirst);
                Position.SERIALIZER.encode(writer, item.second, item.presence.hasSecond);
                Position.SERIALIZER.encode(writer, item.third, item.presence.hasThird);
            }
        }

        /**
         * Reads a builder from the reader, with no previous values.
         */
        @Override
        public Builder read(FieldReader reader, ObjectType type) {
            // Each position is read only when its flag is set, in the same first, second, third
            // order used by write. Values go through the builder setters, so every position that
            // is read is marked present.
            Builder builder = new Builder();
            if (reader.readFlag(7)) {
                reader.readValue(Position.SERIALIZER, null, builder::setFirst);
            }
            if (reader.readFlag(7)) {
                reader.readValue(Position.SERIALIZER, null, builder::setSecond);
            }
            if (reader.readFlag(7)) {
                reader.readValue(Position.SERIALIZER, null, builder::setThird);
            }
            return builder;
        }
    }

    public static class Builder implements ModelBuilder {
        /**
         * One PresenceBuilder per Builder. build() snapshots it, so a reused builder keeps the
         * flags accumulated from every earlier setter call.
         */
        private PresenceBuilder flags = new PresenceBuilder();

        protected Position first;
        protected Position second;
        protected Position third;

        private ObjectNode extras;

        private List<String> unknownIds;


        /**
         * The flag is set before the value is stored, so even a null argument marks the field
         * present.
         */
        public Builder setFirst(Position first) {
            flags.hasFirst = true;
            this.first = JsonValues.copy(first);
            return this;
        }

        public Builder setSecond(Position second) {
            flags.hasSecond = true;
            this.second = JsonValues.copy(second);
            return this;
        }

        public Builder setThird(Position third) {
            flags.hasThird = true;
            this.third = JsonValues.copy(third);
            return this;
        }


        /**
         * The node is stored as given; the model's constructor runs it through JsonValues.copyNode
         * when building.
         */
        public Builder setExtras(ObjectNode extras) {
            this.extras = extras;
            return this;
        }

        public Builder setUnknownIds(List<String> unknownIds) {
            this.unknownIds = unknownIds;
            return this;
        }

        public ItemPositions build() {
            return new ItemPositions(this, new Presence(flags));
        }

        @Override
        public Model buildModel() {
            return build();
        }
    }

    /**
     * Mutable flags filled in by the Builder setters and read only by the Presence constructor.
     */
    private static class PresenceBuilder {
        private boolean hasFirst;
        private boolean hasSecond;
        private boolean hasThird;
    }

}
