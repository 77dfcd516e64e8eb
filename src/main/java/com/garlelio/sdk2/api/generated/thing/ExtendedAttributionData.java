/*
 * Holds an immutable attribution text record (quote, blurb, comment and a string-to-string map of
 * additional values) and converts it between JSON, Android parcels and a slot-based field codec.
 * Builder setters record which fields were set in a PresenceBuilder. build() freezes those flags
 * into Presence, so toJson and Serializer.write emit only fields that were set. fromJson removes
 * each known key from a copy of the input and keeps the rest as extras, along with the _unknownIds
 * list, so unrecognised keys are carried through. Equality and hashing compare all values plus
 * extras, since the type reports no identity and holds no nested models.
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
import com.garlelio.sdk2.api.model.Model.EqualityMode;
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

@SuppressWarnings("unused")
public class ExtendedAttributionData implements Parcelable, NodeAction, Authenticated {

    /**
     * Names of keys whose values are kept in extras; equality and hashing look them up in extras
     * instead of comparing this list itself.
     */
    private final List<String> unknownIds;

    /**
     * JSON keys left after fromJson removed the known fields; null when none remained.
     */
    private final ObjectNode extras;

    /**
     * Internal object that keeps track of which fields are present.
     */
    public final Presence presence;

    public final String quote;

    public final String blurb;

    public final String comment;

    /**
     * Filled by fromJson through JsonValues.readMap and by Serializer.read through the holder
     * schema.
     */
    public final Map<String, String> additionalValues;

    /**
     * Internal constructor.  Use a {@link Builder} to construct.
     */
    private ExtendedAttributionData(Builder builder, Presence presence) {
        // Presence arrives as its own argument, so the flags are fixed when build() runs and later
        // builder calls cannot change them.
        this.presence = presence;
        this.quote = JsonValues.copy(builder.quote);
        this.blurb = JsonValues.copy(builder.blurb);
        this.comment = JsonValues.copy(builder.comment);
        this.additionalValues = JsonValues.copy(builder.additionalValues);
        // initialize extras
        this.extras = JsonValues.copyNode(builder.extras, new String[0]);
        this.unknownIds = JsonValues.copy(builder.unknownIds);
    }

    /**
     * Creates an object from raw data.
     */
    public static ExtendedAttributionData fromJson(JsonNode node) {
        // A missing node or a JSON null yields null; any other non-object node fails the
        // ObjectNode cast with a ClassCastException.
        if (node == null || node.isNull()) return null;
        // A deep copy is taken because known keys are removed below; whatever keys remain become
        // extras, and the caller's node is not modified.
        ObjectNode data = ((ObjectNode) node).deepCopy();
        Builder builder = new Builder();
        JsonNode field;
        // Only keys found in the input are flagged, so {"quote":"q","blurb":"b"} yields hasQuote
        // and hasBlurb set, with comment and additionalValues absent.
        field = data.remove("quote");
        if (field != null) builder.setQuote(JsonValues.asString(field));
        field = data.remove("blurb");
        if (field != null) builder.setBlurb(JsonValues.asString(field));
        field = data.remove("comment");
        if (field != null) builder.setComment(JsonValues.asString(field));
        field = data.remove("additional_values");
        if (field != null) builder.setAdditionalValues(JsonValues.readMap(field, JsonValues.STRING_PARSER));
        field = data.remove("_unknownIds");
        // Read unconditionally, so field is null here when the input has no _unknownIds key.
        builder.setUnknownIds(JsonValues.readList(field, JsonValues.STRING_PARSER));
        // Extras are set only for a non-empty leftover object; otherwise they stay null.
        if (data.size() > 0) builder.setExtras(data);
        return builder.build();
    }

    @Override
    public ObjectNode toJson() {
        ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
        // Presence, not nullness, decides each key: a field set to null through its setter is
        // still written, and one never set is left out.
        if (presence.hasAdditionalValues) node.put("additional_values", JsonValues.toJsonValue(additionalValues));
        if (presence.hasBlurb) node.put("blurb", JsonValues.toJsonValue(blurb));
        if (presence.hasComment) node.put("comment", JsonValues.toJsonValue(comment));
        if (presence.hasQuote) node.put("quote", JsonValues.toJsonValue(quote));
        // Extras go in last, so an extras key equal to a field name set through Builder.setExtras
        // would replace that field's value.
        if (extras != null) node.putAll(extras);
        JsonValues.put(node, "_unknownIds", JsonValues.toJsonValue(unknownIds));
        return node;
    }

    @Override
    public String identityKey() {
        // The key is the type name followed by an empty object node.
        ObjectNode idNode = JsonValues.OBJECT_MAPPER.createObjectNode();
        // An empty object node renders as {}, so every instance yields the same key,
        // ExtendedAttributionData{}.
        return typeName() + idNode.toString();
    }

    @Override
    public String typeName() {
        return "ExtendedAttributionData";
    }

    @Override
    public String toString() {
        return typeName() + toJson().toString();
    }

    @Override
    public int hashCode() {
        // A null mode resolves to STATE in hash, the same mode equals() ends up using.
        return hash(null);
    }

    @Override
    public int hash(EqualityMode mode) {
        if (mode == null) {
            mode = EqualityMode.IDENTITY;
        }
        // Identity comparisons fall back to state for this type.
        if (mode == EqualityMode.IDENTITY) {
            mode = EqualityMode.STATE;
        }
        int hash = 0;
        // Values kept in extras under each unknown id are folded in first; this is skipped when
        // either the list or extras is null.
        if (unknownIds != null && extras != null) {
            for (String unknownId : unknownIds) {
                JsonNode unknownNode = extras.get(unknownId);
                hash = 31 * hash + (unknownNode != null ? unknownNode.hashCode() : 0);
            }
        }
        // No field here takes the mode, so the resolved mode does not affect the result.
        hash = 31 * hash + (quote != null ? quote.hashCode() : 0);
        hash = 31 * hash + (blurb != null ? blurb.hashCode() : 0);
        hash = 31 * hash + (comment != null ? comment.hashCode() : 0);
        hash = 31 * hash + (additionalValues != null ? additionalValues.hashCode() : 0);
        hash = 31 * hash + (extras != null ? extras.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object o) {
        return matches(EqualityMode.IDENTITY, o);
    }

    @Override
    public boolean matches(EqualityMode mode, Object o) {
        // Identity comparisons fall back to state for this type.
        if (mode == null) {
            mode = EqualityMode.IDENTITY;
        }
        if (mode == EqualityMode.IDENTITY) {
            mode = EqualityMode.STATE;
        }
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ExtendedAttributionData that = (ExtendedAttributionData) o;
        // Compares the extra values of the union of both objects' unknown ids.
        if (unknownIds != null || that.unknownIds != null) {
            // This local set shadows the field, hence the explicit this.unknownIds below.
            Set<String> unknownIds = new HashSet<>();
            if (this.unknownIds!= null) unknownIds.addAll(this.unknownIds);
            if (that.unknownIds != null) unknownIds.addAll(that.unknownIds);
            for (String unknownId : unknownIds) {
                JsonNode unknownNode = null;
                if (extras != null) unknownNode = extras.get(unknownId);
                JsonNode thatUnknownNode = null;
                if (that.extras != null) thatUnknownNode = that.extras.get(unknownId);
                if (!JsonComparator.areEqual(unknownNode, thatUnknownNode,
                        JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
            }
        }
        if (quote != null ? !quote.equals(that.quote) : that.quote != null) return false;
        if (blurb != null ? !blurb.equals(that.blurb) : that.blurb != null) return false;
        if (comment != null ? !comment.equals(that.comment) : that.comment != null) return false;
        if (additionalValues != null ? !additionalValues.equals(that.additionalValues) : that.additionalValues != null)
            return false;
        // The full extras comparison also covers leftover keys not named in unknownIds.
        if (!JsonComparator.areEqual(extras, that.extras, JsonComparator.ComparisonMode.ANY_NUMERICAL))
            return false;
        return true;
    }

    @Override
    public Parser parser() {
        return PARSER;
    }

    @Override
    public void accept(Visitable.Visitor visitor) {

    }

    @Override
    public boolean hasIdentity() {
        return false;
    }

    @Override
    public ObjectNode getNode() {
        // Returns a deep copy so the stored extras cannot be changed by callers; null when there
        // were no leftover keys.
        return extras != null ? extras.deepCopy() : null;
    }

    @Override
    public List<String> getUnknowns() {
        // Returns the stored list itself; no copy is made here.
        return unknownIds;
    }

    @Override
    public Map<String, Object> children() {
        // No field holds a nested model, so a new empty map is returned on each call.
        Map<String, Object> objs = new HashMap<>();
        return objs;
    }

    @Override
    public AuthType getAuthType() {
        return AuthType.NONE;
    }

    /**
     * Always returns null for this type.
     */
    public ExtendedAttributionData copy() {
        return null;
    }

    /**
     * Always returns null for this type.
     */
    public ExtendedAttributionData copyWith(Model model) {
        return null;
    }

    @Override
    public Model duplicate() {
        // Passes on the null result of copy(), so callers of duplicate() must handle null.
        return copy();
    }

    @Override
    public Model duplicateWith(Model model) {
        return copyWith(model);
    }

    /**
     * Provides builder methods for creating {@link ExtendedAttributionData} objects.
     */
    public static class Builder implements ModelBuilder {
        /**
         * Each setter raises its flag here even for a null argument; build() freezes these flags
         * as an immutable Presence.
         */
        private PresenceBuilder presence = new PresenceBuilder();
        protected String quote;
        protected String blurb;
        protected String comment;
        protected Map<String, String> additionalValues;
        private ObjectNode extras;
        private List<String> unknownIds;

        public Builder setQuote(String quote) {
            presence.hasQuote = true;
            this.quote = JsonValues.copy(quote);
            return this;
        }

        public Builder setBlurb(String blurb) {
            presence.hasBlurb = true;
            this.blurb = JsonValues.copy(blurb);
            return this;
        }

        public Builder setComment(String comment) {
            presence.hasComment = true;
            this.comment = JsonValues.copy(comment);
            return this;
        }

        public Builder setAdditionalValues(Map<String,String> additionalValues) {
            presence.hasAdditionalValues = true;
            this.additionalValues = JsonValues.copy(additionalValues);
            return this;
        }

        public Builder setExtras(ObjectNode extras) {
            // Stored without copying or presence tracking; the constructor passes it through
            // JsonValues.copyNode.
            this.extras = extras;
            return this;
        }

        public Builder setUnknownIds(List<String> unknownIds) {
            this.unknownIds = unknownIds;
            return this;
        }

        /**
         * Builds a ExtendedAttributionData object.
         */
        public ExtendedAttributionData build() {
            // A new Presence per call lets one builder yield several objects, each keeping the
            // flags it had at build time.
            return new ExtendedAttributionData(this, new Presence(presence));
        }

        @Override
        public Model buildModel() {
            return build();
        }
    }

    /**
     * Internal builder used to build the Presence object.
     */
    private static class PresenceBuilder {
        /**
         * Mutable counterpart of Presence; extras and unknownIds have no flag.
         */
        private boolean hasQuote;
        private boolean hasBlurb;
        private boolean hasComment;
        private boolean hasAdditionalValues;
    }

    /**
     * Keeps track of which fields are present.
     */
    public static class Presence {
        /**
         * Read by toJson and Serializer.write to decide which fields to emit.
         */
        public final boolean hasQuote;
        public final boolean hasBlurb;
        public final boolean hasComment;
        public final boolean hasAdditionalValues;

        private Presence(PresenceBuilder builder) {
            this.hasQuote = builder.hasQuote;
            this.hasBlurb = builder.hasBlurb;
            this.hasComment = builder.hasComment;
            this.hasAdditionalValues = builder.hasAdditionalValues;
        }
    }

    /**
     * Method reference to fromJson, so parser() shares its null handling and leftover-key capture.
     */
    public static final Parser<ExtendedAttributionData> PARSER = ExtendedAttributionData::fromJson;

    // Parcelable boilerplate

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Sends the object as its JSON text; createFromParcel rebuilds it through fromJson, and
        // since only present keys are written, the presence flags survive the round trip.
        parcel.writeString(toJson().toString());
    }

    public static final Creator<ExtendedAttributionData> CREATOR
            = new Creator<ExtendedAttributionData>() {
        @Override
        public ExtendedAttributionData createFromParcel(Parcel parcel) {
            JsonNode data = JsonValues.parse(parcel.readString());
            return ExtendedAttributionData.fromJson(data);
        }

        @Override
        public ExtendedAttributionData[] newArray(int i) {
            return new ExtendedAttributionData[i];
        }
    };

    // Codec boilerplate

    public static class Serializer implements Codec<ExtendedAttributionData, FieldWriter, FieldReader, Serializer.Holder> {

        @Override
        public void write(FieldWriter dst, ExtendedAttributionData value) {
            // The two-argument form always treats the record as present.
            write(dst, value, true);
        }

        public void write(FieldWriter dst, ExtendedAttributionData value, boolean present) {
            if (!present) {
                // When present is false, five empty slots are written even though the record has only
                // four fields.
                dst.skip(5);
                return;
            }
            // A null value writes only a tag marked present, with none of the four field slots
            // following it.
            if (value == null) {
                dst.writeTag(value, true);
                return;
            }
            dst.writeTag(value, true);
            // The order is additionalValues, blurb, comment, quote; read() reads them in the same
            // order.
            dst.write(value.additionalValues, value.presence.hasAdditionalValues);
            dst.write(value.blurb, value.presence.hasBlurb);
            dst.write(value.comment, value.presence.hasComment);
            dst.write(value.quote, value.presence.hasQuote);
        }

        @Override
        public Builder read(FieldReader reader, Holder holder) {
            Builder builder = new Builder();
            // additionalValues is decoded through the holder's schema and cast from a raw Map, so
            // key and value types are not checked here.
            if (reader.readFlag()) reader.readValue(holder.data, null, o -> builder.setAdditionalValues((Map) o));
            // A false flag leaves the field unset, keeping the builder's presence equal to the
            // flags the writer used.
            if (reader.readFlag()) builder.setBlurb(reader.readString());
            if (reader.readFlag()) builder.setComment(reader.readString());
            if (reader.readFlag()) builder.setQuote(reader.readString());
            return builder;
        }

        public static class Holder extends ObjectType {
            /**
             * Schema handed to the Holder; read() uses it to decode the additionalValues slot.
             */
            public final Schema data;

            public Holder(Schema schema) {
                super(schema);
                data = schema;
            }
        }
    }

    /**
     * Serializer has no fields, so one shared instance serves every caller.
     */
    public static final Serializer SERIALIZER = new Serializer();
}
