/*
 * Immutable model for a pair of optional hex color strings, one for the dark theme and one for the
 * light theme, plus unparsed JSON properties (extra) and a list of unknown ids naming some of
 * them. fromJson and Converter.read fill a Builder, and build snapshots its setter flags into
 * Fields for the private constructor. toJson writes only flagged fields, then extras, then unknown
 * ids; Parcel support reuses that JSON text. There are no identity fields, so equality and hashing
 * always run in STATE mode over the two colors, with equality also comparing extras. Converter
 * reads and writes the colors in a fixed order, dark theme before light theme.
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
 * Hex colors
 */
public class HexColors implements Parcelable, NodeAction, Authenticated {

    /**
     * Exposes fromJson as a Parser so generic code can obtain instances through getFactory.
     */
    public static final Parser<HexColors> factory = HexColors::fromJson;

    /**
     * Parcels carry the JSON text from toJson, and createFromParcel rebuilds the instance by
     * parsing it with fromJson.
     */
    public static final Creator<HexColors> CREATOR = new Creator<HexColors>() {

        @Override
        public HexColors createFromParcel(Parcel in) {
            return HexColors.fromJson(JsonValues.parse(in.readString()));
        }

        @Override
        public HexColors[] newArray(int size) {
            return new HexColors[size];
        }
    };

    public static final Converter converter = new Converter();

    /**
     * Hex color for the dark theme
     */
    public final String darkTheme;

    /**
     * Hex color for the light theme
     */
    public final String lightTheme;

    /**
     * Extra JSON properties of the type that have not been parsed into fields. These may be fields that this client doesn't
     * know about.
     */
    private final ObjectNode extra;

    /**
     * Flags indicating which properties are set on this instance.
     */
    public final Fields fields;

    /**
     * Elements that this client does not know about.
     */
    private final List<String> unknownIds;

    @Override
    public boolean isSyncable() {
        // Reports this model as not syncable.
        return false;
    }

    @Override
    public Model merge(Model sibling) {
        return mergeNode(sibling);
    }

    @Override
    public Model toMutable() {
        return copy();
    }

    /**
     * Fields is built from the Builder's flags at build time, so later setter calls on that
     * Builder do not affect this instance.
     */
    private HexColors(Builder builder, Fields fields) {
        this.fields = fields;
        this.darkTheme = JsonValues.copy(builder.darkTheme);
        this.lightTheme = JsonValues.copy(builder.lightTheme);
        this.extra = JsonValues.copyNode(builder.extra);
        this.unknownIds = JsonValues.copy(builder.unknownIds);
    }

    /**
     * Try to create a HexColors from a json node
     */
    public static HexColors fromJson(JsonNode node) {
        if (node == null || node.isNull()) {
            return null;
        }
        // Works on a deep copy so removing keys leaves the caller's node untouched; a non-null
        // node that is not an object fails the cast.
        ObjectNode json = ((ObjectNode) node).deepCopy();
        Builder builder = new Builder();
        {
            // Known keys are removed so the remainder becomes the extra;
            // {"darkTheme":"#000","x":1} gives darkTheme "#000", lightTheme unset and extra
            // {"x":1}.
            JsonNode child = json.remove("darkTheme");
            if (child != null) {
                builder.setDarkTheme(JsonValues.asString(child));
            }
        }
        {
            JsonNode child = json.remove("lightTheme");
            if (child != null) {
                builder.setLightTheme(JsonValues.asString(child));
            }
        }
        // Removing _unknownIds keeps the list out of the extra node.
        builder.setUnknownIds(JsonValues.readList(json.remove("_unknownIds"), JsonValues.STRING_PARSER));
        // A node with only known keys leaves extra null rather than an empty object.
        if (json.size() > 0) {
            builder.setExtra(json);
        }
        return builder.build();
    }

    @Override
    public ObjectNode toJson() {
        ObjectNode json = JsonValues.OBJECT_MAPPER.createObjectNode();
        // Keyed on the flags, so a color explicitly set to null is still written under its key
        // while an unset color is omitted.
        if (fields.hasDarkTheme) {
            json.put("darkTheme", JsonValues.toJsonValue(darkTheme));
        }
        if (fields.hasLightTheme) {
            json.put("lightTheme", JsonValues.toJsonValue(lightTheme));
        }
        // putAll runs after the known fields, so an extra key named like a field replaces the
        // value written above.
        if (extra != null) {
            // This will copy all fields in the extra into the object.
            json.putAll(extra);
        }
        JsonValues.put(json, "_unknownIds", JsonValues.toJsonValue(unknownIds));
        return json;
    }

    @Override
    public String cacheKey() {
        ObjectNode key = JsonValues.OBJECT_MAPPER.createObjectNode();
        // The key node stays empty, so every instance yields the same string "HexColors{}".
        return "HexColors" + key.toString();
    }

    @Override
    public String getTypeName() {
        return "HexColors";
    }

    @Override
    public String toString() {
        return getTypeName() + toJson().toString();
    }

    @Override
    public int hashCode() {
        // Uses the same mode as equals; both are promoted to STATE, so instances that are equal
        // have equal color strings and thus equal hashes.
        return hashCodeFor(Model.EqualityMode.IDENTITY);
    }

    @Override
    public int hashCodeFor(Model.EqualityMode equalityMode) {
        if (equalityMode == null) {
            equalityMode = Model.EqualityMode.IDENTITY;
        }
        // No identity fields, so identity compares the full state
        if (equalityMode == Model.EqualityMode.IDENTITY) {
            equalityMode = Model.EqualityMode.STATE;
        }
        int result = 0;
        // Extras and unknown ids are compared with numerical equivalence in equalsFor, so they
        // are left out of the hash.
        // fields
        result = 31 * result + (this.darkTheme != null ? this.darkTheme.hashCode() : 0);
        // For darkTheme "#000" and lightTheme null the steps give 31*0 + h, then 31*h + 0, so the
        // hash is 31 times "#000".hashCode().
        result = 31 * result + (this.lightTheme != null ? this.lightTheme.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        return equalsFor(Model.EqualityMode.IDENTITY, obj);
    }

    @Override
    public boolean equalsFor(Model.EqualityMode equalityMode, Object obj) {
        if (equalityMode == null) {
            equalityMode = Model.EqualityMode.IDENTITY;
        }
        // No identity fields, so identity compares the full state
        if (equalityMode == Model.EqualityMode.IDENTITY) {
            equalityMode = Model.EqualityMode.STATE;
        }
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        HexColors other = (HexColors) obj;
        // Compares the extras named in either side's id list; an id missing from both extras
        // compares null with null.
        if (unknownIds != null || other.unknownIds != null) {
            Set<String> diffs = new HashSet<>();
            if (unknownIds != null) {
                diffs.addAll(unknownIds);
            }
            if (other.unknownIds != null) {
                diffs.addAll(other.unknownIds);
            }
            for (String id : diffs) {
                JsonNode value = extra != null ? extra.get(id) : null;
                JsonNode otherValue = other.extra != null ? other.extra.get(id) : null;
                if (!JsonComparator.areEqual(value, otherValue, JsonComparator.ComparisonMode.ANY_NUMERICAL)) {
                    return false;
                }
            }
        }
        // fields
        if (this.darkTheme != null ? !this.darkTheme.equals(other.darkTheme) : other.darkTheme != null) {
            return false;
        }
        if (this.lightTheme != null ? !this.lightTheme.equals(other.lightTheme) : other.lightTheme != null) {
            return false;
        }
        // Compares the whole extra node, including keys not listed in unknown ids, with
        // JsonComparator's ANY_NUMERICAL mode.
        if (!JsonComparator.areEqual(this.extra, other.extra, JsonComparator.ComparisonMode.ANY_NUMERICAL)) {
            return false;
        }
        return true;
    }

    public HexColors mergeNode(Model sibling) {
        return null;
    }

    @Override
    public Parser getFactory() {
        return factory;
    }

    @Override
    public ObjectNode getNode() {
        // Returns a deep copy so callers cannot change this instance's extra node.
        return extra != null ? extra.deepCopy() : null;
    }

    @Override
    public List<String> getUnknowns() {
        // Returns the stored list itself, not a copy.
        return unknownIds;
    }

    public HexColors copy() {
        return null;
    }

    @Override
    public Map<String, Object> asMap() {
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
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toJson().toString());
    }

    @Override
    public void collectReferences(Visitable.Visitor sourcesBuilder) {
    }

    /**
     * Builder for HexColors Use this builder to create a new HexColors.
     */
    public static class Builder implements ModelBuilder {

        /**
         * Tracks which setters were called; build converts these into the instance's immutable
         * Fields.
         */
        private Flags flags = new Flags();

        protected String darkTheme;

        protected String lightTheme;

        private ObjectNode extra;

        /**
         * Elements that this client does not know about.
         */
        private List<String> unknownIds;

        public Builder() {
        }

        /**
         * Set the field darkTheme
         */
        public Builder setDarkTheme(String value) {
            // The flag is raised even for a null value, which makes toJson emit the key.
            flags.hasDarkTheme = true;
            this.darkTheme = JsonValues.copy(value);
            return this;
        }

        /**
         * Set the field lightTheme
         */
        public Builder setLightTheme(String value) {
            flags.hasLightTheme = true;
            this.lightTheme = JsonValues.copy(value);
            return this;
        }

        /**
         * Store any fields that are not parsed by this client
         */
        public Builder setExtra(ObjectNode extra) {
            // Stored by reference; the HexColors constructor passes it through
            // JsonValues.copyNode.
            this.extra = extra;
            return this;
        }

        /**
         * Elements that this client does not know about.
         */
        public Builder setUnknownIds(List<String> unknowns) {
            this.unknownIds = unknowns;
            return this;
        }

        /**
         * Create a HexColors with the given properties
         */
        public HexColors build() {
            // A new Fields is created on every call, so each built instance gets its own snapshot
            // of the flags.
            return new HexColors(this, new Fields(flags));
        }

        /**
         * Build a HexColors model.
         */
        @Override
        public Model build2() {
            return build();
        }
    }

    /**
     * Flags indicating which properties are set on this instance.
     */
    public static class Fields {

        /**
         * Whether this instance has the property darkTheme set
         */
        public final boolean hasDarkTheme;

        /**
         * Whether this instance has the property lightTheme set
         */
        public final boolean hasLightTheme;

        private Fields(Flags flags) {
            this.hasDarkTheme = flags.hasDarkTheme;
            this.hasLightTheme = flags.hasLightTheme;
        }
    }

    private static class Flags {

        private boolean hasDarkTheme;

        private boolean hasLightTheme;
    }

    public static class Converter implements Codec<HexColors, FieldWriter, FieldReader, ObjectType> {

        @Override
        public HexColors.Builder read(FieldReader reader, ObjectType type) {
            // Each color is read as a boolean presence flag followed by the string only when set,
            // dark theme first, matching the order used by write.
            HexColors.Builder hexcolors = new HexColors.Builder();
            if (reader.readBoolean()) {
                hexcolors.setDarkTheme(reader.readString());
            }
            if (reader.readBoolean()) {
                hexcolors.setLightTheme(reader.readString());
            }
            return hexcolors;
        }

        @Override
        public void write(FieldWriter writer, HexColors hexcolors) {
            // The two-argument form always takes the present branch.
            write(writer, hexcolors, true);
        }

        /**
         * With present false only the int 3 is written and no field values; read does not handle
         * that form.
         */
        public void write(FieldWriter writer, HexColors hexcolors, boolean present) {
            if (!present) {
                writer.writeInt(3);
            } else {
                if (hexcolors == null) {
                    // Both branches first pass the object with true to FieldWriter; for a null
                    // instance nothing else follows.
                    writer.write(hexcolors, true);
                } else {
                    writer.write(hexcolors, true);
                    // Field order, dark theme then light theme, must match the order in read.
                    writer.write(hexcolors.darkTheme, hexcolors.fields.hasDarkTheme);
                    writer.write(hexcolors.lightTheme, hexcolors.fields.hasLightTheme);
                }
            }
        }
    }

}
