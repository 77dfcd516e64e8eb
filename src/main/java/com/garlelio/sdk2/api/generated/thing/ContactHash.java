/*
 * Holds a hash string and a type string as two optional fields and moves them between JSON,
 * Android parcels and a field-level codec. fromJson takes the "hash" and "type" keys out of a deep
 * copy of the input, sets them on a Builder that marks each as set, and keeps the rest as extras.
 * toJson writes back only the fields flagged in Presence and then merges the extras. Parcels carry
 * the JSON text, which fromJson parses back. Equality covers both fields, the extras, and extras
 * keys named in unknownIds, while the hash covers only the two fields.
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

/**
 * The constructor is private, so instances come from Builder.build or from fromJson.
 */
public class ContactHash implements Parcelable, NodeAction, Authenticated {
    /**
     * Because this refers to fromJson, a null or JSON-null node parses to null.
     */
    public static final Parser<ContactHash> PARSER = ContactHash::fromJson;
    /**
     * Reads back the one JSON string that writeToParcel writes, in the same single-read order.
     */
    public static final Creator<ContactHash> CREATOR = new Creator<ContactHash>() {
        @Override
        public ContactHash createFromParcel(Parcel source) {
            return create(source);
        }

        @Override
        public ContactHash[] newArray(int size) {
            return createArray(size);
        }

        public ContactHash create(Parcel source) {
            return ContactHash.fromJson(JsonValues.parse(source.readString()));
        }

        public ContactHash[] createArray(int size) {
            return new ContactHash[size];
        }
    };
    public static final ContactHash.Serializer SERIALIZER = new ContactHash.Serializer();
    /**
     * Keys that fromJson did not consume, or null when none were left.
     */
    private final ObjectNode extras;
    /**
     * Names of extras keys that equalsFor compares one by one, with missing keys counted as null.
     */
    private final List<String> unknownIds;
    public final String hash;
    public final String type;
    /**
     * Separates a field set to null from one never set, for toJson and the serializer.
     */
    public final Presence presence;

    private ContactHash(ContactHash.Builder builder, Presence presence) {
        this.presence = presence;
        this.hash = JsonValues.copy(builder.hash);
        this.type = JsonValues.copy(builder.type);
        this.extras = JsonValues.copyNode(builder.extras, new String[0]);
        this.unknownIds = JsonValues.copy(builder.unknownIds);
    }

    public static ContactHash fromJson(JsonNode node) {
        if (node != null && !node.isNull()) {
            // The cast requires an object node. The deep copy keeps the removals below from
            // changing the caller's node.
            ObjectNode extras = ((ObjectNode) node).deepCopy();
            ContactHash.Builder builder = new ContactHash.Builder();
            JsonNode _field;
            // A "hash" key with a JSON null value still marks the field as set, because remove
            // returns a non-null node.
            if ((_field = extras.remove("hash")) != null) {
                builder.setHash(JsonValues.asString(_field));
            }

            if ((_field = extras.remove("type")) != null) {
                builder.setType(JsonValues.asString(_field));
            }

            // This runs even when "_unknownIds" is absent, and then passes null to readList.
            builder.setUnknownIds(JsonValues.readList(extras.remove("_unknownIds"), JsonValues.STRING_PARSER));
            // Whatever is left over is kept as-is.
            if (extras.size() > 0) {
                // When no keys are left, extras stays null instead of empty, which the null checks
                // elsewhere rely on.
                builder.setExtras(extras);
            }

            return builder.build();
        } else {
            return null;
        }
    }

    @Override
    public ObjectNode toJson() {
        ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
        // For example, a model built with only setHash("ab") writes just the "hash" key, followed
        // by any extras.
        if (this.presence.hasHash) {
            node.put("hash", JsonValues.toJsonValue(this.hash));
        }

        if (this.presence.hasType) {
            node.put("type", JsonValues.toJsonValue(this.type));
        }

        // Extras are merged after the two fields, so leftover keys come after them in the output.
        if (this.extras != null) {
            node.putAll(this.extras);
        }

        JsonValues.put(node, "_unknownIds", JsonValues.toJsonValue(this.unknownIds));
        return node;
    }

    @Override
    public String idKey() {
        return "ContactHash" + JsonValues.OBJECT_MAPPER.createObjectNode().toString();
    }

    @Override
    public String toString() {
        // Produces "ContactHash" directly followed by the JSON text.
        return this.typeName() + this.toJson().toString();
    }

    @Override
    public int hashCode() {
        // Uses the same IDENTITY mode as equals.
        return this.hashFor(Model.EqualityMode.IDENTITY);
    }

    @Override
    public int hashFor(Model.EqualityMode mode) {
        if (mode == null) {
            mode = Model.EqualityMode.IDENTITY;
        }

        // The mode does not change the result for this type.
        if (mode == Model.EqualityMode.IDENTITY) {
            Model.EqualityMode stateMode = Model.EqualityMode.STATE;
        }

        // Extras and unknown ids are compared with numerical equivalence in equals, so they are
        // left out of the hash.
        int _result = 0;
        // For hash "ab" and type null: "ab".hashCode() is 97*31+98 = 3105, so the result is 3105,
        // then 31*3105+0 = 96255.
        _result = 31 * _result + (this.hash != null ? this.hash.hashCode() : 0);
        _result = 31 * _result + (this.type != null ? this.type.hashCode() : 0);
        return _result;
    }

    @Override
    public boolean equals(Object o) {
        return this.equalsFor(Model.EqualityMode.IDENTITY, o);
    }

    @Override
    public boolean equalsFor(Model.EqualityMode mode, Object o) {
        if (mode == null) {
            mode = Model.EqualityMode.IDENTITY;
        }

        // The mode does not change the result for this type.
        if (mode == Model.EqualityMode.IDENTITY) {
            Model.EqualityMode stateMode = Model.EqualityMode.STATE;
        }

        if (this == o) {
            return true;
        } else if (o == null) {
            return false;
        } else if (this.getClass() != o.getClass()) {
            // Requires the exact same class, so a subclass instance never equals a ContactHash.
            return false;
        } else {
            ContactHash that = (ContactHash)o;
            // Uses the union of both lists, so an id on only one side is still looked up on both
            // sides and compared.
            if (this.unknownIds != null || that.unknownIds != null) {
                Set<String> unknownIds = new HashSet<>();
                if (this.unknownIds != null) {
                    unknownIds.addAll(this.unknownIds);
                }

                if (that.unknownIds != null) {
                    unknownIds.addAll(that.unknownIds);
                }

                for (String unknownId : unknownIds) {
                    JsonNode thisUnknown = this.extras != null ? this.extras.get(unknownId) : null;
                    JsonNode thatUnknown = that.extras != null ? that.extras.get(unknownId) : null;
                    if (!JsonComparator.areEqual(thisUnknown, thatUnknown, JsonComparator.ComparisonMode.ANY_NUMERICAL)) {
                        return false;
                    }
                }
            }

            // Each field matches only when both are null or when the strings are equal.
            if (this.hash != null) {
                if (!this.hash.equals(that.hash)) {
                    return false;
                }
            } else if (that.hash != null) {
                return false;
            }

            if (this.type != null) {
                if (!this.type.equals(that.type)) {
                    return false;
                }
            } else if (that.type != null) {
                return false;
            }

            // The whole extras are compared last, so keys listed in unknownIds are compared here
            // again.
            return JsonComparator.areEqual(this.extras, that.extras, JsonComparator.ComparisonMode.ANY_NUMERICAL);
        }
    }

    @Override
    public Parser getParser() {
        return PARSER;
    }

    @Override
    public ObjectNode getNode() {
        // Returns a deep copy so callers cannot change the stored extras; returns null when there
        // are none.
        return this.extras != null ? (ObjectNode)this.extras.deepCopy() : null;
    }

    @Override
    public List<String> getUnknowns() {
        // Returns the stored list reference itself, with no copy.
        return this.unknownIds;
    }

    @Override
    public Map<String, Object> toMap() {
        return new HashMap<>();
    }

    @Override
    public Authenticated.AuthType getAuthType() {
        return Authenticated.AuthType.NONE;
    }

    @Override
    public String typeName() {
        return "ContactHash";
    }

    @Override
    public boolean hasIdentity() {
        return false;
    }

    public ContactHash resolve(Model ifUnchanged) {
        return null;
    }

    @Override
    public Model resolveModel(Model ifUnchanged) {
        return this.resolve(ifUnchanged);
    }

    public ContactHash defaultValue() {
        return null;
    }

    @Override
    public Model defaultModel() {
        return this.defaultValue();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole model travels as one JSON string, which CREATOR parses with fromJson.
        dest.writeString(this.toJson().toString());
    }

    @Override
    public void accept(Visitable.Visitor visitor) {
    }

    /**
     * A mutable builder with chaining setters. setHash and setType raise flags that build turns
     * into a Presence.
     */
    public static class Builder implements ModelBuilder {
        protected String hash;
        protected String type;
        private ObjectNode extras;
        private List<String> unknownIds;
        /**
         * Each Builder has its own flags, and build copies the booleans out of them.
         */
        private BuilderFlags flags = new BuilderFlags();

        public Builder() {
        }

        public ContactHash.Builder setHash(String hash) {
            this.flags.hashSet = true;
            this.hash = JsonValues.copy(hash);
            return this;
        }

        public ContactHash.Builder setType(String type) {
            this.flags.typeSet = true;
            this.type = JsonValues.copy(type);
            return this;
        }

        /**
         * setExtras and setUnknownIds raise no flag; null itself means absent.
         */
        public ContactHash.Builder setExtras(ObjectNode extras) {
            this.extras = extras;
            return this;
        }

        /**
         * The builder can be reused, and each call makes a new ContactHash.
         */
        public ContactHash build() {
            return new ContactHash(this, new ContactHash.Presence(this.flags));
        }

        public ContactHash.Builder setUnknownIds(List<String> unknownIds) {
            this.unknownIds = unknownIds;
            return this;
        }

        @Override
        public Model buildModel() {
            return this.build();
        }
    }

    private static class BuilderFlags {
        private boolean hashSet;
        private boolean typeSet;

        private BuilderFlags() {
        }
    }

    public static class Serializer implements Codec<ContactHash, FieldWriter, FieldReader, ObjectType> {
        public Serializer() {
        }

        public void write(FieldWriter writer, ContactHash model, boolean present) {
            if (!present) {
                // Three slots here: the begin marker plus one for each of the two fields, the same
                // layout as Color's serializer.
                writer.skip(3);
            } else if (model == null) {
                // With a null model only the tag is written, with no field slots after it.
                writer.writeTag(model, true);
            } else {
                writer.writeTag(model, true);
                // The order here, hash then type, must match the order read consumes.
                writer.write(model.hash, model.presence.hasHash);
                writer.write(model.type, model.presence.hasType);
            }
        }

        @Override
        public ContactHash.Builder read(FieldReader reader, ObjectType type) {
            ContactHash.Builder builder = new ContactHash.Builder();
            if (reader.readFlag()) {
                builder.setHash(reader.readString());
            }

            if (reader.readFlag()) {
                builder.setType(reader.readString());
            }

            return builder;
        }

        @Override
        public void write(FieldWriter writer, ContactHash model) {
            // The two-argument form always treats the model as present.
            this.write(writer, model, true);
        }
    }

    /** Which fields were explicitly set on the builder. */
    public static class Presence {
        public final boolean hasHash;
        public final boolean hasType;

        /**
         * Copies the flag values once, so later builder changes do not reach this Presence.
         */
        private Presence(BuilderFlags flags) {
            this.hasHash = flags.hashSet;
            this.hasType = flags.typeSet;
        }
    }
}
