/*
 * Holds a layout's background colour, font colour and item traits in final fields, and moves them
 * between JSON, an Android Parcel and a field codec. fromJson takes each known key off a deep copy
 * of the input and passes it to a Builder, whose setters mark that field present. Any keys left
 * over are kept as extras, and build freezes the marks into PresentFlags. toJson writes back only
 * the marked fields, then the extras and the unknown-id list, so a parse followed by toJson keeps
 * track of which keys appeared. Equality and hashing look at field values and extras but not at
 * the present marks.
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
import com.garlelio.sdk2.api.model.Traversal;
import com.garlelio.sdk2.api.model.spec.objecttype.ObjectType;
import com.garlelio.util.json.JsonComparator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Display Attributes that apply to a layout
 */
public class LayoutDisplayAttributes implements Parcelable, NodeAction, Authenticated {

    /**
     * getFactory returns this method reference so that generic code can rebuild this type from a
     * JsonNode.
     */
    public static final Parser<LayoutDisplayAttributes> parser = LayoutDisplayAttributes::fromJson;

    public final LayoutTraits item;
    public final HexColors backgroundColor;
    public final HexColors fontColor;

    /**
     * Only build calls this constructor. presentFlags is a snapshot taken at that moment, so
     * calling setters on the same Builder later does not change the marks of an object already
     * built.
     */
    private LayoutDisplayAttributes(Builder builder, PresentFlags presentFlags) {
        this.item = JsonValues.copy(builder.item);
        this.backgroundColor = JsonValues.copy(builder.backgroundColor);
        this.fontColor = JsonValues.copy(builder.fontColor);

        this.extras = JsonValues.copyNode(builder.extras, new String[0]);

        this.unknownIds = JsonValues.copy(builder.unknownIds);

        this.presentFlags = presentFlags;
    }

    /**
     * Java null and JSON null both return null. Any other node that is not an object fails the
     * ObjectNode cast with a ClassCastException. Working on a deep copy leaves the caller's node
     * untouched while known keys are removed from the copy.
     */
    public static LayoutDisplayAttributes fromJson(JsonNode json) {
        if (json == null || json.isNull()) return null;
        ObjectNode extras = ((ObjectNode) json).deepCopy();
        Builder builder = new Builder();

        // Jackson's remove returns null only when the key is missing. A key that holds an explicit
        // JSON null still reaches the parser and the setter, so the field is marked present.
        JsonNode item = extras.remove("item");
        if (item != null) {
            builder.item(LayoutTraits.fromJson(item));
        }

        JsonNode backgroundColor = extras.remove("backgroundColor");
        if (backgroundColor != null) {
            builder.backgroundColor(HexColors.fromJson(backgroundColor));
        }

        JsonNode fontColor = extras.remove("fontColor");
        if (fontColor != null) {
            builder.fontColor(HexColors.fromJson(fontColor));
        }

        // The id list is read whether or not the key exists. Removing it here keeps it out of the
        // extras.
        JsonNode unknownIds = extras.remove(UNKNOWN_ID_KEY);
        builder.unknownIds(JsonValues.readList(unknownIds, JsonValues.STRING_PARSER));

        // Only keys that no branch above removed are left. For example, {"fontColor":…, "zoom":1}
        // leaves extras of {"zoom":1}. An empty remainder leaves extras null.
        if (extras.size() > 0) {
            builder.extras(extras);
        }

        return builder.build();
    }

    // Unknown properties
    private final ObjectNode extras;
    /**
     * Key under which the list of unknown ids travels. toJson writes the same literal, so fromJson
     * finds it again.
     */
    private static final String UNKNOWN_ID_KEY = "_unknownIds";
    private final List<String> unknownIds;

    @Override
    public ObjectNode toJson() {
        // Jackson's ObjectNode keeps insertion order, so the known fields come out as
        // backgroundColor, fontColor, item, followed by the extras.
        ObjectNode json = JsonValues.OBJECT_MAPPER.createObjectNode();
        // A field is written only if its setter ran, even when the setter was given null. This
        // keeps a field that was set apart from one that was never set.
        if (presentFlags.backgroundColor) {
            json.put("backgroundColor", JsonValues.toJsonValue(backgroundColor));
        }
        if (presentFlags.fontColor) {
            json.put("fontColor", JsonValues.toJsonValue(fontColor));
        }
        if (presentFlags.item) {
            json.put("item", JsonValues.toJsonValue(item));
        }

        // Include unknowns if available
        if (extras != null) {
            // putAll runs after the known fields, so an extras entry with the same name as a known
            // field replaces that field in the output.
            json.putAll(extras);
        }
        JsonValues.put(json, "_unknownIds", JsonValues.toJsonValue(unknownIds));
        return json;
    }

    /**
     * Collects values for build. Each typed setter also raises its flag, while extras and
     * unknownIds are stored as given and raise no flag.
     */
    public static class Builder implements ModelBuilder {

        protected LayoutTraits item;
        protected HexColors backgroundColor;
        protected HexColors fontColor;

        // Unknown properties
        private ObjectNode extras;
        private List<String> unknownIds;

        /**
         * Mutable marks that record which typed setters have run. build copies them into
         * PresentFlags.
         */
        private FlagBuilder flags = new FlagBuilder();

        public Builder item(LayoutTraits item) {
            flags.item = true;
            this.item = JsonValues.copy(item);
            return this;
        }

        public Builder backgroundColor(HexColors backgroundColor) {
            flags.backgroundColor = true;
            this.backgroundColor = JsonValues.copy(backgroundColor);
            return this;
        }

        public Builder fontColor(HexColors fontColor) {
            flags.fontColor = true;
            this.fontColor = JsonValues.copy(fontColor);
            return this;
        }

        /**
         * The node is held by reference until build. fromJson passes in its own deep copy.
         */
        public Builder extras(ObjectNode extras) {
            this.extras = extras;
            return this;
        }

        public Builder unknownIds(List<String> unknownIds) {
            this.unknownIds = unknownIds;
            return this;
        }

        @Override
        public LayoutDisplayAttributes build() {
            return new LayoutDisplayAttributes(this, new PresentFlags(flags));
        }

    }

    /**
     * Records which of the three known fields were set. It decides what toJson emits and which
     * flag the codec pairs with each nested value.
     */
    public final PresentFlags presentFlags;

    private static class FlagBuilder {
        private boolean item;
        private boolean backgroundColor;
        private boolean fontColor;
    }

    /**
     * Read-only copy of the builder's marks, so an object's present flags cannot change after
     * construction.
     */
    public static class PresentFlags {
        private PresentFlags(FlagBuilder flags) {
            this.item = flags.item;
            this.backgroundColor = flags.backgroundColor;
            this.fontColor = flags.fontColor;
        }

        public final boolean item;
        public final boolean backgroundColor;
        public final boolean fontColor;
    }

    @Override
    public LayoutDisplayAttributes merge(Model other) {
        return null;
    }

    @Override
    public LayoutDisplayAttributes identity() {
        return null;
    }

    @Override
    public String getName() {
        return "LayoutDisplayAttributes";
    }

    @Override
    public String getTypeName() {
        return "LayoutDisplayAttributes" + JsonValues.OBJECT_MAPPER.createObjectNode().toString();
    }

    @Override
    public String toString() {
        // Built from toJson, so the text shows only present fields, then extras and the unknown-id
        // list.
        return getName() + toJson().toString();
    }


    @Override
    public int hashCode() {
        return hashCodeWith(Model.EqualityMode.IDENTITY);
    }

    /**
     * A null mode and IDENTITY are both treated as STATE. Extras values named by unknownIds are
     * folded in first, then each field, then the whole extras node. For unknownIds [a, b] the loop
     * goes from 0 to hash(a) to 31*hash(a)+hash(b) before the fields are mixed in.
     */
    @Override
    public int hashCodeWith(Model.EqualityMode mode) {
        if (mode == null) mode = Model.EqualityMode.IDENTITY;
        if (mode == Model.EqualityMode.IDENTITY) mode = Model.EqualityMode.STATE;

        int result = 0;

        if (unknownIds != null && extras != null) {
            for (String key : unknownIds) {
                JsonNode val = extras.get(key);
                result = 31 * result + (val == null ? 0 : val.hashCode());
            }
        }
        result = 31 * result + Equality.hash(mode, item);
        result = 31 * result + Equality.hash(mode, backgroundColor);
        result = 31 * result + Equality.hash(mode, fontColor);
        result = 31 * result + (extras != null ? extras.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        return equalsWith(Model.EqualityMode.IDENTITY, obj);
    }

    /**
     * Mode handling matches hashCodeWith, and the getClass check rejects subclasses. First, extras
     * values under the union of both objects' unknown ids are compared, and a key missing on one
     * side counts as null there. Then each field and the full extras node are checked.
     * PresentFlags take no part in the comparison.
     */
    @Override
    public boolean equalsWith(Model.EqualityMode mode, Object obj) {
        if (mode == null) mode = Model.EqualityMode.IDENTITY;
        if (mode == Model.EqualityMode.IDENTITY) mode = Model.EqualityMode.STATE;

        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        LayoutDisplayAttributes that = (LayoutDisplayAttributes) obj;

        if (this.unknownIds != null || that.unknownIds != null) {
            Set<String> keys = new HashSet<>();
            if (this.unknownIds != null) {
                keys.addAll(this.unknownIds);
            }
            if (that.unknownIds != null) {
                keys.addAll(that.unknownIds);
            }
            for (String key : keys) {
                JsonNode val1 = this.extras != null ? this.extras.get(key) : null;
                JsonNode val2 = that.extras != null ? that.extras.get(key) : null;
                if (!JsonComparator.areEqual(val1, val2, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
            }
        }

        if (!Equality.areEqual(mode, item, that.item)) return false;
        if (!Equality.areEqual(mode, backgroundColor, that.backgroundColor)) return false;
        if (!Equality.areEqual(mode, fontColor, that.fontColor)) return false;
        if (!JsonComparator.areEqual(extras, that.extras, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
        return true;
    }

    @Override
    public Parser getFactory() {
        return parser;
    }

    /**
     * Returns a deep copy so that callers cannot change this object's extras. The result is null
     * when there were no extras.
     */
    @Override
    public ObjectNode getNode() {
        return (extras != null) ? extras.deepCopy() : null;
    }

    @Override
    public List<String> getUnknowns() {
        return this.unknownIds;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("item", item);
        map.put("backgroundColor", backgroundColor);
        map.put("fontColor", fontColor);
        return map;
    }

    @Override
    public void visit(Traversal.Visitor visitor) {

    }

    @Override
    public AuthType getAuthType() {
        return AuthType.NONE;
    }

    /**
     * Rebuilds an object by parsing the JSON string that writeToParcel stored and passing it to
     * fromJson, so the present marks and extras survive the round trip.
     */
    public static final Creator<LayoutDisplayAttributes> CREATOR = new Parcelable.Creator<LayoutDisplayAttributes>() {
        @Override public LayoutDisplayAttributes createFromParcel(Parcel p) { return fromParcel(p); }
        public LayoutDisplayAttributes fromParcel(Parcel p) {
            return LayoutDisplayAttributes.fromJson(JsonValues.parse(p.readString()));
        }
        @Override public LayoutDisplayAttributes[] newArray(int size) { return arrayOf(size); }
        public LayoutDisplayAttributes[] arrayOf(int size) { return new LayoutDisplayAttributes[size];}
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole object travels as one JSON string, which CREATOR reads back.
        dest.writeString(toJson().toString());
    }

    public static final Codec codec = new Codec();
    /**
     * write emits an entry for the object itself and then each nested value with its present flag.
     * read consumes that same sequence into a Builder.
     */
    public static class Codec implements com.garlelio.sdk2.api.model.spec.Codec<LayoutDisplayAttributes, FieldWriter, FieldReader, ObjectType> {

        @Override
        public void write(FieldWriter writer, LayoutDisplayAttributes item) {
            // Writes the object as present.
            write(writer, item, true);
        }

        /**
         * When present is false, only absence markers are written for this object and for every
         * nested codec, so the field layout stays the same whether or not a value is present. The
         * nested fields are written in the order backgroundColor, fontColor, item, and read must
         * follow that same order.
         */
        public void write(FieldWriter writer, LayoutDisplayAttributes item, boolean present) {
            if (!present) {
                writer.skip(1);
                HexColors.converter.encode(writer, null, false);
                HexColors.converter.encode(writer, null, false);
                LayoutTraits.MAPPER.encode(writer, null, false);
            } else if (item == null) {
                writer.write(item, true);
                HexColors.converter.encode(writer, null, false);
                HexColors.converter.encode(writer, null, false);
                LayoutTraits.MAPPER.encode(writer, null, false);
            } else {
                writer.write(item, true);
                // Each nested value is paired with its own present flag, so a field that was never
                // set is encoded as absent rather than as a set value.
                HexColors.converter.encode(writer, item.backgroundColor, item.presentFlags.backgroundColor);
                HexColors.converter.encode(writer, item.fontColor, item.presentFlags.fontColor);
                LayoutTraits.MAPPER.encode(writer, item.item, item.presentFlags.item);
            }
        }

        @Override
        public LayoutDisplayAttributes.Builder read(FieldReader reader, ObjectType type) {
            LayoutDisplayAttributes.Builder builder = new LayoutDisplayAttributes.Builder();
            if (reader.readFlag(2)) {
                reader.readValue(HexColors.converter, null, builder::backgroundColor);
            }
            if (reader.readFlag(2)) {
                reader.readValue(HexColors.converter, null, builder::fontColor);
            }
            if (reader.readFlag(3)) {
                reader.readValue(LayoutTraits.MAPPER, null, builder::item);
            }
            return builder;
        }

    }

}
