/*
 * Holds an immutable filter made of an optional text filter and an optional label, along with any
 * unrecognized JSON fields and a list of unknown ids. Instances are made through FilterBuilder,
 * which records which fields were set; build() freezes those flags into FieldPresence. fromJson
 * turns a JSON object into a builder and then a Filter, and toJson writes back only the present
 * fields plus the extras, so the two form a round trip that the Parcelable support reuses by
 * sending JSON text. FilterCodec offers a second, field-by-field encoding whose write and read
 * must handle fields in the same order.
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
 * A filter
 */
public class Filter implements Parcelable, NodeAction, Authenticated {
    /**
     * Method reference to fromJson, returned by getParser so generic code can build a Filter from
     * JSON without naming this class.
     */
    public static final Parser<Filter> parser = Filter::fromJson;

    /** The codec used by this object */
    public static final FilterCodec codec = new FilterCodec();

    /** A text filter to apply */
    public final String filter;

    /** A label */
    public final String label;


    /** True for all fields that are set */
    public final FieldPresence presence;

    /**
     * JSON fields this type does not know, kept so toJson can emit them again; null when parsing
     * left none.
     */
    private final ObjectNode extras;

    /**
     * Ids read from _unknownIds; equalsWith compares the extras entries named by these ids.
     */
    private final List<String> unknownIds;

    /**
     * Only build() calls this, and the presence it passes is a snapshot, so later setter calls on
     * the same builder leave this instance's flags unchanged.
     */
    private Filter(FilterBuilder builder, FieldPresence presence) {
        this.presence = presence;
        this.filter = JsonValues.copy(builder.filter);
        this.label = JsonValues.copy(builder.label);
        this.extras = JsonValues.copyNode(builder.extras, new String[0]);
        this.unknownIds = JsonValues.copy(builder.unknownIds);
    }

    /**
     * Get an instance of this object from the given JSON object
     */
    public static Filter fromJson(JsonNode json) {
        // Missing or JSON-null input yields null rather than an empty Filter; any other non-object
        // node fails the cast below with ClassCastException.
        if (json == null || json.isNull()) return null;
        ObjectNode objectNode = (ObjectNode) json;
        // Known keys are removed as they are read, so the work happens on a deep copy to leave the
        // caller's node untouched.
        objectNode = objectNode.deepCopy();
        JsonNode node;
        FilterBuilder builder = new FilterBuilder();
        // The presence flag is set whenever the key exists, whatever its value; a missing key
        // leaves the field unset.
        if ((node = objectNode.remove("filter")) != null) {
            builder.setFilter(JsonValues.asString(node));
        }
        if ((node = objectNode.remove("label")) != null) {
            builder.setLabel(JsonValues.asString(node));
        }


        // Removed before the extras check so the id list never ends up among the extras.
        builder.setUnknownIds(JsonValues.readStringList(objectNode.remove("_unknownIds"), JsonValues.STRING_PARSER));

        // Whatever keys remain become extras. Example: {"filter":"a","x":1} gives filter "a",
        // label unset and extras {"x":1}; with no leftover keys extras stays null.
        if (objectNode.size() > 0) builder.setExtras(objectNode);
        return builder.build();
    }

    /**
     * Get this object as a JSON node, suitable for JSON serialization
     */
    @Override
    public ObjectNode toJson() {
        ObjectNode json = JsonValues.OBJECT_MAPPER.createObjectNode();
        // Only present fields are written, so a Filter parsed from JSON without a label also
        // serializes without one.
        if (presence.filterSet) json.put("filter", JsonValues.toJsonValue(this.filter));
        if (presence.labelSet) json.put("label", JsonValues.toJsonValue(this.label));
        // Extras go in after the known fields, so an extras key named filter or label replaces the
        // value written above.
        if (extras != null) json.putAll(extras);
        JsonValues.put(json, "_unknownIds", JsonValues.toJsonValue(unknownIds));
        return json;
    }

    @Override
    public String getTypeName() {
        return "Filter";
    }

    /**
     * This object has nothing to visit.
     */
    @Override
    public void accept(Visitable.Visitor visitor) {

    }

    @Override
    public Filter copy() {
        return null;
    }

    @Override
    public Filter merge(Model in) {
        return null;
    }

    @Override
    public ObjectNode getNode() {
        // Hands out a deep copy so callers cannot change the extras this instance keeps.
        return extras != null ? extras.deepCopy() : null;
    }

    @Override
    public List<String> getUnknowns() {
        return unknownIds;
    }

    @Override
    public Map<String, Object> getValues() {
        // A fresh empty map on each call.
        return new HashMap<>();
    }

    @Override
    public Parser getParser() {
        return parser;
    }

    @Override
    public AuthType getAuthType() {
        return AuthType.NONE;
    }

    @Override
    public boolean isPartial() {
        return false;
    }

    @Override
    public String describe() {
        return "Filter" + JsonValues.OBJECT_MAPPER.createObjectNode().toString();
    }

    @Override
    public String toString() {
        return getTypeName() + toJson().toString();
    }

    @Override
    public boolean equals(Object o) {
        return equalsWith(Model.EqualityMode.IDENTITY, o);
    }

    @Override
    public boolean equalsWith(Model.EqualityMode mode, Object obj) {
        // A null mode falls back to IDENTITY, and IDENTITY is then treated the same as STATE.
        if (mode == null) mode = Model.EqualityMode.IDENTITY;
        if (mode == Model.EqualityMode.IDENTITY) mode = Model.EqualityMode.STATE;

    if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        Filter other = (Filter) obj;
        // For every id in the union of both lists, the extras entries under that id must match
        // under the ANY_NUMERICAL comparison mode; a missing entry on both sides counts as a
        // match.
        if (unknownIds != null || other.unknownIds != null) {
            Set<String> keys = new HashSet<>();
            if (unknownIds != null) {
                keys.addAll(unknownIds);
            }
            if (other.unknownIds != null) {
                keys.addAll(other.unknownIds);
            }
            for (String key : keys) {
                JsonNode e1 = this.extras != null ? this.extras.get(key) : null;
                JsonNode e2 = other.extras != null ? other.extras.get(key) : null;
                if (!JsonComparator.areEqual(e1,  e2, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
            }
        }

        // Presence flags take no part here, so a field set explicitly to null equals the same
        // field left unset.
        if ((filter != null ? !filter.equals(other.filter) : other.filter != null)) return false;
        if ((label != null ? !label.equals(other.label) : other.label != null)) return false;


        if (!JsonComparator.areEqual(extras,  other.extras, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Uses only filter and label, which equalsWith also requires to match, so equal objects
        // hash alike.
        return hashCodeWith(Model.EqualityMode.IDENTITY);
    }

    @Override
    public int hashCodeWith(Model.EqualityMode mode) {
        if (mode == null) mode = Model.EqualityMode.IDENTITY;
        if (mode == Model.EqualityMode.IDENTITY) mode = Model.EqualityMode.STATE;

    int result = 0;

        // Extras and unknown ids are compared with numerical equivalence in equalsWith, so they
        // are left out of the hash.
        result = 31 * result + (filter != null ? filter.hashCode() : 0);
        result = 31 * result + (label != null ? label.hashCode() : 0);

        return result;
    }

    public static class FilterBuilder implements ModelBuilder {

        /** A text filter to apply */
        protected String filter;

        /** A label */
        protected String label;


        private ObjectNode extras;

        /**
         * Mutable flags flipped by each setter; build() copies them into a FieldPresence so the
         * built Filter keeps the state of that moment.
         */
        private PresenceFlags flags = new PresenceFlags();
        private List<String> unknownIds;


        /**
         * Set the given field
         */
        public FilterBuilder setFilter(String filter) {
            this.flags.filterSet = true;
            this.filter = JsonValues.copy(filter);
            return this;
        }

        /**
         * Set the given field
         */
        public FilterBuilder setLabel(String label) {
            this.flags.labelSet = true;
            this.label = JsonValues.copy(label);
            return this;
        }

        /**
         * Extra JSON fields that are not part of the spec.
         */
        public FilterBuilder setExtras(ObjectNode extras) {
            // The node is stored as given. The Filter constructor passes it through
            // JsonValues.copyNode, and fromJson hands in its own deep copy.
            this.extras = extras;
            return this;
        }

        /**
         * Unknown ids
         */
        public FilterBuilder setUnknownIds(List<String> unknownIds) {
            // Stored as given; the Filter constructor passes it through JsonValues.copy.
            this.unknownIds = unknownIds;
            return this;
        }

        public Filter build() {
            // The builder stays usable after this call, and each build() takes a fresh snapshot of
            // the flags.
            return new Filter(this, new FieldPresence(flags));
        }

        @Override
        public Model buildModel() {
            return build();
        }
    }

    public static class FieldPresence {

        /** A text filter to apply */
        public final boolean filterSet;

        /** A label */
        public final boolean labelSet;

        private FieldPresence(PresenceFlags builder) {

            this.filterSet = builder.filterSet;
            this.labelSet = builder.labelSet;
        }
    }


    /**
     * Mutable counterpart of FieldPresence, private so only the builder can flip the flags.
     */
    private static class PresenceFlags {

        private boolean filterSet;
        private boolean labelSet;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole object travels as JSON text, so parceling carries presence and extras exactly
        // as toJson does.
        dest.writeString(toJson().toString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Filter> CREATOR = new Parcelable.Creator<Filter>() {
        @Override
        public Filter createFromParcel(Parcel source) {
            // Reverses writeToParcel by parsing the text and going through fromJson again.
            return Filter.fromJson(JsonValues.parse(source.readString()));
        }

        @Override
        public Filter[] newArray(int size) {
            return new Filter[size];
        }
    };



    public static class FilterCodec implements Codec<Filter, FieldWriter, FieldReader, ObjectType> {

        @Override
        public void write(FieldWriter out, Filter value) {
            // The single-argument form always takes the present path, writing the value and then
            // both fields.
            write(out, value, true);
        }

        public void write(FieldWriter out, Filter value, boolean present) {
            if (!present) {
                // With present false, only type id 3 is written and none of the fields.
                out.writeInt(3);
            } else {
                if (value == null) {
                    // A null value is written as such and the method returns before the field
                    // writes, which would otherwise read value.filter.
                    out.write(value, true);
                    return;
                }
                out.write(value, true);
                    // Each field is written together with its presence flag. read() reads them in
                    // the same order, filter first and then label, so the two methods must stay in
                    // step.
                    out.write(value.filter, value.presence.filterSet );
                    out.write(value.label, value.presence.labelSet );
            }
        }

        @Override
        public FilterBuilder read(FieldReader reader, ObjectType type) {
            FilterBuilder builder = new FilterBuilder();

            // A field is set only when the reader reports it present, so presence flags carry over
            // through write() and read().
            if (reader.readFlag()) builder.setFilter(reader.readString());
            // Label is read second, matching the order in write().
            if (reader.readFlag()) builder.setLabel(reader.readString());
            // Returns the builder rather than a Filter, leaving the call to build() to the caller.
            return builder;
        }
    }
}
