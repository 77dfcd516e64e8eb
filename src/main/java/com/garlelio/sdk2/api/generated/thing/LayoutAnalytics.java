/*
 * Groups one context record and a list of layout action records, and converts the pair between
 * JSON, Android parcels and a positional field codec. fromJson takes contextData and actionData
 * out of a copy of the input, parsing each list entry with LayoutActionData.FACTORY, and keeps any
 * other keys as extras. Builder setters mark fields present, so toJson writes only those. Equality
 * and hashing hand the nested values to Equality with the resolved mode. The Mapper writes the
 * list slot first and then delegates the context to LayoutContextData.converter, and read consumes
 * the slots in the same order.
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

public class LayoutAnalytics implements Parcelable, NodeAction, Authenticated {
    public final LayoutContextData contextData;
    public final List<LayoutActionData> actionData;
    /**
     * Members of the input JSON left after the two known keys and _unknownIds are removed.
     */
    private final ObjectNode extras;
    /**
     * Keys in extras whose entries equalsWith and hashCodeWith compare or hash individually.
     */
    private final List<String> unknownIds;

    /**
     * Tells toJson and the Mapper which of the two fields a setter touched, even when the value is
     * null.
     */
    public final PresentFlags present;

    public static final Parser<LayoutAnalytics> FACTORY = LayoutAnalytics::fromJson;

    private LayoutAnalytics(Builder builder, PresentFlags present) {
        this.present = present;
        this.contextData = JsonValues.copy(builder.contextData);
        this.actionData = JsonValues.copy(builder.actionData);
        this.extras = JsonValues.copyNode(builder.extras, new String[0]);
        this.unknownIds = JsonValues.copy(builder.unknownIds);

    }

    /**
     * The input must be an object node or the cast fails. For example,
     * {"contextData":{…},"actionData":[{…},{…}],"x":2} gives a context, a two-entry list and
     * extras {"x":2}.
     */
    public static LayoutAnalytics fromJson(JsonNode node) {
        if (node == null || node.isNull()) return null;
        // Deep copy so that the removals below leave the caller's node intact.
        ObjectNode fields = ((ObjectNode) node).deepCopy();
        Builder builder = new Builder();
        JsonNode n;
        if ((n=fields.remove("contextData")) != null) {
            builder.setContextData(LayoutContextData.fromJson(n));
        }
        if ((n=fields.remove("actionData")) != null) {
            // Each list element is parsed by LayoutActionData.fromJson, so a JSON null element
            // goes through that method's null handling.
            builder.setActionData(JsonValues.readList(n, LayoutActionData.FACTORY));
        }
        // Removed here so that _unknownIds does not end up in extras.
        builder.setUnknownIds(JsonValues.readList(fields.remove("_unknownIds"), JsonValues.STRING_PARSER));
        if (fields.size() > 0) builder.setExtras(fields);
        return builder.build();
    }

    /**
     * The key order is actionData then contextData. Extras are merged afterwards and replace any
     * known key they share.
     */
    @Override
    public ObjectNode toJson() {
        ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
        if (present.actionData) {
            node.put("actionData", JsonValues.toJsonValue(actionData));
        }
        if (present.contextData) {
            node.put("contextData", JsonValues.toJsonValue(contextData));
        }
        if (extras != null) node.putAll(extras);
        JsonValues.put(node, "_unknownIds", JsonValues.toJsonValue(unknownIds));
        return node;
    }

    @Override
    public String cacheKey() {
        return "LayoutAnalytics" + JsonValues.OBJECT_MAPPER.createObjectNode().toString();
    }

    @Override public String getTypeName() {
        return "LayoutAnalytics";
    }

    @Override
    public boolean isTransient() {
        return false;
    }

    @Override
    public void visit(Visitable.Visitor visitor) {
    }

    @Override
    public String toString() {
        return getTypeName() + toJson().toString();
    }

    @Override
    public int hashCode() {
        return hashCodeWith(EqualityMode.IDENTITY);
    }

    @Override
    public int hashCodeWith(EqualityMode equalityMode) {
        // Null and IDENTITY both resolve to STATE, and the resolved mode is what the nested
        // Equality calls receive.
        EqualityMode mode = equalityMode != null ? equalityMode : EqualityMode.IDENTITY;
        if (mode == EqualityMode.IDENTITY) mode = EqualityMode.STATE;
        int result = 0;

        // Extras named by unknown ids are hashed first, and an id absent from extras contributes
        // 0.
        if (unknownIds != null && extras != null) {
            for (String id : unknownIds) {
                JsonNode node = extras.get(id);
                result = 31 * result + (node != null ? node.hashCode() : 0);
            }
        }

        result = 31 * result + Equality.hash(mode, contextData);
        // A null list adds 0, while contextData is always handed to Equality.hash as it stands,
        // null or not.
        result = 31 * result + (actionData != null ? Equality.hash(mode, actionData) : 0);
        result = 31 * result + (extras != null ? extras.hashCode() : 0);
  
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return equalsWith(EqualityMode.IDENTITY, o);
    }

    @Override
    public boolean equalsWith(EqualityMode equalityMode, Object o) {
        EqualityMode mode = equalityMode != null ? equalityMode : EqualityMode.IDENTITY;
        if (mode == EqualityMode.IDENTITY) mode = EqualityMode.STATE;
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LayoutAnalytics that = (LayoutAnalytics) o;

        // Compares the union of both sides' unknown ids, treating an entry missing from an extras
        // object as null.
        if (this.unknownIds != null || that.unknownIds != null) {
            Set<String> set = new HashSet<>();
            if (this.unknownIds != null) set.addAll(this.unknownIds);
            if (that.unknownIds != null) set.addAll(that.unknownIds);
            for (String id : set) {
                JsonNode n1 = this.extras != null ? this.extras.get(id) : null;
                JsonNode n2 = that.extras != null ? that.extras.get(id) : null;
                if (!JsonComparator.areEqual(n1, n2, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
            }
        }

        // Nested values are compared through Equality using the resolved mode rather than plain
        // equals.
        if (!Equality.areEqual(mode, contextData, that.contextData)) return false;
        if (!Equality.areEqual(mode, actionData, that.actionData)) return false;
        if (!JsonComparator.areEqual(extras, that.extras, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
  
        return true;
    }

    @Override
    public Parser getParser() {
        return FACTORY;
    }

    @Override
    public ObjectNode getNode() {
        // Deep copy, so callers cannot change this instance's extras through the result.
        return extras != null ? extras.deepCopy() : null;
    }

    @Override
    public List<String> getUnknowns() {
        return unknownIds;
    }

    @Override
    public Model resolve(Model src) {
        return resolveWith(src);
    }

    public LayoutAnalytics resolveWith(Model src) {
        return null;
    }

    @Override
    public Model copy() {
        return copyResolved();
    }

    public LayoutAnalytics copyResolved() {
        return null;
    }

    @Override
    public Map<String, Object> toMap() {
        // Holds both field values under their JSON key names, including nulls and fields that were
        // never set.
        Map<String, Object> data = new HashMap<>();
        data.put("contextData", contextData);
        data.put("actionData", actionData);
        return data;
    }

    @Override
    public AuthType getAuthType() {
        return AuthType.NONE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads back the JSON string that writeToParcel writes and parses it with fromJson.
     */
    public static final Creator<LayoutAnalytics> CREATOR = new Creator<LayoutAnalytics>() {
        @Override
        public LayoutAnalytics createFromParcel(Parcel source) {
            return fromJson(JsonValues.parse(source.readString()));
        }

        @Override
        public LayoutAnalytics[] newArray(int size) {
            return new LayoutAnalytics[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toJson().toString());
    }

    /**
     * Mutable flags that the Builder setters switch on and that build copies.
     */
    private static class PresentFlagsBuilder {
        private boolean contextData;
        private boolean actionData;
  
    }

    /**
     * Frozen at build time, so later builder changes do not reach instances already built.
     */
    public static class PresentFlags {
        public final boolean contextData;
        public final boolean actionData;
  
        private PresentFlags(PresentFlagsBuilder builder) {
            this.contextData = builder.contextData;
            this.actionData = builder.actionData;
  
        }
    }

    public static class Builder implements ModelBuilder {
        protected LayoutContextData contextData;
        protected List<LayoutActionData> actionData;
        private ObjectNode extras;
        private List<String> unknownIds;

        private PresentFlagsBuilder flags = new PresentFlagsBuilder();


        @Override
        public Model buildSelf() {
            return build();
        }

        public Builder setContextData(LayoutContextData contextData) {
            flags.contextData = true;
            this.contextData = JsonValues.copy(contextData);
            return this;
        }

        /**
         * Sets the flag even for a null list, so toJson then writes the actionData key.
         */
        public Builder setActionData(List<LayoutActionData> actionData) {
            flags.actionData = true;
            this.actionData = JsonValues.copy(actionData);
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

        /**
         * Each call takes a fresh snapshot of the flags.
         */
        public LayoutAnalytics build() {
            return new LayoutAnalytics(this, new PresentFlags(flags));
        }
    }

    /**
     * Codec whose read side needs a Resolver, because the list slot is decoded against the Schema
     * that the Resolver carries.
     */
    public static class Mapper implements Codec<LayoutAnalytics, FieldWriter, FieldReader, Mapper.Resolver> {
        /**
         * Keeps the Schema passed to ObjectType so that read can use it to decode the actionData
         * list.
         */
        public static class Resolver extends ObjectType {
            public final Schema source;
            public Resolver(Schema simple) {
                super(simple);
                source = simple;
            }
        }

        @Override
        public void write(FieldWriter out, LayoutAnalytics value) {
            writeWith(out, value, true);
        }

        public void writeWith(FieldWriter out, LayoutAnalytics value, boolean present) {
            // Even when not present, the nested context fields are written as absent so the
            // reader's positions stay aligned.
            if (!present) {
                out.skip(2);
                LayoutContextData.converter.write(out, null, false);
                return;
            }

            // A null value writes the tag and then an absent nested context, but no list slot.
            if (value == null) {
                out.writeTag(value, true);
                LayoutContextData.converter.write(out, null, false);
                return;
            }

            // Writes the list slot first and then the nested context through its own converter,
            // which is the order read expects.
            out.writeTag(value, true);
            out.write(value.actionData, value.present.actionData);
            LayoutContextData.converter.write(out, value.contextData, value.present.contextData);
        }

        @Override
        public Builder read(FieldReader in, Resolver hints) {
            Builder builder = new Builder();
            if (in.readFlag()) in.readValue(hints.source, null, value -> builder.setActionData((List) value));
            // readFlag(2) reads the context flag by position, after the list slot, matching the
            // layout written above.
            if (in.readFlag(2)) in.readValue(LayoutContextData.converter, null, builder::setContextData);
            return builder;
        }
    }

    public static final Mapper MAPPER = new Mapper();
}
