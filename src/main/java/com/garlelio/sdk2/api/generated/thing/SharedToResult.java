/*
 * Immutable result model holding an optional list of friends and an optional item, read from and
 * written to JSON with every unrecognised top-level key kept in extras. fromJson feeds a Builder,
 * whose setters also set presence flags that toJson and copyFrom use to tell an unset field from
 * one set to null. build snapshots those flags into the instance. replaceChild returns a new
 * instance with one matching friend or the item swapped for an updated model, and applyChange
 * routes through it. Parcelling goes through the JSON text, and the nested codec moves the two
 * fields through FieldWriter and FieldReader.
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
import com.garlelio.sdk2.api.model.spec.Schema;
import com.garlelio.sdk2.api.model.spec.objecttype.ObjectType;
import com.garlelio.util.json.JsonComparator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SharedToResult implements Parcelable, NodeAction, Authenticated {

    public final List<Friend> toFriends;

    public final Item item;

    /**
     * Records which of toFriends and item were given to the builder, so toJson omits a field that
     * was never set instead of writing it.
     */
    public final Flags presence;

    /**
     * Holds every top-level key that fromJson did not consume; toJson writes these back, so
     * unknown keys survive a parse and re-serialise round trip.
     */
    private final ObjectNode extras;

    /**
     * Keys of extras that equality and hashing look up and compare one by one, in addition to the
     * whole extras comparison.
     */
    private final List<String> unknownIds;

    public static final Parser<SharedToResult> FACTORY = new Parser<SharedToResult>() { @Override public SharedToResult parse(JsonNode node) { return SharedToResult.fromJson(node); }};

    /**
     * The parcel carries only the JSON text from writeToParcel, so reading back runs the same
     * fromJson path as any other JSON input.
     */
    public static final Creator<SharedToResult> CREATOR = new Creator<SharedToResult>() { public SharedToResult createFromParcel(Parcel source) { return fromJson(JsonValues.parse(source.readString())); } public SharedToResult[] newArray(int size) { return new SharedToResult[size]; } };

    public static final SharedToResultCodec CODEC = new SharedToResultCodec();

    @Override
    public Model applyChange(Model baseNode) {
        // Returns null whenever baseNode matches neither a friend in the list nor the item,
        // because replaceChild does.
        return replaceChild(baseNode);
    }

    /**
     * presence is the Flags snapshot taken in Builder.build, so setters called on the builder
     * afterwards leave this instance's presence unchanged.
     */
    private SharedToResult(Builder builder, Flags presence) {
        this.presence = presence;
        this.toFriends = JsonValues.copy(builder.toFriends);
        this.item = JsonValues.copy(builder.item);
        this.extras = JsonValues.copyNode(builder.extras);
        this.unknownIds = JsonValues.copy(builder.unknownIds);
    }

    public static SharedToResult fromJson(JsonNode from) {
        if (from == null || from.isNull()) return null;
        ObjectNode json = (ObjectNode) from;
        // The cast above throws ClassCastException for a non-object node such as an array; the
        // deep copy lets the removals below leave the caller's node untouched.
        json = json.deepCopy();
        Builder builder = new Builder();

        // Known keys are removed rather than read, so whatever is left in json at the end is
        // exactly the set of unrecognised keys.
        JsonNode toFriendsJson = json.remove("to_friends");
        if (toFriendsJson != null) builder.setToFriends(JsonValues.readList(toFriendsJson,Friend.PARSER));

        JsonNode itemJson = json.remove("item");
        if (itemJson != null) builder.setItem(Item.fromJson(itemJson));

        // _unknownIds is removed before the size check so it is never counted as an extra.
        builder.setUnknownIds(JsonValues.readList(json.remove("_unknownIds"), JsonValues.STRING_PARSER));
        // Example: {"item":{...},"x":1} leaves {"x":1} as extras, while {"item":{...}} leaves the
        // object empty and extras stays null.
        if (json.size() > 0) builder.setExtras(json);
        return builder.build();
    }

    @Override
    public ObjectNode toJson() {
        ObjectNode json = JsonValues.OBJECT_MAPPER.createObjectNode();
        if (presence.item) json.put("item", JsonValues.toJsonValue(item));
        if (presence.toFriends) json.put("to_friends", JsonValues.toJsonValue(toFriends));
        // putAll runs after the known fields, so an extras key with the same name as a field
        // replaces the field's value in the output.
        if (extras != null) json.putAll(extras);
        JsonValues.put(json, "_unknownIds", JsonValues.toJsonValue(unknownIds));
        return json;
    }

    @Override
    public String getCacheKey() {
        // No field values go into the key, so every instance yields the same string: the type name
        // followed by the text of an empty JSON object.
        return getTypeName() + JsonValues.OBJECT_MAPPER.createObjectNode().toString();
    }

    @Override
    public String getTypeName() {
        return "SharedToResult";
    }

    @Override
    public void writeFields(final Visitable.Visitor visitor) {
        if (toFriends != null) visitor.visit(toFriends, false);
        if (item != null) visitor.visit(item, true);
    }

    public SharedToResult replaceChild(Model keep) {
        // contains and indexOf both use equals, so the first friend equal to keep is replaced.
        // Example: with [a, b] and keep equal to b, index 1 gets keep and a new instance is built
        // from this one.
        if (keep instanceof Friend && toFriends != null && toFriends.contains(keep)) {
            List<Friend> list = new ArrayList<>(toFriends);
            list.set(toFriends.indexOf(keep), (Friend) keep);
            return new Builder(this).setToFriends(list).build();
        }
        // Checked only after the friend list, so a model matching both a friend and the item
        // replaces the friend. Null means nothing here matched.
        if (item != null && keep.equals(item)) return new Builder(this).setItem((Item) keep).build();
        return null;
    }

    @Override
    public String toString() {
        return getTypeName() + toJson().toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toJson().toString());
    }

    @Override
    public boolean isTransient() {
        return false;
    }

    public SharedToResult baseline() {
        // No baseline is kept for this type.
        return null;
    }

    @Override
    public Model getBaseline() {
        return baseline();
    }

    @Override
    public int hashCode() {
        return computeHash(Model.EqualityMode.IDENTITY);
    }

    @Override
    public int computeHash(Model.EqualityMode mode) {
        if (mode == null) mode = Model.EqualityMode.IDENTITY;
        // IDENTITY is promoted to STATE here and in equalsWith, so equals and hashCode compare
        // every field.
        if (mode == Model.EqualityMode.IDENTITY) mode = Model.EqualityMode.STATE;
        int result = 0;

        // Each unknown id adds its extras value in list order before the fields are mixed in,
        // keeping the hash in step with the per-key comparison in equalsWith.
        if (unknownIds != null && extras != null) {
            for (String key : unknownIds) {
                JsonNode value = extras.get(key);
                result = 31 * result + (value != null ? value.hashCode() : 0);
            }
        }
        result = 31 * result + (toFriends != null ? Equality.hash(mode, toFriends) : 0);
        result = 31 * result + (Equality.hash(mode, item));
        result = 31 * result + (extras != null ? extras.hashCode() : 0);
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
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SharedToResult that = (SharedToResult) o;

        // Takes the union of both sides' unknown ids, so a key listed on only one side still has
        // to carry equal values on both.
        if (unknownIds != null || that.unknownIds != null) {
            Set<String> differentUnknowns = new HashSet<>();
            if (unknownIds != null) differentUnknowns.addAll(unknownIds);
            if (that.unknownIds != null) differentUnknowns.addAll(that.unknownIds);
            for (String unknown : differentUnknowns) {
                JsonNode extras = this.extras != null ? this.extras.get(unknown) : null;
                JsonNode thatExtras = that.extras != null ? that.extras.get(unknown) : null;
                if (!JsonComparator.areEqual(extras, thatExtras,
                        JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
            }
        }
        if (!Equality.areEqual(mode, toFriends, that.toFriends)) return false;
        if (!Equality.areEqual(mode, item, that.item)) return false;
        if (!JsonComparator.areEqual(extras, that.extras,
                JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
        return true;
    }

    @Override
    public Parser getFactory() {
        return FACTORY;
    }

    @Override
    public ObjectNode getNode() {
        // A deep copy is returned so callers cannot change this instance's extras.
        return extras != null ? extras.deepCopy() : null;
    }

    @Override
    public List<String> getUnknowns() {
        return unknownIds;
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        // Both keys are always put, even when the field is absent or null.
        map.put("to_friends", toFriends);
        map.put("item", item);
        return map;
    }

    @Override
    public AuthType getAuthType() {
        return AuthType.NONE;
    }

    public static class Flags {

        public final boolean toFriends;

        public final boolean item;

        private Flags(FlagsBuilder builder) {
            this.toFriends = builder.toFriends;
            this.item = builder.item;
        }
    }

    /**
     * Mutable counterpart of Flags; setters set a flag to true and nothing sets it back.
     */
    private static class FlagsBuilder {

        private boolean toFriends;

        private boolean item;

    }

    public static class Builder implements ModelBuilder {

        protected List<Friend> toFriends;

        protected Item item;

        private FlagsBuilder flags = new FlagsBuilder();

        private ObjectNode extras;

        private List<String> unknownIds;

        public Builder() {
        }

        public Builder(SharedToResult copyFrom) {
            copyFrom(copyFrom);
        }

        public Builder copyFrom(SharedToResult node) {
            // Only present fields are copied, so an unset field stays unset instead of becoming
            // present with null.
            if (node.presence.toFriends) setToFriends(node.toFriends);
            if (node.presence.item) setItem(node.item);
            setExtras(node.extras);
            setUnknownIds(node.unknownIds);
            return this;
        }

        public Builder setToFriends(List<Friend> toFriends) {
            flags.toFriends = true;
            this.toFriends = JsonValues.copy(toFriends);
            return this;
        }

        public Builder setItem(Item item) {
            flags.item = true;
            this.item = JsonValues.copy(item);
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

        public SharedToResult build() {
            // A fresh Flags is built on every call, so each built instance keeps the flags as they
            // were at that moment.
            return new SharedToResult(this, new Flags(flags));
        }

        @Override
        public Model toNode() {
            return build();
        }

    }

    public static class SharedToResultCodec implements Codec<SharedToResult, FieldWriter, FieldReader, SharedToResultCodec.Spec> {

        public static class Spec extends ObjectType {

            public final Schema schema;

            public Spec(Schema schema) {
                super(schema);
                this.schema = schema;
            }

        }

        @Override
        public void write(FieldWriter writer, SharedToResult data) {
            write(writer, data, true);
        }

        public void write(FieldWriter writer, SharedToResult data, boolean present) {
            if (!present) {
                // With present false, only marker 3 is written and no field follows.
                writer.writeInt(3);
                return;
            }

            // For non-null data the object itself is written first, then item and toFriends, each
            // paired with its presence flag.
            if (data != null) {
                writer.write(data,true);
                writer.write(data.item, data.presence.item);
                writer.write(data.toFriends,data.presence.toFriends);
            } else {
                    writer.write(data,true);
            }
        }

        @Override
        public Builder read(FieldReader reader, Spec schema) {
            Builder builder = new Builder();
            // Each readFlag check consumes the next field slot in the order write() produced it.
            if (reader.readFlag())
                reader.readValue((value) -> builder.setItem((Item) value));
            if (reader.readFlag())
                reader.readValue(schema.schema, null, (value) -> builder.setToFriends((List<Friend>) value));
            return builder;
        }

    }

}
