/*
 * Models a header that carries one optional right label and can be converted to and from JSON, an
 * Android Parcel and a field codec. fromJson copies the input object, takes out "right_label" and
 * "_unknownIds", and keeps every remaining field as extras. The Builder records in a BuilderState
 * which fields were set, and build freezes that record into a Presence so toJson and the codec can
 * tell an absent label from one set to null. A Parcel carries the instance as JSON text. equals
 * and hashCode compare the label, the extras and the extras entries named by the unknown ids.
 */
package com.garlelio.sdk2.api.generated.thing;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk2.api.Authenticated;
import com.garlelio.sdk2.api.Authenticated.AuthType;
import com.garlelio.sdk2.api.NodeAction;
import com.garlelio.sdk2.api.codec.FieldReader;
import com.garlelio.sdk2.api.codec.FieldWriter;
import com.garlelio.sdk2.api.codec.JsonValues;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.Model.EqualityMode;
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

public class ImpressionInfoHeader implements Parcelable, NodeAction, Authenticated {

    /**
     * Parser used to construct ImpressionInfoHeader instances
     */
    public static final Parser<ImpressionInfoHeader> PARSER = ImpressionInfoHeader::fromJson;

    /**
     * Reads back the single string that writeToParcel writes and reparses it through fromJson, so
     * the parcel format is JSON text and the two sides must change together.
     */
    public static final Parcelable.Creator<ImpressionInfoHeader> CREATOR = new Parcelable.Creator<ImpressionInfoHeader>() {
        @Override
        public ImpressionInfoHeader createFromParcel(Parcel parcel) {
            return ImpressionInfoHeader.fromJson(JsonValues.parse(parcel.readString()));
        }

        @Override
        public ImpressionInfoHeader[] newArray(int size) {
            return new ImpressionInfoHeader[size];
        }
    };

    public static final ImpressionInfoHeaderCodec CODEC = new ImpressionInfoHeaderCodec();
    
    /**
     * Right label text
     */
    public final String rightLabel;

    /**
     * Records whether the label was explicitly set, which can differ from rightLabel being null;
     * toJson and the codec decide from it whether the label is written.
     */
    public final Presence presence;

    /**
     * Any extra values not mapped to a known field
     */
    private final ObjectNode extras;

    /**
     * Names of extras entries listed under "_unknownIds" in the JSON; they feed equals and
     * hashCode and are written back by toJson.
     */
    private final List<String> unknownIds;
    @Override
    public String typeName() {
        return "ImpressionInfoHeader";
    }

    @Override
    public Model convertModel(Model model) {
        return fromModel(model);
    }

    public ImpressionInfoHeader fromModel(Model model) {
        return null;
    }

    @Override
    public boolean isIdentifiable() {
        return false;
    }

    @Override
    public void accept(Visitable.Visitor visitor) {
    }

    @Override
    public Model getIdentity() {
        return identity();
    }

    public ImpressionInfoHeader identity() {
        return null;
    }

    private ImpressionInfoHeader(Builder builder, Presence presence) {
        this.presence = presence;
        this.rightLabel = JsonValues.copy(builder.rightLabel);
        this.extras = JsonValues.copyNode(builder.extras, new String[0]);
        this.unknownIds = JsonValues.copy(builder.unknownIds);
    }

    /**
     * Construct the model from a JSON node
     */
    public static ImpressionInfoHeader fromJson(JsonNode node) {
        // A Java null or a JSON null both yield null; any other non-object node fails the cast on
        // the next line with a ClassCastException.
        if (node == null || node.isNull()) return null;
        // The fields below are removed as they are read, so working on a copy leaves the caller's
        // node unchanged.
        ObjectNode objectNode = ((ObjectNode) node).deepCopy(); // copy to prevent side effects during parsing
        Builder builder = new Builder();
        JsonNode fieldNode;

        // Removing the key keeps it out of extras; for {"right_label":"x","foo":1} the label
        // becomes "x" and extras becomes {"foo":1}.
        fieldNode = objectNode.remove("right_label");
        if (fieldNode != null) {
            builder.setRightLabel(JsonValues.asString(fieldNode));
        }

        // Unknown fields
        builder.setUnknownIds(JsonValues.readList(objectNode.remove("_unknownIds"), JsonValues.STRING_PARSER));
        // Only leftover fields become extras; when nothing is left, extras stays null and not an
        // empty object.
        if (objectNode.size() > 0) { // add any other fields
            builder.setExtras(objectNode);
        }

        return builder.build();
    }

    @Override
    public ObjectNode toJson() {
        ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
        // A label that was never set is omitted, while one set to null is still written.
        if (presence.hasRightLabel) {
            node.put("right_label", JsonValues.toJsonValue(rightLabel));
        }
        if (extras != null) {
            // Extras are merged after the label, so an extras key named "right_label" supplied
            // through the Builder replaces the label just written.
            node.putAll(extras);
        }
        JsonValues.put(node, "_unknownIds", JsonValues.toJsonValue(unknownIds));
        return node;
    }

    @Override
    public String identityKey() {
        // Built from the type name and an empty object only, so every instance returns the same
        // key.
        return "ImpressionInfoHeader" + JsonValues.OBJECT_MAPPER.createObjectNode().toString();
    }

    @Override
    public String toString() {
        return typeName() + toJson().toString();
    }

    @Override
    public int hashCode() {
        return hashCode(EqualityMode.IDENTITY);
    }

    @Override
    public int hashCode(EqualityMode mode) {
        // IDENTITY is turned into STATE and the mode is not read afterwards, so every mode gives
        // the same hash.
        if (mode == null) mode = EqualityMode.IDENTITY;
        int result = 0;
        if (mode == EqualityMode.IDENTITY) {
            mode = EqualityMode.STATE;
        }
        // Unknown-id values are mixed in first, then the label and the whole extras; for
        // unknownIds ["a"], extras {"a":1} and no label, the result is 31*(31*h(1)+0)+h(extras).
        if (unknownIds != null && extras != null) {
            for (String unknownId : unknownIds) {
                JsonNode unknown = extras.get(unknownId);
                result = (31 * result) + (unknown != null ? unknown.hashCode() : 0);
            }
        }
        result = (31 * result) + (rightLabel != null ? rightLabel.hashCode() : 0);
        result = (31 * result) + (extras != null ? extras.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return equals(EqualityMode.IDENTITY, o);
    }

    @Override
    public boolean equals(EqualityMode mode, Object o) {
        if (mode == null) mode = EqualityMode.IDENTITY;
        if (mode == EqualityMode.IDENTITY) {
            mode = EqualityMode.STATE;
        }
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ImpressionInfoHeader other = (ImpressionInfoHeader) o;
        // The check uses the union of both sides' unknown ids, and an id missing on one side is
        // compared as null.
        if (unknownIds != null || other.unknownIds != null) {
            Set<String> unknKeys = new HashSet<>();
            if (unknownIds != null) {
                unknKeys.addAll(unknownIds);
            }
            if (other.unknownIds != null) {
                unknKeys.addAll(other.unknownIds);
            }
            for (String unknKey : unknKeys) {
                JsonNode myUnkn = extras != null ? extras.get(unknKey) : null;
                JsonNode otherUnkn = other.extras != null? other.extras.get(unknKey) : null;
                if (!JsonComparator.areEqual(myUnkn, otherUnkn, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
            }
        }
        // Presence is not compared, so a label set to null equals a label that was never set.
        if (rightLabel != null ? !rightLabel.equals(other.rightLabel) : other.rightLabel != null) return false;
        if (!JsonComparator.areEqual(extras, other.extras, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
        return true;
    }

    @Override
    public Parser getParser() {
        return PARSER;
    }

    @Override
    public ObjectNode getNode() {
        // Hands out a deep copy, so callers cannot change this instance's extras through it.
        return this.extras != null ? this.extras.deepCopy() : null;
    }

    @Override
    public List<String> getUnknowns() {
        // Returns the stored list itself, not a copy.
        return this.unknownIds;
    }

    @Override
    public Map<String, Object> toMap() {
        return new HashMap<>();
    }

    @Override
    public AuthType getAuthType() {
        return AuthType.NONE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The whole state, including extras and unknown ids, goes into one JSON string that
        // CREATOR parses back.
        parcel.writeString(this.toJson().toString());
    }

    public static class Builder implements ModelBuilder {

        /**
         * Current state of this builder
         */
        private BuilderState state;

        /**
         * Right label text
         */
        protected String rightLabel;

        /**
         * Any extra values not mapped to a known field
         */
        private ObjectNode extras;

        private List<String> unknownIds;

        /**
         * Create a new builder instance
         */
        public Builder() {
            // A new BuilderState starts with every field marked unset.
            this.state = new BuilderState();
        }

        /**
         * Set the right label text
         */
        public Builder setRightLabel(String rightLabel) {
            // The field counts as present even when the argument is null.
            state.hasRightLabel = true;
            this.rightLabel = JsonValues.copy(rightLabel);
            return this;
        }

        /**
         * Set any extra values not mapped to a known field
         */
        public Builder setExtras(ObjectNode extras) {
            // Stored as given, and fromJson passes its working copy here.
            this.extras = extras;
            return this;
        }

        public Builder setUnknownIds(List<String> unknownIds) {
            this.unknownIds = unknownIds;
            return this;
        }

        public ImpressionInfoHeader build() {
            // Presence copies the flag, so setter calls after build do not change instances
            // already built.
            return new ImpressionInfoHeader(this, new Presence(state));
        }

        @Override
        public Model buildModel() {
            return build();
        }
    }

    /**
     * Which fields are present in the model
     */
    public static class Presence {

        public final boolean hasRightLabel;

        private Presence(BuilderState state) {
            this.hasRightLabel = state.hasRightLabel;
        }
    }

    /**
     * A set of booleans tracking which fields are set on the Builder
     */
    private static class BuilderState {
        private boolean hasRightLabel;
    }

    /**
     * Codec used to write and read ImpressionInfoHeader instances
     */
    public static class ImpressionInfoHeaderCodec implements Codec<ImpressionInfoHeader, FieldWriter, FieldReader, ObjectType> {

        @Override
        public void write(FieldWriter out, ImpressionInfoHeader value) {
            // The single-argument form always writes a present value.
            write(out, value, true);
        }

        /**
         * When present is false only the constant 2 is written and no field data follows.
         */
        public void write(FieldWriter out, ImpressionInfoHeader value, boolean present) {
            // The marker 2 stands in for the whole value, and the caller must know that no field
            // data follows.
            if (!present) {
                out.writeInt(2);
                return;
            }

            // A null value gets a tag and no field data.
            if (value == null) {
                out.writeTag(value, true);
                return;
            }

            out.writeTag(value, true);

            // read at 350 expects a boolean followed by a string only when it is true, so this
            // write must produce the same order.
            out.write(value.rightLabel, value.presence.hasRightLabel);
        }

        @Override
        public Builder read(FieldReader in, ObjectType objectType) {
            // Returns a Builder, not an instance, and does not read the tag written by write, so
            // the caller handles both the tag and build.
            Builder builder = new Builder();
            // `right_label` String
            if (in.readBoolean()) {
                builder.setRightLabel(in.readString());
            }
            return builder;
        }
    }

}
