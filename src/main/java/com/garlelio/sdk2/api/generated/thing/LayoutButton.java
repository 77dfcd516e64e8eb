/*
 * Model of a layout button with action data, action text, action type and a destination URL, built
 * through its Builder and converted to and from Jackson JSON. fromJson removes each known key from
 * a deep copy of the input and passes it to the matching setter, and whatever keys remain go to
 * the builder as unknown fields. toJson writes back only the keys whose Presence flag is set, then
 * merges the unknown fields and the _unknownIds list. Parcels carry the same JSON text, and
 * Converter streams the four fields through a FieldWriter and FieldReader in a fixed order.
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

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LayoutButton implements
        Parcelable,
        NodeAction,
        Authenticated
{

    /**
     * Flags fixed at build time that say which of the four fields were set; toJson and
     * Converter.write check them to decide whether a key or slot is emitted.
     */
    public final Presence presence;

    public final List<LayoutActionData> actionData;

    public final String actionText;

    public final String actionType;

    public final String destinationUrl;


    /**
     * Called from Builder.build with a fresh Presence snapshot, so later setter calls on the same
     * builder do not change this instance's flags.
     */
    private LayoutButton(Builder builder, Presence presence) {
        this.presence = presence;
        this.actionData = JsonValues.copy(builder.actionData);
        this.actionText = JsonValues.copy(builder.actionText);
        this.actionType = JsonValues.copy(builder.actionType);
        this.destinationUrl = JsonValues.copy(builder.destinationUrl);
        this.unknownFields = JsonValues.copyNode(builder.unknownFields, new String[0]);
        this.unknownIds = JsonValues.copy(builder.unknownIds);
    }


    /**
     * Returns null for a Java null or a JSON null; any other non-object node fails the ObjectNode
     * cast with a ClassCastException.
     */
    public static LayoutButton fromJson(JsonNode node) {
        if (node == null || node.isNull()) {
            return null;
        }
        // The deep copy lets the removals below consume keys without altering the caller's node.
        ObjectNode json = ((ObjectNode) node).deepCopy();
        Builder builder = new Builder();

        // remove both reads and consumes the key, which is what leaves only unrecognised keys in
        // json afterwards; a key mapped to JSON null still yields a node, so its setter runs and
        // its flag is set.
        JsonNode actionDataNode = json.remove("actionData");
        if (actionDataNode != null) {
            builder.setActionData(JsonValues.readList(actionDataNode, LayoutActionData.FACTORY));
        }

        JsonNode actionTextNode = json.remove("actionText");
        if (actionTextNode != null) {
            builder.setActionText(JsonValues.asString(actionTextNode));
        }

        JsonNode actionTypeNode = json.remove("actionType");
        if (actionTypeNode != null) {
            builder.setActionType(JsonValues.asString(actionTypeNode));
        }

        JsonNode destinationUrlNode = json.remove("destinationUrl");
        if (destinationUrlNode != null) {
            builder.setDestinationUrl(JsonValues.asString(destinationUrlNode));
        }

        // _unknownIds is removed before the leftover check so it never lands in unknownFields; it
        // is read whether or not the key exists.
        builder.setUnknownIds(JsonValues.readList(json.remove("_unknownIds"), JsonValues.STRING_PARSER));

        // Keys not consumed above are kept as unknown fields
        if (json.size() > 0) {
            // With no leftover keys unknownFields stays null, so toJson adds nothing from it and
            // getNode returns null.
            builder.setUnknownFields(json);
        }

        return builder.build();
    }

    @Override
    public ObjectNode toJson() {
        // Keys are written in the order actionData, actionText, actionType, destinationUrl, then
        // unknown fields; putAll replaces any earlier value under the same key.
        ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();


        // Only the flag is checked, not the value: a button whose only setter call was
        // setActionText emits just actionText here, and setActionText(null) still emits an
        // actionText key.
        if (presence.hasActionData) {
            node.put("actionData", JsonValues.toJsonValue(actionData));
        }

        if (presence.hasActionText) {
            node.put("actionText", JsonValues.toJsonValue(actionText));
        }

        if (presence.hasActionType) {
            node.put("actionType", JsonValues.toJsonValue(actionType));
        }

        if (presence.hasDestinationUrl) {
            node.put("destinationUrl", JsonValues.toJsonValue(destinationUrl));
        }

        if (unknownFields != null) {
            node.putAll(unknownFields);
        }
        JsonValues.put(node, "_unknownIds", JsonValues.toJsonValue(unknownIds));

        return node;
    }

    @Override
    public String cacheKey() {
        return "LayoutButton" + JsonValues.OBJECT_MAPPER.createObjectNode().toString();
    }

    //// DATA

    private final ObjectNode unknownFields;
    private final List<String> unknownIds;

    /**
     * Type name followed by the JSON form, so it shows the same presence-filtered keys as toJson.
     */
    @Override
    public String toString() {
        return getTypeName() + toJson().toString();
    }

    @Override
    public int hashCode() {
        return hashCodeWith(Model.EqualityMode.IDENTITY);
    }

    @Override
    public int hashCodeWith(Model.EqualityMode modeOverride) {
        // A null override and IDENTITY both resolve to STATE.
        Model.EqualityMode mode = modeOverride != null ? modeOverride : Model.EqualityMode.IDENTITY;
        // This type has no identity fields, so identity compares by state
        if (mode == Model.EqualityMode.IDENTITY) {
            mode = Model.EqualityMode.STATE;
        }

        // Starts from the values of the listed unknown ids in list order, then folds in each field
        // by multiplying by 31; for example, two ids whose nodes hash to 3 and 5 give
        // (0*31+3)*31+5 = 98 before actionData is mixed in.
        int _hashCode = 0;
        // Unknown ids are hashed only when both the id list and the field object exist; Presence
        // plays no part, so a field set to null and one never set hash alike.
        if (unknownIds != null && unknownFields != null) {
            for (String id : unknownIds) {
                JsonNode value = unknownFields.get(id);
                _hashCode = (_hashCode * 31) + (value != null ? value.hashCode() : 0);
            }
        }

        // Only actionData is hashed with the resolved mode, through Equality.hash; the strings use
        // String.hashCode.
        _hashCode = (_hashCode * 31) + (this.actionData != null ? Equality.hash(mode, this.actionData) : 0);
        _hashCode = (_hashCode * 31) + (this.actionText != null ? this.actionText.hashCode() : 0);
        _hashCode = (_hashCode * 31) + (this.actionType != null ? this.actionType.hashCode() : 0);
        _hashCode = (_hashCode * 31) + (this.destinationUrl != null ? this.destinationUrl.hashCode() : 0);
        _hashCode = (_hashCode * 31) + (unknownFields != null ? unknownFields.hashCode() : 0);

        return _hashCode;
    }

    @Override
    public boolean equals(Object _other) {
        return equalsWith(Model.EqualityMode.IDENTITY, _other);
    }

    @Override
    @SuppressWarnings("SimplifiableIfStatement")
    public boolean equalsWith(Model.EqualityMode modeOverride, Object _other) {
        // Mode resolution matches hashCodeWith: null and IDENTITY both become STATE.
        Model.EqualityMode mode = modeOverride != null ? modeOverride : Model.EqualityMode.IDENTITY;
        if (mode == Model.EqualityMode.IDENTITY) {
            mode = Model.EqualityMode.STATE;
        }
        if (this == _other) return true;
        // An exact class match rather than instanceof, so an instance of a subclass never equals a
        // LayoutButton.
        if (_other == null || getClass() != _other.getClass()) return false;

        LayoutButton _value = (LayoutButton) _other;

        // Ids from both sides are unioned, so an id listed on only one object still needs its
        // value to match on the other, with a missing value read as null.
        if (unknownIds != null || _value.unknownIds != null) {
            Set<String> _ids = new HashSet<>();
            if (unknownIds != null) _ids.addAll(unknownIds);
            if (_value.unknownIds != null) _ids.addAll(_value.unknownIds);
            for (String id : _ids) {
                JsonNode a = unknownFields != null ? unknownFields.get(id) : null;
                JsonNode b = _value.unknownFields != null ? _value.unknownFields.get(id) : null;
                if (!JsonComparator.areEqual(a, b, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
            }
        }

        // Presence flags are not compared, so a field explicitly set to null equals one never set.
        if (!Equality.areEqual(mode, this.actionData, _value.actionData)) return false;
        if (this.actionText != null ? !this.actionText.equals(_value.actionText) : _value.actionText != null) return false;
        if (this.actionType != null ? !this.actionType.equals(_value.actionType) : _value.actionType != null) return false;
        if (this.destinationUrl != null ? !this.destinationUrl.equals(_value.destinationUrl) : _value.destinationUrl != null) return false;
        //noinspection RedundantIfStatement
        if (!JsonComparator.areEqual(unknownFields, _value.unknownFields, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;

        return true;
    }

    @Override
    public Parser getParser() {
        return parser;
    }

    @Override
    public ObjectNode getNode() {
        // A deep copy, so callers cannot change this instance's unknown fields through the result.
        return unknownFields != null ? unknownFields.deepCopy() : null;
    }

    @Override
    public List<String> getUnknowns() {
        // Returns the stored list itself.
        return unknownIds;
    }

    @Override
    public Map<String, Object> toMap() {
        // The map holds actionData and none of the string fields.
        Map<String, Object> map = new HashMap<>();
        map.put("actionData", actionData);
        return map;
    }

    @Override
    public Authenticated.AuthType getAuthType() {
        return Authenticated.AuthType.NONE;
    }


    /**
     * write emits the object slot and then the four fields in declaration order, each paired with
     * its presence flag; read consumes a flag and, when set, a value for each field in that same
     * order, so the two sides must change together.
     */
    public static class Converter implements Codec<LayoutButton, FieldWriter, FieldReader, Converter.Holder> {
        @Override
        public void write(FieldWriter w, LayoutButton d) {
            write(w, d, true);
        }

        public void write(FieldWriter w, LayoutButton d, boolean present) {
            // An absent object takes five slots, one for the object and one per field, matching
            // the five writes on the present path.
            if (!present) {
                // When not present, the 5 slots are skipped as one unit.
                w.skip(5);
            } else {
                // A null object writes only its own slot and returns before d.presence is
                // dereferenced.
                if (d == null) {
                    w.write(d, true);
                    return;
                }
                w.write(d, true);

                w.write(d.actionData, d.presence.hasActionData);
                w.write(d.actionText, d.presence.hasActionText);
                w.write(d.actionType, d.presence.hasActionType);
                w.write(d.destinationUrl, d.presence.hasDestinationUrl);
            }
        }

        @Override
        public Builder read(FieldReader f, Holder o) {
            Builder builder = new Builder();

            if (f.readFlag()) {
                // actionData is read with the holder's schema and handed to the builder through a
                // callback as a raw List.
                f.readValue(o.fields, null, v -> builder.setActionData((List) v));
            }

            if (f.readFlag()) {
                builder.setActionText(f.readValue());
            }

            if (f.readFlag()) {
                builder.setActionType(f.readValue());
            }

            if (f.readFlag()) {
                builder.setDestinationUrl(f.readValue());
            }

            return builder;
        }


        /**
         * Keeps the schema as the ObjectType base and in fields, which read passes to readValue
         * for the actionData list.
         */
        public static class Holder extends ObjectType {
            public final Schema fields;
            public Holder(Schema schema) {
                super(schema);
                this.fields = schema;
            }
        }
    }

    /**
     * Returned by getParser; it delegates to fromJson and so shares its null handling.
     */
    public static final Parser<LayoutButton> parser = LayoutButton::fromJson;

    public static final Parcelable.Creator<LayoutButton> CREATOR = new Parcelable.Creator<LayoutButton>() {
        @Override
        public LayoutButton createFromParcel(Parcel in) {
            // Parses the single string written by writeToParcel, so unknown fields and _unknownIds
            // go through the parcel as well.
            return fromJson(JsonValues.parse(in.readString()));
        }

        @Override
        public LayoutButton[] newArray(int size) {
            return new LayoutButton[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole model travels as one JSON string; flags is not used.
        dest.writeString(toJson().toString());
    }

    @SuppressWarnings("unchecked")
    public static final Converter converter = new Converter();


    public static class Builder implements ModelBuilder {
        /**
         * Each setter sets one of these flags, and build copies them into a Presence.
         */
        private MutablePresence presence = new MutablePresence();

        protected List<LayoutActionData> actionData;
        protected String actionText;
        protected String actionType;
        protected String destinationUrl;

        private ObjectNode unknownFields;
        private List<String> unknownIds;

        @Override
        public LayoutButton build() {
            // Every build takes its own Presence snapshot, so the builder can keep being changed
            // afterwards without affecting built instances.
            return new LayoutButton(this, new Presence(presence));
        }

        /**
         * Marks the field present even for a null argument, so toJson will emit the key.
         */
        public Builder setActionData(List<LayoutActionData> val) {
            presence.hasActionData = true;
            this.actionData = JsonValues.copy(val);
            return this;
        }

        public Builder setActionText(String val) {
            presence.hasActionText = true;
            this.actionText = JsonValues.copy(val);
            return this;
        }

        public Builder setActionType(String val) {
            presence.hasActionType = true;
            this.actionType = JsonValues.copy(val);
            return this;
        }

        public Builder setDestinationUrl(String val) {
            presence.hasDestinationUrl = true;
            this.destinationUrl = JsonValues.copy(val);
            return this;
        }

        /**
         * Stored as passed in; the model's constructor runs it through JsonValues.copyNode.
         */
        public Builder setUnknownFields(ObjectNode unknownFields) {
            this.unknownFields = unknownFields;
            return this;
        }
        public Builder setUnknownIds(List<String> unknownIds) {
            this.unknownIds = unknownIds;
            return this;
        }
    }

    private static class MutablePresence {
        private boolean hasActionData;
        private boolean hasActionText;
        private boolean hasActionType;
        private boolean hasDestinationUrl;
    }

    /**
     * Read-only copy of the builder's flags; the private constructor means only this class creates
     * one.
     */
    public static class Presence {
        public final boolean hasActionData;
        public final boolean hasActionText;
        public final boolean hasActionType;
        public final boolean hasDestinationUrl;
        private Presence(MutablePresence mutable) {
            this.hasActionData = mutable.hasActionData;
            this.hasActionText = mutable.hasActionText;
            this.hasActionType = mutable.hasActionType;
            this.hasDestinationUrl = mutable.hasDestinationUrl;
        }
    }



    // MODEL


    @Override
    public LayoutButton mergeFrom(Model _model) {
        return null;
    }

    @Override
    public LayoutButton mergeDefault() {
        return null;
    }

    @Override
    public boolean isTransient() {
        return false;
    }

    @Override
    public void visit(Visitable.Visitor visitor) {

    }

    @Override
    public String getTypeName() {
        // Also used as the prefix in toString.
        return "LayoutButton";
    }
}
