/*
 * Holds a share record with two optional text fields, email and from, and moves it between JSON,
 * an Android Parcel and a field-level codec. fromJson takes the known keys off a deep copy of its
 * input, passes them to a Builder, and keeps every leftover key as extra fields, while the
 * "_unknownIds" list names the extras that equality and hashing check one key at a time. Builder
 * setters raise a flag for each field, and build freezes those flags into Presence, which toJson
 * and the Serializer read to decide whether to emit a field. A Parcel carries the toJson text, and
 * fromJson rebuilds the instance from it, so both paths share the same mapping.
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
 * The constructor is private, so instances come only from Builder.build or fromJson, and equality
 * and hashing combine the named fields with the extra JSON.
 */
public class UnconfirmedShare implements Parcelable, NodeAction, Authenticated {

    /**
     * Separates a field that was never set from one set to null, since the value itself is null in
     * both cases.
     */
    public final UnconfirmedShare.Presence presence;

    public final String email;

    public final String from;

    /**
     * Input keys other than email, from and "_unknownIds"; null when the input had none.
     */
    private final ObjectNode extraFields;

    /**
     * Names of extra keys that equality compares one by one and hashing folds in list order.
     */
    private final List<String> unknownIds;

    public static final Parser<UnconfirmedShare> factory = UnconfirmedShare::fromJson;

    public static final Creator<UnconfirmedShare> CREATOR = new Creator<UnconfirmedShare>() {
        // Reads back the single string from writeToParcel, parses it and rebuilds through
        // fromJson, so the presence flags come back from which keys are present.
        @Override public UnconfirmedShare createFromParcel(Parcel parcel) {
            return fromJson(JsonValues.parse(parcel.readString()));
        }
        @Override public UnconfirmedShare[] newArray(int i) { return new UnconfirmedShare[i]; }
    };

    public static final UnconfirmedShare.Serializer serializer = new UnconfirmedShare.Serializer();

    /**
     * A flag is true exactly when its Builder setter ran, even with a null argument.
     */
    public static class Presence {

        public final boolean hasEmail;

        public final boolean hasFrom;

        private Presence(Flags flags) {
            hasEmail = flags.hasEmail;
            hasFrom = flags.hasFrom;
        }
    }

    private static class Flags {

        private boolean hasEmail;

        private boolean hasFrom;
    }

    public static class Builder implements ModelBuilder {

        @Override
        public Model toMutable() {
            return build();
        }

        protected String email;

        protected String from;

        /**
         * Records setter calls; build copies the booleans into a new Presence, so calling a setter
         * later does not change an instance already built.
         */
        private Flags flags = new Flags();

        private ObjectNode extraFields;

        private List<String> unknownIds;

        public UnconfirmedShare.Builder setEmail(String email) {
            // The flag is raised whatever the argument, so setEmail(null) still marks the field
            // present and toJson puts an "email" key.
            this.flags.hasEmail = true;
            this.email = JsonValues.copy(email);
            return this;
        }

        public UnconfirmedShare.Builder setFrom(String from) {
            this.flags.hasFrom = true;
            this.from = JsonValues.copy(from);
            return this;
        }

        /**
         * toJson merges these keys after the named fields, so an extra key "email" here would
         * replace the named value in the output.
         */
        public UnconfirmedShare.Builder setExtraFields(ObjectNode node) {
            this.extraFields = node;
            return this;
        }

        public UnconfirmedShare.Builder setUnknownIds(List<String> ids) {
            this.unknownIds = ids;
            return this;
        }

        public UnconfirmedShare build() {
            return new UnconfirmedShare(this, new Presence(this.flags));
        }

    }

    private UnconfirmedShare(UnconfirmedShare.Builder builder, UnconfirmedShare.Presence presence) {
        this.presence = presence;
        this.email = JsonValues.copy(builder.email);
        this.from = JsonValues.copy(builder.from);
        this.extraFields = JsonValues.copyNode(builder.extraFields,  new String[0]);
        this.unknownIds = JsonValues.copy(builder.unknownIds);
    }

    /**
     * Create a new instance from JSON
     *
     * @param node JSON container of the data
     * @return An instance with the data populated.
     */
    public static UnconfirmedShare fromJson(JsonNode node) {
        if (node == null || node.isNull()) return null;
        // A node that is not a JSON object, such as an array, fails the cast with
        // ClassCastException; the deep copy lets the removes below strip keys without changing the
        // caller's node.
        ObjectNode json = ((ObjectNode) node).deepCopy();
        UnconfirmedShare.Builder builder = new UnconfirmedShare.Builder();
        // Populate fields
        JsonNode node_email = json.remove("email");
        if (node_email != null) builder.setEmail(JsonValues.asString(node_email));
        JsonNode node_from = json.remove("from");
        if (node_from != null) builder.setFrom(JsonValues.asString(node_from));
        // Unknowns
        builder.setUnknownIds(JsonValues.readList(json.remove("_unknownIds"), JsonValues.STRING_PARSER));
        // Extra fields
        if (json.size() > 0) builder.setExtraFields(json);
        // Example: {"email":"a","x":1} gives email "a", from unset and extras {"x":1}; with only
        // "email" the object is empty after the removes, so extras stay null.
        return builder.build();
    }

    @Override
    public ObjectNode toJson() {
        // A named field is put only when its presence flag is true; the extras and the
        // "_unknownIds" entry follow, which lets fromJson recover the unknown list.
        ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
        // Add fields
        if (presence.hasEmail) {
            node.put("email", JsonValues.toJsonValue(email));
        }
        if (presence.hasFrom) {
            node.put("from", JsonValues.toJsonValue(from));
        }
        // Add extra node data
        if (extraFields != null) node.putAll(extraFields);
        // Add unknown ids
        JsonValues.put(node, "_unknownIds", JsonValues.toJsonValue(unknownIds));
        return node;
    }

    @Override
    public String toJsonString() {
        return "UnconfirmedShare" + JsonValues.OBJECT_MAPPER.createObjectNode().toString();
    }

    @Override
    public String toString() {
        return typeName() + toJson().toString();
    }

    @Override
    public int hashCode() {
        return computeHash(Model.EqualityMode.IDENTITY);
    }

    @Override
    @SuppressWarnings("PointlessBooleanExpression")
    public int computeHash(Model.EqualityMode compare) {
        // The mode only gets a null default here; hasVolatileFields is the constant false, so the
        // early return is never taken and every mode gives the same hash.
        if (compare == null) compare = Model.EqualityMode.IDENTITY;
        int specialResult = 0;
        final boolean hasVolatileFields = false;
        if (compare != Model.EqualityMode.IDENTITY && hasVolatileFields) {
            return 0;
        }
        // With unknownIds ["a","b"], specialResult is 31*hash(a)+hash(b), and a key absent from
        // the extras counts as 0; this seeds the usual 31-multiplier chain over email, from and
        // the whole extras object.
        if (unknownIds != null && extraFields != null) {
            for (String id : unknownIds) {
                JsonNode node = extraFields.get(id);
                specialResult = (specialResult * 31) + (node != null ? node.hashCode() : 0);
            }
        }
        int result = specialResult;
        result = 31 * result + (email != null ? email.hashCode() : 0);
        result = 31 * result + (from != null ? from.hashCode() : 0);
        result = 31 * result + (extraFields != null ? extraFields.hashCode() : 0);
        return result;
    }

    @Override 
    public boolean equals(Object obj) {
        return isEqual(Model.EqualityMode.IDENTITY, obj);
    }

    @Override
    public boolean isEqual(Model.EqualityMode compare, Object obj) {
        if (compare == null) compare = Model.EqualityMode.IDENTITY;
        if (this == obj) return true;
        // Needs the exact same class, so a subclass instance never equals this one; the mode gets
        // no use besides its null default.
        if (obj == null || getClass() != obj.getClass()) return false;
        UnconfirmedShare instance = (UnconfirmedShare) obj;
        // Loose types. The extra fields that are numbers shouldn't have to be the same
        // primitive types to be considered equal.
        if (unknownIds != null || instance.unknownIds != null) {
            // Union of the names listed on both sides, so a name listed by only one instance must
            // still match; a key absent on one side is compared as null against the other's node.
            Set<String> unknownFieldNames = new HashSet<>();
            if (unknownIds != null) unknownFieldNames.addAll(unknownIds);
            if (instance.unknownIds != null) unknownFieldNames.addAll(instance.unknownIds);
            for (String unknoFieldName : unknownFieldNames) {
                JsonNode ours = extraFields != null ? extraFields.get(unknoFieldName) : null;
                JsonNode theirs = instance.extraFields != null ? instance.extraFields.get(unknoFieldName) : null;
                if (!JsonComparator.areEqual(ours, theirs, JsonComparator.ComparisonMode.ANY_NUMERICAL)){
                    return false;
                }
            }
        }
        // Presence flags are not compared, so an instance whose email was set to null equals one
        // whose email was never set.
        if (email != null ? !email.equals(instance.email) : instance.email != null) return false;
        if (from != null ? !from.equals(instance.from) : instance.from != null) return false;
        if (!JsonComparator.areEqual(extraFields, instance.extraFields, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
        return true;
    }

    @Override
    public Parser getFactory() {
        return factory;
    }

    @Override
    public ObjectNode getNode() {
        // Returns a deep copy, so callers cannot change this instance's extras.
        return extraFields != null ? extraFields.deepCopy() : null;
    }

    @Override
    public List<String> getUnknowns() {
        return unknownIds;
    }

    @Override
    public Map<String, Object> getProperties() {
        return new HashMap<>();
    }

    @Override
    public Authenticated.AuthType getAuthType() {
        return Authenticated.AuthType.NONE;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes the whole toJson text as one string, which CREATOR reads back.
        parcel.writeString(toJson().toString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String typeName() {
        return "UnconfirmedShare";
    }

    @Override
    public Model transform(Model transform) {
        return mutableWith(transform);
    }

    public UnconfirmedShare mutableWith(Model transform) {
        return null;
    }

    @Override
    public Model mutable() {
        return createMutable();
    }

    public UnconfirmedShare createMutable() {
        return null;
    }

    @Override
    public boolean hasChanges() {
        return false;
    }

    @Override
    public void visitFields(Visitable.Visitor visitor) {}

    /**
     * Serialization Functions
     */
    public static class Serializer implements Codec<UnconfirmedShare, FieldWriter, FieldReader, ObjectType> {

        @Override
        public void write(FieldWriter struct, UnconfirmedShare data) {
            write(struct, data, true);
        }

        /**
         * When present, the instance is written first, then email and then from, each with its
         * presence flag, in the order read consumes them.
         */
        public void write(FieldWriter struct, UnconfirmedShare data, boolean present) {
            if (!present) {
                // When the data is not present, only the type's field count is written: 3 for this
                // type.
                struct.writeInt(3);
            } else if (data == null) {
                struct.write(data, true);
            } else {
                struct.write(data, true);
                struct.write(data.email, data.presence.hasEmail);
                struct.write(data.from, data.presence.hasFrom);
            }
        }

        @Override
        public UnconfirmedShare.Builder read(FieldReader struct, ObjectType type) {
            UnconfirmedShare.Builder builder = new UnconfirmedShare.Builder();
            // Each field is a boolean that gates a string read, email before from, as in write; a
            // false boolean leaves that flag unset, and the caller must call build on the returned
            // builder.
            if (struct.readBoolean()) builder.setEmail(struct.readString());
            if (struct.readBoolean()) builder.setFrom(struct.readString());
            return builder;
        }
    }
}
