/*
 * Holds a user message with one optional text field, messageId, stored under the JSON key
 * "message_id", and moves it between JSON, an Android Parcel and a field-level codec. fromJson
 * removes "message_id" and "_unknownIds" from a deep copy of its input and keeps every other key
 * as extra fields. The Builder records whether setMessageId ran, and build turns that into
 * Presence, which toJson and the Serializer read to decide whether to emit the id. A Parcel
 * carries the toJson text, and fromJson rebuilds the instance from it, so both paths share one
 * mapping.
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
 * and hashing cover the id plus the extra JSON.
 */
public class UserMessage implements Parcelable, NodeAction, Authenticated {

    /**
     * Separates an id that was never set from one set to null, since messageId is null in both
     * cases.
     */
    public final UserMessage.Presence presence;

    public final String messageId;

    /**
     * Input keys other than "message_id" and "_unknownIds"; null when the input had none.
     */
    private final ObjectNode extraFields;

    /**
     * Names of extra keys that equality compares one by one and hashing folds in list order.
     */
    private final List<String> unknownIds;

    public static final Parser<UserMessage> factory = UserMessage::fromJson;

    public static final Creator<UserMessage> CREATOR = new Creator<UserMessage>() {
        // Parses the string from writeToParcel and rebuilds through fromJson, so hasMessageId
        // comes back as whether "message_id" was in the text.
        @Override public UserMessage createFromParcel(Parcel parcel) {
            return fromJson(JsonValues.parse(parcel.readString()));
        }
        @Override public UserMessage[] newArray(int i) { return new UserMessage[i]; }
    };

    public static final UserMessage.Serializer serializer = new UserMessage.Serializer();

    public static class Presence {

        public final boolean hasMessageId;

        private Presence(Flags flags) {
            hasMessageId = flags.hasMessageId;
        }
    }

    private static class Flags {

        /**
         * Raised by setMessageId and copied into Presence at build time, so later setter calls
         * leave built instances unchanged.
         */
        private boolean hasMessageId;
    }

    public static class Builder implements ModelBuilder {

        @Override
        public Model toMutable() {
            return build();
        }

        protected String messageId;

        private Flags flags = new Flags();

        private ObjectNode extraFields;

        private List<String> unknownIds;

        /**
         * User message id
         */
        public UserMessage.Builder setMessageId(String messageId) {
            // Raised even for a null argument, so toJson still puts a "message_id" key for
            // setMessageId(null).
            this.flags.hasMessageId = true;
            this.messageId = JsonValues.copy(messageId);
            return this;
        }

        /**
         * toJson merges these keys after the id, so an extra "message_id" key here would replace
         * the id in the output.
         */
        public UserMessage.Builder setExtraFields(ObjectNode node) {
            this.extraFields = node;
            return this;
        }

        public UserMessage.Builder setUnknownIds(List<String> ids) {
            this.unknownIds = ids;
            return this;
        }

        public UserMessage build() {
            return new UserMessage(this, new Presence(this.flags));
        }

    }

    private UserMessage(UserMessage.Builder builder, UserMessage.Presence presence) {
        this.presence = presence;
        this.messageId = JsonValues.copy(builder.messageId);
        this.extraFields = JsonValues.copyNode(builder.extraFields,  new String[0]);
        this.unknownIds = JsonValues.copy(builder.unknownIds);
    }

    /**
     * Create a new instance from JSON
     *
     * @param node JSON container of the data
     * @return An instance with the data populated.
     */
    public static UserMessage fromJson(JsonNode node) {
        if (node == null || node.isNull()) return null;
        // A non-object node fails the cast with ClassCastException; the deep copy keeps the
        // removes below from changing the caller's node.
        ObjectNode json = ((ObjectNode) node).deepCopy();
        UserMessage.Builder builder = new UserMessage.Builder();
        // Populate fields
        JsonNode node_message_id = json.remove("message_id");
        if (node_message_id != null) builder.setMessageId(JsonValues.asString(node_message_id));
        // Unknowns
        builder.setUnknownIds(JsonValues.readList(json.remove("_unknownIds"), JsonValues.STRING_PARSER));
        // Extra fields
        if (json.size() > 0) builder.setExtraFields(json);
        // Example: {"message_id":"m1","x":2} gives messageId "m1" and extras {"x":2};
        // {"message_id":"m1"} alone leaves an empty object, so extras stay null.
        return builder.build();
    }

    @Override
    public ObjectNode toJson() {
        // The id goes in only when hasMessageId is true; extras and the "_unknownIds" entry
        // follow, so fromJson can rebuild the same unknown list.
        ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
        // Add fields
        if (presence.hasMessageId) {
            node.put("message_id", JsonValues.toJsonValue(messageId));
        }
        // Add extra node data
        if (extraFields != null) node.putAll(extraFields);
        // Add unknown ids
        JsonValues.put(node, "_unknownIds", JsonValues.toJsonValue(unknownIds));
        return node;
    }

    @Override
    public String toJsonString() {
        return "UserMessage" + JsonValues.OBJECT_MAPPER.createObjectNode().toString();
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
        // The mode only gets a null default; since hasVolatileFields is the constant false, the
        // early return is never taken and every mode hashes the same.
        if (compare == null) compare = Model.EqualityMode.IDENTITY;
        int specialResult = 0;
        final boolean hasVolatileFields = false;
        if (compare != Model.EqualityMode.IDENTITY && hasVolatileFields) {
            return 0;
        }
        // With unknownIds ["a"], specialResult is the hash of extras "a", or 0 if that key is
        // absent, and it seeds the 31-multiplier chain over messageId and the whole extras object.
        if (unknownIds != null && extraFields != null) {
            for (String id : unknownIds) {
                JsonNode node = extraFields.get(id);
                specialResult = (specialResult * 31) + (node != null ? node.hashCode() : 0);
            }
        }
        int result = specialResult;
        result = 31 * result + (messageId != null ? messageId.hashCode() : 0);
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
        // Needs the exact same class; the mode gets no use beyond its null default.
        if (obj == null || getClass() != obj.getClass()) return false;
        UserMessage instance = (UserMessage) obj;
        // Loose types. The extra fields that are numbers shouldn't have to be the same
        // primitive types to be considered equal.
        if (unknownIds != null || instance.unknownIds != null) {
            // The union of both instances' listed names is checked, so a name listed on only one
            // side still has to match, with an absent key treated as null.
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
        // Presence is not compared, so an id set to null equals an id never set.
        if (messageId != null ? !messageId.equals(instance.messageId) : instance.messageId != null) return false;
        if (!JsonComparator.areEqual(extraFields, instance.extraFields, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
        return true;
    }

    @Override
    public Parser getFactory() {
        return factory;
    }

    @Override
    public ObjectNode getNode() {
        // Returns a deep copy so callers cannot change this instance's extras.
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
        // The Parcel holds just this one string, which CREATOR parses back.
        parcel.writeString(toJson().toString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String typeName() {
        return "UserMessage";
    }

    @Override
    public Model transform(Model transform) {
        return mutableWith(transform);
    }

    public UserMessage mutableWith(Model transform) {
        return null;
    }

    @Override
    public Model mutable() {
        return createMutable();
    }

    public UserMessage createMutable() {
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
    public static class Serializer implements Codec<UserMessage, FieldWriter, FieldReader, ObjectType> {

        @Override
        public void write(FieldWriter struct, UserMessage data) {
            write(struct, data, true);
        }

        /**
         * When present, the instance is written first and then the id with its presence flag, the
         * single field that read consumes.
         */
        public void write(FieldWriter struct, UserMessage data, boolean present) {
            if (!present) {
                // When the data is not present, only the type's field count is written: 2 for this
                // type.
                struct.writeInt(2);
            } else if (data == null) {
                struct.write(data, true);
            } else {
                struct.write(data, true);
                struct.write(data.messageId, data.presence.hasMessageId);
            }
        }

        @Override
        public UserMessage.Builder read(FieldReader struct, ObjectType type) {
            UserMessage.Builder builder = new UserMessage.Builder();
            // A boolean gates the string read; false leaves hasMessageId unset, and the caller
            // must call build on the returned builder.
            if (struct.readBoolean()) builder.setMessageId(struct.readString());
            return builder;
        }
    }
}
