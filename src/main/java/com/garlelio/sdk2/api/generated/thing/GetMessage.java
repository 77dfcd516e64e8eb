/*
 * Immutable model of a getMessage action that travels as JSON, as an Android parcel and through a
 * positional field codec. GetMessageBuilder collects values, and its PresentFields flags record
 * which setters ran, so toJson, copyFrom and the mapper's write emit only fields that were set,
 * even when set to null. fromJson removes each known key from a deep copy of its input and keeps
 * the leftovers as unknown fields, which toJson puts back. Identity equality and hashing cover the
 * device fields, messageType and the unknown keys named in unknownIds, but not message; the cache
 * key also leaves unknowns out. GetMessageMapper merges instances and stores them in alphabetical
 * wire-name order, which read() must mirror.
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
import com.garlelio.sdk2.api.generated.enums.StartupScreen;
import com.garlelio.sdk2.api.model.Model;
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

/**
 * Node action that needs user authentication; the constructor is private, so instances come only
 * from the builders or fromJson.
 */
public class GetMessage implements Parcelable, NodeAction, Authenticated {

    /**
     * JSON keys that matched no known field when parsed; null when parsing left none. toJson
     * merges them back into its output.
     */
    private final ObjectNode unknownFields;
    /**
     * Keys of unknownFields that count in identity equality and hashing; written back under
     * _unknownIds. A listed key absent from unknownFields compares as null.
     */
    private final List<String> unknownIds;

    /**
     * A false flag means the matching value is null only because it was never set; such fields are
     * left out of JSON, the cache key, copies and mapper output.
     */
    public final PresentFields fields;

    /**
     * The device model
     */
    public final String deviceModel;

    public final String deviceProduct;

    public final String deviceAnid;

    /**
     * which message type to retrieve
     */
    public final StartupScreen messageType;

    /**
     * The session ID
     */
    public final String deviceSid;

    public final String deviceManuf;

    public final String message;

    /**
     * Presence flags arrive as a separate snapshot, so setter calls made on the builder after
     * build do not change an instance already built.
     */
    private GetMessage(GetMessageBuilder builder, PresentFields fields) {
        this.fields = fields;
        this.deviceModel = JsonValues.copy(builder.deviceModel);
        this.deviceProduct = JsonValues.copy(builder.deviceProduct);
        this.deviceAnid = JsonValues.copy(builder.deviceAnid);
        this.messageType = JsonValues.copy(builder.messageType);
        this.deviceSid = JsonValues.copy(builder.deviceSid);
        this.deviceManuf = JsonValues.copy(builder.deviceManuf);
        this.message = JsonValues.copy(builder.message);
        this.unknownFields = JsonValues.copyNode(builder.unknownFields);
        this.unknownIds = JsonValues.copy(builder.unknownIds);
    }

    @Override
    public ObjectNode toJson() {
        // Keys go in alphabetical wire-name order; ObjectNode keeps insertion order, so the same
        // content always serializes to the same string.
        ObjectNode json = JsonValues.OBJECT_MAPPER.createObjectNode();
        // A field set to null still gets its key; an unset field gets none, which lets fromJson
        // restore the same presence flags.
        if (fields.deviceAnid) {
            json.put("device_anid", JsonValues.toJsonValue(deviceAnid));
        }
        if (fields.deviceManuf) {
            json.put("device_manuf", JsonValues.toJsonValue(deviceManuf));
        }
        if (fields.deviceModel) {
            json.put("device_model", JsonValues.toJsonValue(deviceModel));
        }
        if (fields.deviceProduct) {
            json.put("device_product", JsonValues.toJsonValue(deviceProduct));
        }
        if (fields.deviceSid) {
            json.put("device_sid", JsonValues.toJsonValue(deviceSid));
        }
        if (fields.message) {
            json.put("message", JsonValues.toJsonValue(message));
        }
        if (fields.messageType) {
            json.put("messageType", JsonValues.toJsonValue(messageType));
        }
        // Applied after the known keys, so a stored unknown key with a known name replaces the
        // value just written, since ObjectNode.putAll overwrites.
        if (unknownFields != null) {
            json.putAll(unknownFields);
        }
        // Written under a reserved key that fromJson removes before collecting unknowns, so the
        // list survives a JSON or parcel round trip.
        JsonValues.put(json, "_unknownIds", JsonValues.toJsonValue(unknownIds));
        return json;
    }

    @Override
    public String toCacheKey() {
        // Same key order as toJson but without message, unknown fields or _unknownIds, so requests
        // differing only in those share a key; e.g. only deviceSid set to s1 gives
        // getMessage{"device_sid":"s1"}.
        ObjectNode json = JsonValues.OBJECT_MAPPER.createObjectNode();
        if (fields.deviceAnid) {
            json.put("device_anid", JsonValues.toJsonValue(deviceAnid));
        }
        if (fields.deviceManuf) {
            json.put("device_manuf", JsonValues.toJsonValue(deviceManuf));
        }
        if (fields.deviceModel) {
            json.put("device_model", JsonValues.toJsonValue(deviceModel));
        }
        if (fields.deviceProduct) {
            json.put("device_product", JsonValues.toJsonValue(deviceProduct));
        }
        if (fields.deviceSid) {
            json.put("device_sid", JsonValues.toJsonValue(deviceSid));
        }
        if (fields.messageType) {
            json.put("messageType", JsonValues.toJsonValue(messageType));
        }
        return "getMessage" + json.toString();
    }

    @Override
    public String toString() {
        return getName() + toJson().toString();
    }

    @Override
    public int hashCode() {
        // Uses IDENTITY to match equals, so instances that are equal also hash equally.
        return computeHash(Model.EqualityMode.IDENTITY);
    }

    @Override
    public int computeHash(Model.EqualityMode mode) {
        // A null mode falls back to IDENTITY, the same default that equalsWith applies.
        if (mode == null) {
            mode = Model.EqualityMode.IDENTITY;
        }

        int result = 0;
        // A 31-multiplier fold where null values contribute 0; message is left out here so
        // IDENTITY hashes agree with IDENTITY equality.
        result = 31 * result + (deviceModel != null ? deviceModel.hashCode() : 0);
        result = 31 * result + (deviceProduct != null ? deviceProduct.hashCode() : 0);
        result = 31 * result + (deviceAnid != null ? deviceAnid.hashCode() : 0);
        result = 31 * result + (messageType != null ? messageType.hashCode() : 0);
        result = 31 * result + (deviceSid != null ? deviceSid.hashCode() : 0);
        result = 31 * result + (deviceManuf != null ? deviceManuf.hashCode() : 0);

        // Only this instance's listed unknown keys are hashed; with unknownIds ["a"] and
        // unknownFields {"a":1,"b":2}, only the value of "a" is folded in. Nothing is added when
        // either is null.
        if (unknownIds != null && unknownFields != null) {
            for (String key : unknownIds) {
                JsonNode unknownField = unknownFields.get(key);
                result = 31 * result + (unknownField != null ? unknownField.hashCode() : 0);
            }
        }

        // Any other mode also folds in message and the whole unknownFields node, matching the
        // extra checks in equalsWith.
        if (mode == Model.EqualityMode.IDENTITY) {
            return result;
        }
        result = 31 * result + (message != null ? message.hashCode() : 0);

        result = 31 * result + (unknownFields != null ? unknownFields.hashCode() : 0);

        return result;
    }

    @Override
    public boolean equals(Object o) {
        return equalsWith(Model.EqualityMode.IDENTITY, o);
    }

    @Override
    public boolean equalsWith(Model.EqualityMode mode, Object o) {
        if (mode == null) {
            mode = Model.EqualityMode.IDENTITY;
        }
        if (this == o) return true;
        // Requires an exact class match, so an instance of a subclass never equals a GetMessage.
        if (o == null || getClass() != o.getClass()) return false;

        GetMessage that = (GetMessage) o;

        // Checks the union of both instances' unknownIds, so a key listed on only one side must
        // still match; a key missing from a node is compared as null.
        if (unknownIds != null || that.unknownIds != null) {
            Set<String> keys = new HashSet<>();
            if (unknownIds != null) {
                keys.addAll(unknownIds);
            }
            if (that.unknownIds != null) {
                keys.addAll(that.unknownIds);
            }

            for (String key : keys) {
                JsonNode unknownField = unknownFields != null ? unknownFields.get(key) : null;
                JsonNode thatUnknownField = that.unknownFields != null ? that.unknownFields.get(key) : null;
                if (!JsonComparator.areEqual(unknownField, thatUnknownField, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
            }
        }
        if (deviceModel != null ? !deviceModel.equals(that.deviceModel) : that.deviceModel != null) return false;
        if (deviceProduct != null ? !deviceProduct.equals(that.deviceProduct) : that.deviceProduct != null) return false;
        if (deviceAnid != null ? !deviceAnid.equals(that.deviceAnid) : that.deviceAnid != null) return false;
        if (messageType != null ? !messageType.equals(that.messageType) : that.messageType != null) return false;
        if (deviceSid != null ? !deviceSid.equals(that.deviceSid) : that.deviceSid != null) return false;
        if (deviceManuf != null ? !deviceManuf.equals(that.deviceManuf) : that.deviceManuf != null) return false;
        // IDENTITY stops here, so two requests that differ only in message or in unlisted unknown
        // keys are equal under equals, while equalsWith with another mode returns false.
        if (mode == Model.EqualityMode.IDENTITY) return true;
        if (message != null ? !message.equals(that.message) : that.message != null) return false;
        // Outside IDENTITY the full unknown nodes must match, including keys named in neither
        // unknownIds list.
        if (!JsonComparator.areEqual(unknownFields, that.unknownFields, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;

        return true;
    }

    @Override
    public void collectFields(Visitable.Visitor visitor) {}

    public GetMessage mergeWithValue(Model o) { return null; }

    @Override
    public String getName() {
        return "getMessage";
    }

    @Override
    public Parser getParser() {
        return FACTORY;
    }

    @Override
    public ObjectNode getExtras() {
        // Returns a deep copy, so changes to the result do not reach this instance; null when no
        // unknown keys were parsed or set.
        return unknownFields != null ? unknownFields.deepCopy() : null;
    }

    @Override
    public List<String> getUnknowns() {
        // Returns the stored list itself, not a copy.
        return unknownIds;
    }

    public GetMessage copy() {
        // Goes through GetMessageCopyBuilder, which carries the present device fields, messageType
        // and only the unknowns listed in unknownIds; message is not copied.
        return new GetMessageCopyBuilder(this).build();
    }

    @Override
    public Map<String, Object> getFactory() {
        // Builds a new empty map on each call.
        return new HashMap<>();
    }

    @Override
    public AuthType getAuthType() {
        return AuthType.USER;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public Model mergeWith(Model other) {
        return mergeWithValue(other);
    }

    @Override
    public Model copyModel() {
        return copy();
    }


    /**
     * Snapshot of which builder setters were called, telling a field set to null apart from one
     * never set.
     */
    public static class PresentFields {
        public final boolean deviceModel;
        public final boolean deviceProduct;
        public final boolean deviceAnid;
        public final boolean messageType;
        public final boolean deviceSid;
        public final boolean deviceManuf;
        public final boolean message;

        /**
         * Copies the mutable flags, so later setter calls on the same builder do not alter this
         * instance.
         */
        private PresentFields(PresentFieldsBuilder builder) {
            deviceModel = builder.deviceModelSet;
            deviceProduct = builder.deviceProductSet;
            deviceAnid = builder.deviceAnidSet;
            messageType = builder.messageTypeSet;
            deviceSid = builder.deviceSidSet;
            deviceManuf = builder.deviceManufSet;
            message = builder.messageSet;
        }
    }

    private static class PresentFieldsBuilder {
        private boolean deviceModelSet;
        private boolean deviceProductSet;
        private boolean deviceAnidSet;
        private boolean messageTypeSet;
        private boolean deviceSidSet;
        private boolean deviceManufSet;
        private boolean messageSet;
    }


    /**
     * Mutable collector for GetMessage in which each setter marks its field present; it can be
     * built more than once, and each build snapshots the current flags.
     */
    public static class GetMessageBuilder implements ModelBuilder {
        protected String deviceModel;
        protected String deviceProduct;
        protected String deviceAnid;
        protected StartupScreen messageType;
        protected String deviceSid;
        protected String deviceManuf;
        protected String message;

        private ObjectNode unknownFields;
        private List<String> unknownIds;

        private PresentFieldsBuilder presentFields = new PresentFieldsBuilder();

        public GetMessageBuilder() {}

        public GetMessageBuilder(GetMessage copy) {
            copyFrom(copy);
        }

        /**
         * Sets only the fields present in the source, so absent ones keep what this builder
         * already held; merge relies on this to overlay an incoming instance on an existing one.
         */
        public GetMessageBuilder copyFrom(GetMessage copy) {
            if (copy.fields.deviceModel) {
                setDeviceModel(copy.deviceModel);
            }
            if (copy.fields.deviceProduct) {
                setDeviceProduct(copy.deviceProduct);
            }
            if (copy.fields.deviceAnid) {
                setDeviceAnid(copy.deviceAnid);
            }
            if (copy.fields.messageType) {
                setMessageType(copy.messageType);
            }
            if (copy.fields.deviceSid) {
                setDeviceSid(copy.deviceSid);
            }
            if (copy.fields.deviceManuf) {
                setDeviceManuf(copy.deviceManuf);
            }
            if (copy.fields.message) {
                setMessage(copy.message);
            }
            // Unknowns are replaced unconditionally, even with null, and held as given until
            // build.
            setUnknownFields(copy.unknownFields);
            setUnknownIds(copy.unknownIds);
            return this;
        }

        /**
         * The device model
         */
        public GetMessageBuilder setDeviceModel(String value) {
            // The flag stays true even when the value is null.
            this.presentFields.deviceModelSet = true;
            this.deviceModel = JsonValues.copy(value);
            return this;
        }

        public GetMessageBuilder setDeviceProduct(String value) {
            this.presentFields.deviceProductSet = true;
            this.deviceProduct = JsonValues.copy(value);
            return this;
        }

        public GetMessageBuilder setDeviceAnid(String value) {
            this.presentFields.deviceAnidSet = true;
            this.deviceAnid = JsonValues.copy(value);
            return this;
        }

        /**
         * which message type to retrieve
         */
        public GetMessageBuilder setMessageType(StartupScreen value) {
            this.presentFields.messageTypeSet = true;
            this.messageType = JsonValues.copy(value);
            return this;
        }

        /**
         * The session ID
         */
        public GetMessageBuilder setDeviceSid(String value) {
            this.presentFields.deviceSidSet = true;
            this.deviceSid = JsonValues.copy(value);
            return this;
        }

        public GetMessageBuilder setDeviceManuf(String value) {
            this.presentFields.deviceManufSet = true;
            this.deviceManuf = JsonValues.copy(value);
            return this;
        }

        public GetMessageBuilder setMessage(String value) {
            this.presentFields.messageSet = true;
            this.message = JsonValues.copy(value);
            return this;
        }

        /**
         * Stored as given; the GetMessage constructor passes it through JsonValues.copyNode.
         */
        public GetMessageBuilder setUnknownFields(ObjectNode unknownFields) {
            this.unknownFields = unknownFields;
            return this;
        }

        public GetMessageBuilder setUnknownIds(List<String> unknownIds) {
            this.unknownIds = unknownIds;
            return this;
        }

        public GetMessage build() {
            // Each build creates a fresh PresentFields from the flags as they stand.
            return new GetMessage(this, new PresentFields(presentFields));
        }

        @Override
        public Model build2() {
            return build();
        }
    }


    /**
     * Builder behind copy(); wraps a GetMessageBuilder and exposes every setter except setMessage,
     * so message cannot be set through it.
     */
    public static class GetMessageCopyBuilder implements ModelBuilder {
        private final GetMessageBuilder builder = new GetMessageBuilder();
        public GetMessageCopyBuilder() {}
        public GetMessageCopyBuilder(GetMessage copy) {
            copyFrom(copy);
        }

        public GetMessageCopyBuilder copyFrom(GetMessage copy) {
            if (copy.fields.deviceModel) {
                setDeviceModel(copy.deviceModel);
            }
            if (copy.fields.deviceProduct) {
                setDeviceProduct(copy.deviceProduct);
            }
            if (copy.fields.deviceAnid) {
                setDeviceAnid(copy.deviceAnid);
            }
            if (copy.fields.messageType) {
                setMessageType(copy.messageType);
            }
            if (copy.fields.deviceSid) {
                setDeviceSid(copy.deviceSid);
            }
            if (copy.fields.deviceManuf) {
                setDeviceManuf(copy.deviceManuf);
            }
            // unknownIds must be set first, because the retain below reads the list back from the
            // wrapped builder.
            setUnknownIds(copy.unknownIds);
            // Extras are carried over only for the keys listed in unknownIds, so any other unknown
            // fields of the source are dropped from the copy.
            if (builder.unknownIds != null && !builder.unknownIds.isEmpty() && copy.unknownFields != null) {
                setUnknownFields(copy.unknownFields.deepCopy().retain(builder.unknownIds));
            }
            return this;
        }

        /**
         * The device model
         */
        public GetMessageCopyBuilder setDeviceModel(String value) {
            builder.setDeviceModel(value);
            return this;
        }

        public GetMessageCopyBuilder setDeviceProduct(String value) {
            builder.setDeviceProduct(value);
            return this;
        }

        public GetMessageCopyBuilder setDeviceAnid(String value) {
            builder.setDeviceAnid(value);
            return this;
        }

        /**
         * which message type to retrieve
         */
        public GetMessageCopyBuilder setMessageType(StartupScreen value) {
            builder.setMessageType(value);
            return this;
        }

        /**
         * The session ID
         */
        public GetMessageCopyBuilder setDeviceSid(String value) {
            builder.setDeviceSid(value);
            return this;
        }

        public GetMessageCopyBuilder setDeviceManuf(String value) {
            builder.setDeviceManuf(value);
            return this;
        }


        public GetMessageCopyBuilder setUnknownFields(ObjectNode unknownFields) {
            builder.setUnknownFields(unknownFields);
            return this;
        }

        public GetMessageCopyBuilder setUnknownIds(List<String> unknownIds) {
            builder.setUnknownIds(unknownIds);
            return this;
        }

        public GetMessage build() {
            return builder.build();
        }

        @Override
        public Model build2() {
            return build();
        }
    }


    /**
     * Parser returned by getParser; delegates to fromJson.
     */
    public static final Parser<GetMessage> FACTORY = GetMessage::fromJson;

    public static GetMessage fromJson(JsonNode node) {
        // A missing node and a JSON null both yield null rather than an instance.
        if (node == null || node.isNull()) return null;

        // Works on a deep copy, so removing keys leaves the caller's node intact; a non-object
        // node fails this cast with ClassCastException.
        ObjectNode json = (ObjectNode) node.deepCopy();
        GetMessageBuilder b = new GetMessageBuilder();

        // remove returns the node even when it holds JSON null, so a key present with null still
        // marks the field present; only an absent key leaves it unset.
        node = json.remove("device_model");
        if (node != null) {
            b.setDeviceModel(JsonValues.asString(node));
        }
        node = json.remove("device_product");
        if (node != null) {
            b.setDeviceProduct(JsonValues.asString(node));
        }
        node = json.remove("device_anid");
        if (node != null) {
            b.setDeviceAnid(JsonValues.asString(node));
        }
        node = json.remove("messageType");
        if (node != null) {
            // messageType is decoded through StartupScreen.fromJson rather than read as a string.
            b.setMessageType(StartupScreen.fromJson(node));
        }
        node = json.remove("device_sid");
        if (node != null) {
            b.setDeviceSid(JsonValues.asString(node));
        }
        node = json.remove("device_manuf");
        if (node != null) {
            b.setDeviceManuf(JsonValues.asString(node));
        }
        node = json.remove("message");
        if (node != null) {
            b.setMessage(JsonValues.asString(node));
        }
        // _unknownIds is removed before the leftover keys are taken, so it never ends up among the
        // unknown fields.
        b.setUnknownIds(JsonValues.readStringList(
                json.remove("_unknownIds"),
                JsonValues.STRING_PARSER));

        // Leftovers are kept only when some remain; with no unknown keys, unknownFields stays
        // null.
        if (json.size() > 0) {
            b.setUnknownFields(json);
        }

        return b.build();
    }

    public static class GetMessageMapper implements ModelMapper<GetMessage, FieldWriter, FieldReader, ObjectType> {
        /**
         * Field order matches write() and read(): alphabetical by wire name.
         */
        public final Schema selection = Schema.builder("_getMessage")
                .field("_device_anid")
                .field("_device_manuf")
                .field("_device_model")
                .field("_device_product")
                .field("_device_sid")
                .field("_message")
                .field("_messageType")
        .build();
        final ObjectType type = ObjectType.GET_MESSAGE;

        @Override
        public Schema getSelection() {
            return selection;
        }

        @Override
        public GetMessage merge(GetMessage existing, GetMessage incoming, MergeContext context) {
            // existingPresent is null exactly when existing is null, so existing.message is only
            // read when existing is non-null; incoming must not be null.
            final PresentFields existingPresent = existing != null ? existing.fields : null;
            final PresentFields incomingPresent = incoming.fields;

            // Stored when there is no existing value or the message changed
            GetMessage store = existingPresent == null || !JsonValues.isUnchanged(existingPresent.message, incomingPresent.message, existing.message, incoming.message) ?
                    (existing != null ? new GetMessageBuilder(existing).copyFrom(incoming).build() : incoming) : null;
            // With an existing value, the stored instance is existing overlaid with incoming's
            // present fields and unknowns; e.g. existing with deviceSid s1 and message m1, plus
            // incoming with only message m2, stores deviceSid s1 and message m2.
            if (store != null) {
                GetMessage finalStore = store;
                // The recorded callback writes the stored instance in the same field order as the
                // selection schema.
                context.record(store, selection, (writer) -> write(writer, finalStore));
            }
            // No changes != no operation
            return context.changed().contains(incoming) ?
                    (store != null ? store : (existing != null ? new GetMessageBuilder(existing).copyFrom(incoming).build() : incoming)) : null;
        }

        @Override
        public ObjectType getType() {
            return type;
        }

        /**
         * The order here must stay in step with read() and with the order of fields in the
         * selection schema.
         */
        @Override
        public void write(FieldWriter writer, GetMessage model) {
            // Each value is passed with its presence flag; read() checks a flag with readFlag
            // before reading each value.
            writer.write(model.deviceAnid, model.fields.deviceAnid);
            writer.write(model.deviceManuf, model.fields.deviceManuf);
            writer.write(model.deviceModel, model.fields.deviceModel);
            writer.write(model.deviceProduct, model.fields.deviceProduct);
            writer.write(model.deviceSid, model.fields.deviceSid);
            writer.write(model.message, model.fields.message);
            writer.write(model.messageType, model.fields.messageType);
        }

        @Override
        public GetMessageBuilder read(FieldReader reader, ObjectType type) {
            // Values are read by position in the same order write() writes them, which is
            // alphabetical by wire name, not declaration order. A shorter stream leaves the
            // trailing fields unset. Changing either order without the other shifts values into
            // the wrong fields.
            GetMessageBuilder builder = new GetMessageBuilder();
            if (reader.readFlag())
                builder.setDeviceAnid(reader.readString());
            if (reader.readFlag())
                builder.setDeviceManuf(reader.readString());
            if (reader.readFlag())
                builder.setDeviceModel(reader.readString());
            if (reader.readFlag())
                builder.setDeviceProduct(reader.readString());
            if (reader.readFlag())
                builder.setDeviceSid(reader.readString());
            if (reader.readFlag())
                builder.setMessage(reader.readString());
            if (reader.readFlag())
                builder.setMessageType(StartupScreen.fromString(reader.readString()));
            return builder;
        }

        @Override
        public String getName() {
            return "getMessage";
        }
    }

    /**
     * A parcel carries the JSON string from writeToParcel, so unpacking goes through fromJson and
     * restores presence flags and unknowns the same way.
     */
    public static final Parcelable.Creator<GetMessage> CREATOR = new Parcelable.Creator<GetMessage>() {
        @Override
        public GetMessage createFromParcel(Parcel in) {
            return GetMessage.fromJson(JsonValues.parse(in.readString()));
        }
        @Override
        public GetMessage[] newArray(int size) {
            return new GetMessage[size];
        }
    };
    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only a string and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole model, unknowns and _unknownIds included, travels as one JSON string.
        dest.writeString(toJson().toString());
    }

    /**
     * Shared mapper instance; its selection schema is built once, when the class initializes.
     */
    public static final GetMessageMapper MAPPER = new GetMessageMapper();
}
