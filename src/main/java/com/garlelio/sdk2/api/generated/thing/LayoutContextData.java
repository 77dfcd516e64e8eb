/*
 * Model of layout context data holding a section name and a data count, both stored as strings,
 * built through its Builder and converted to and from Jackson JSON. fromJson reads the snake_case
 * key cxt_section_name and the key dataCount from a deep copy, removing each so that leftover keys
 * become unknown fields. toJson writes them back under the same keys when their Presence flag is
 * set. Equality and hashing use the two strings plus the unknown fields and ignore Presence.
 * Parcels carry the JSON text, and Converter writes a three-slot record that read takes back flag
 * by flag in field order.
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

public class LayoutContextData implements
        Parcelable,
        NodeAction,
        Authenticated
{

    /**
     * Which of the two fields were set on the builder; toJson and Converter.write check these
     * before emitting a key or slot.
     */
    public final Presence presence;

    public final String cxtSectionName;

    public final String dataCount;


    /**
     * The Presence passed in was copied at build time, so it does not follow the builder's later
     * state.
     */
    private LayoutContextData(Builder builder, Presence presence) {
        this.presence = presence;
        this.cxtSectionName = JsonValues.copy(builder.cxtSectionName);
        this.dataCount = JsonValues.copy(builder.dataCount);
        this.unknownFields = JsonValues.copyNode(builder.unknownFields, new String[0]);
        this.unknownIds = JsonValues.copy(builder.unknownIds);
    }


    /**
     * Null and JSON null give null; a node that is not an object fails the cast below.
     */
    public static LayoutContextData fromJson(JsonNode node) {
        if (node == null || node.isNull()) {
            return null;
        }
        // Working on a deep copy keeps the removals below from touching the caller's node.
        ObjectNode json = ((ObjectNode) node).deepCopy();
        Builder builder = new Builder();

        // The JSON key is cxt_section_name while the field is cxtSectionName; renaming it here
        // without the matching toJson key would send the value into unknown fields on the next
        // read.
        JsonNode cxtSectionNameNode = json.remove("cxt_section_name");
        if (cxtSectionNameNode != null) {
            builder.setCxtSectionName(JsonValues.asString(cxtSectionNameNode));
        }

        JsonNode dataCountNode = json.remove("dataCount");
        if (dataCountNode != null) {
            // The count is kept as a String and compared with String.equals, so counts that differ
            // only in their text, such as "5" and "05", are unequal.
            builder.setDataCount(JsonValues.asString(dataCountNode));
        }

        // _unknownIds is removed before the leftover check, keeping it out of unknownFields.
        builder.setUnknownIds(JsonValues.readList(json.remove("_unknownIds"), JsonValues.STRING_PARSER));

        // Keys not consumed above are kept as unknown fields
        if (json.size() > 0) {
            // Empty leftovers leave unknownFields null.
            builder.setUnknownFields(json);
        }

        return builder.build();
    }

    @Override
    public ObjectNode toJson() {
        // Emits cxt_section_name, then dataCount, then the unknown fields, then _unknownIds; a
        // field set to null still gets a key because only its flag is checked.
        ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();


        if (presence.hasCxtSectionName) {
            node.put("cxt_section_name", JsonValues.toJsonValue(cxtSectionName));
        }

        if (presence.hasDataCount) {
            node.put("dataCount", JsonValues.toJsonValue(dataCount));
        }

        if (unknownFields != null) {
            node.putAll(unknownFields);
        }
        JsonValues.put(node, "_unknownIds", JsonValues.toJsonValue(unknownIds));

        return node;
    }

    @Override
    public String cacheKey() {
        return "LayoutContextData" + JsonValues.OBJECT_MAPPER.createObjectNode().toString();
    }

    //// DATA

    private final ObjectNode unknownFields;
    private final List<String> unknownIds;

    @Override
    public String toString() {
        // Type name followed by the presence-filtered JSON.
        return getTypeName() + toJson().toString();
    }

    @Override
    public int hashCode() {
        return hashCodeWith(Model.EqualityMode.IDENTITY);
    }

    @Override
    public int hashCodeWith(Model.EqualityMode modeOverride) {
        // Null and IDENTITY both resolve to STATE; both fields are strings, so the mode is not
        // used further here.
        Model.EqualityMode mode = modeOverride != null ? modeOverride : Model.EqualityMode.IDENTITY;
        if (mode == Model.EqualityMode.IDENTITY) {
            mode = Model.EqualityMode.STATE;
        }

        // Example: with no unknown ids, a cxtSectionName hashing to 2, a dataCount hashing to 7
        // and null unknownFields, the result is (0*31+2)*31+7 = 69, then 69*31+0 = 2139.
        int _hashCode = 0;
        // Listed unknown ids contribute only when both the id list and the field object exist.
        if (unknownIds != null && unknownFields != null) {
            for (String id : unknownIds) {
                JsonNode value = unknownFields.get(id);
                _hashCode = (_hashCode * 31) + (value != null ? value.hashCode() : 0);
            }
        }

        _hashCode = (_hashCode * 31) + (this.cxtSectionName != null ? this.cxtSectionName.hashCode() : 0);
        _hashCode = (_hashCode * 31) + (this.dataCount != null ? this.dataCount.hashCode() : 0);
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
        // Resolved the same way as in hashCodeWith.
        Model.EqualityMode mode = modeOverride != null ? modeOverride : Model.EqualityMode.IDENTITY;
        if (mode == Model.EqualityMode.IDENTITY) {
            mode = Model.EqualityMode.STATE;
        }
        if (this == _other) return true;
        // Requires the exact same class, not merely a subtype.
        if (_other == null || getClass() != _other.getClass()) return false;

        LayoutContextData _value = (LayoutContextData) _other;

        // The union of both id lists is checked value by value, with a missing value read as null,
        // using the ANY_NUMERICAL comparison mode; the full unknownFields objects are compared the
        // same way afterwards.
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

        // Plain String equality; presence flags are not compared, so a field explicitly set to
        // null matches one never set.
        if (this.cxtSectionName != null ? !this.cxtSectionName.equals(_value.cxtSectionName) : _value.cxtSectionName != null) return false;
        if (this.dataCount != null ? !this.dataCount.equals(_value.dataCount) : _value.dataCount != null) return false;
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
        // A deep copy, so the caller cannot change this instance's unknown fields.
        return unknownFields != null ? unknownFields.deepCopy() : null;
    }

    @Override
    public List<String> getUnknowns() {
        // The stored list itself is returned.
        return unknownIds;
    }

    @Override
    public Map<String, Object> toMap() {
        // A new map with neither field in it.
        Map<String, Object> map = new HashMap<>();
        return map;
    }

    @Override
    public Authenticated.AuthType getAuthType() {
        return Authenticated.AuthType.NONE;
    }


    /**
     * read takes a plain ObjectType; both fields come back through the argument-free readValue
     * into the String setters.
     */
    public static class Converter implements Codec<LayoutContextData, FieldWriter, FieldReader, ObjectType> {
        @Override
        public void write(FieldWriter w, LayoutContextData d) {
            write(w, d, true);
        }

        public void write(FieldWriter w, LayoutContextData d, boolean present) {
            // Three slots, one for the object and one for each of the two fields, matching the
            // three writes on the present path.
            if (!present) {
                // When not present, 3 slots are skipped as one unit.
                w.skip(3);
            } else {
                // A null object writes only its own slot and returns before d.presence is read.
                if (d == null) {
                    w.write(d, true);
                    return;
                }
                w.write(d, true);

                w.write(d.cxtSectionName, d.presence.hasCxtSectionName);
                w.write(d.dataCount, d.presence.hasDataCount);
            }
        }

        @Override
        public Builder read(FieldReader f, ObjectType o) {
            Builder builder = new Builder();

            // Each field is preceded by a flag, and flags and values are read in write order so
            // the stream stays aligned.
            if (f.readFlag()) {
                builder.setCxtSectionName(f.readValue());
            }

            if (f.readFlag()) {
                builder.setDataCount(f.readValue());
            }

            return builder;
        }

    }

    /**
     * Returned by getParser; it delegates to fromJson.
     */
    public static final Parser<LayoutContextData> parser = LayoutContextData::fromJson;

    public static final Parcelable.Creator<LayoutContextData> CREATOR = new Parcelable.Creator<LayoutContextData>() {
        @Override
        public LayoutContextData createFromParcel(Parcel in) {
            // Parses the JSON string written by writeToParcel back through fromJson, unknown
            // fields included.
            return fromJson(JsonValues.parse(in.readString()));
        }

        @Override
        public LayoutContextData[] newArray(int size) {
            return new LayoutContextData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The model is parcelled as its toJson text; flags is not used.
        dest.writeString(toJson().toString());
    }

    @SuppressWarnings("unchecked")
    public static final Converter converter = new Converter();


    public static class Builder implements ModelBuilder {
        /**
         * Each setter sets its flag here, and build copies the flags into a Presence.
         */
        private MutablePresence presence = new MutablePresence();

        protected String cxtSectionName;
        protected String dataCount;

        private ObjectNode unknownFields;
        private List<String> unknownIds;

        @Override
        public LayoutContextData build() {
            // A fresh snapshot per build, so built instances are not affected by later setter
            // calls.
            return new LayoutContextData(this, new Presence(presence));
        }

        /**
         * Sets the flag even for a null argument, so toJson still emits the key.
         */
        public Builder setCxtSectionName(String val) {
            presence.hasCxtSectionName = true;
            this.cxtSectionName = JsonValues.copy(val);
            return this;
        }

        public Builder setDataCount(String val) {
            presence.hasDataCount = true;
            this.dataCount = JsonValues.copy(val);
            return this;
        }

        /**
         * Stored as passed; the model's constructor runs it through JsonValues.copyNode.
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
        private boolean hasCxtSectionName;
        private boolean hasDataCount;
    }

    /**
     * Read-only copy of the builder's flags, created only inside this class.
     */
    public static class Presence {
        public final boolean hasCxtSectionName;
        public final boolean hasDataCount;
        private Presence(MutablePresence mutable) {
            this.hasCxtSectionName = mutable.hasCxtSectionName;
            this.hasDataCount = mutable.hasDataCount;
        }
    }



    // MODEL


    @Override
    public LayoutContextData mergeFrom(Model _model) {
        return null;
    }

    @Override
    public LayoutContextData mergeDefault() {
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
        // Also the prefix used by toString.
        return "LayoutContextData";
    }

}
