/*
 * Holds a color as three optional integer channels and moves it between JSON, Android parcels and
 * a field-level codec. fromJson takes the "r", "g" and "b" keys out of a deep copy of the input,
 * sets them on a Builder that marks each as set, and keeps the remaining keys as extras. toJson
 * reverses this, writing only the channels whose Presence flag is true and then merging extras
 * back in. A parcel holds the JSON text, so a parcel round trip is toJson followed by fromJson.
 * Equality and hashing cover the three channels and the extras, and check the keys named in
 * unknownIds one by one.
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
 * The constructor is private, so instances come from Builder.build or from fromJson, which calls
 * build itself.
 */
public class Color implements Parcelable, NodeAction, Authenticated {
    /**
     * Because this refers to fromJson, a null or JSON-null node parses to null rather than
     * throwing.
     */
    public static final Parser<Color> PARSER = Color::fromJson;
    /**
     * Reads back the single string that writeToParcel writes, so the two sides must stay one
     * writeString and one readString.
     */
    public static final Creator<Color> CREATOR = new Creator<Color>() {
        @Override
        public Color createFromParcel(Parcel source) {
            return create(source);
        }

        @Override
        public Color[] newArray(int size) {
            return createArray(size);
        }

        public Color create(Parcel source) {
            // If the parsed node is null or JSON null, fromJson returns null and so does
            // createFromParcel.
            return Color.fromJson(JsonValues.parse(source.readString()));
        }

        public Color[] createArray(int size) {
            return new Color[size];
        }
    };
    public static final Color.Serializer SERIALIZER = new Color.Serializer();
    /**
     * JSON keys that fromJson did not consume, or null when none were left; toJson writes them out
     * again.
     */
    private final ObjectNode extras;
    /**
     * Names of extras keys that equalsFor and hashFor compare one at a time.
     */
    private final List<String> unknownIds;
    public final Integer red;
    public final Integer green;
    public final Integer blue;
    /**
     * Lets toJson and the serializer tell a channel set to null apart from one that was never set.
     */
    public final Presence presence;

    private Color(Color.Builder builder, Presence presence) {
        this.presence = presence;
        this.red = JsonValues.copy(builder.red);
        this.green = JsonValues.copy(builder.green);
        this.blue = JsonValues.copy(builder.blue);
        this.extras = JsonValues.copyNode(builder.extras, new String[0]);
        this.unknownIds = JsonValues.copy(builder.unknownIds);
    }

    public static Color fromJson(JsonNode node) {
        if (node != null && !node.isNull()) {
            // The cast requires an object node, so any other non-null node type throws
            // ClassCastException. Working on a deep copy keeps the removals below from touching
            // the caller's node.
            ObjectNode extras = ((ObjectNode) node).deepCopy();
            Color.Builder builder = new Color.Builder();
            JsonNode _field;
            // remove both reads and consumes the key. A key that is present with a JSON null value
            // still marks the channel as set.
            if ((_field = extras.remove("r")) != null) {
                builder.setRed(JsonValues.asInteger(_field));
            }

            if ((_field = extras.remove("g")) != null) {
                builder.setGreen(JsonValues.asInteger(_field));
            }

            if ((_field = extras.remove("b")) != null) {
                builder.setBlue(JsonValues.asInteger(_field));
            }

            // This runs even when "_unknownIds" is absent, and then passes null to readList.
            builder.setUnknownIds(JsonValues.readList(extras.remove("_unknownIds"), JsonValues.STRING_PARSER));
            // Whatever is left over is kept as-is.
            if (extras.size() > 0) {
                // When no keys are left, extras stays null instead of empty. The null checks in
                // toJson, hashFor and equalsFor rely on this.
                builder.setExtras(extras);
            }

            return builder.build();
        } else {
            return null;
        }
    }

    @Override
    public ObjectNode toJson() {
        // Channels go in b, g, r order, and ObjectNode keeps insertion order in the output text.
        ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
        // For example, a Color built with only setRed(255) writes "r" and leaves out "g" and "b".
        // A channel set explicitly to null is still written.
        if (this.presence.hasBlue) {
            node.put("b", JsonValues.toJsonValue(this.blue));
        }

        if (this.presence.hasGreen) {
            node.put("g", JsonValues.toJsonValue(this.green));
        }

        if (this.presence.hasRed) {
            node.put("r", JsonValues.toJsonValue(this.red));
        }

        if (this.extras != null) {
            // Extras are merged after the channels, so leftover keys come after them in the
            // output.
            node.putAll(this.extras);
        }

        JsonValues.put(node, "_unknownIds", JsonValues.toJsonValue(this.unknownIds));
        return node;
    }

    @Override
    public String idKey() {
        return "Color" + JsonValues.OBJECT_MAPPER.createObjectNode().toString();
    }

    @Override
    public String toString() {
        // Produces "Color" directly followed by the JSON text, for example Color{"r":255,...}.
        return this.typeName() + this.toJson().toString();
    }

    @Override
    public int hashCode() {
        // Uses the same IDENTITY mode as equals, so hashCode and equals use one definition.
        return this.hashFor(Model.EqualityMode.IDENTITY);
    }

    @Override
    public int hashFor(Model.EqualityMode mode) {
        if (mode == null) {
            mode = Model.EqualityMode.IDENTITY;
        }

        // The mode does not change the result for this type.
        if (mode == Model.EqualityMode.IDENTITY) {
            Model.EqualityMode stateMode = Model.EqualityMode.STATE;
        }

        // Used only as the extras term in the final step, when extras is null.
        int hash = 0;
        int _result;
        // Folds the extras value of each listed id in list order; an id with no matching extras
        // key adds 0. For example, unknownIds ["x"] with extras {"x":1} gives 31*0 + hash of the
        // node 1.
        if (this.unknownIds != null && this.extras != null) {
            _result = 0;

            for (String field : this.unknownIds) {
                JsonNode _field = this.extras.get(field);
                _result = 31 * _result + (_field != null ? _field.hashCode() : 0);
            }
        } else {
            _result = 0;
        }

        // The fold multiplies by 31 at each step. With only red=255 and no extras or unknown ids:
        // 255, then 7905, then 245055, then 7596705.
        _result = 31 * _result + (this.red != null ? this.red.hashCode() : 0);
        _result = 31 * _result + (this.green != null ? this.green.hashCode() : 0);
        _result = 31 * _result + (this.blue != null ? this.blue.hashCode() : 0);
        _result = 31 * _result + (this.extras != null ? this.extras.hashCode() : hash);
        return _result;
    }

    @Override
    public boolean equals(Object o) {
        return this.equalsFor(Model.EqualityMode.IDENTITY, o);
    }

    @Override
    public boolean equalsFor(Model.EqualityMode mode, Object o) {
        if (mode == null) {
            mode = Model.EqualityMode.IDENTITY;
        }

        // The mode does not change the result for this type.
        if (mode == Model.EqualityMode.IDENTITY) {
            Model.EqualityMode stateMode = Model.EqualityMode.STATE;
        }

        if (this == o) {
            return true;
        } else if (o == null) {
            return false;
        } else if (this.getClass() != o.getClass()) {
            return false;
        } else {
            Color that = (Color)o;
            // Uses the union of both lists, so an id listed on only one side is still compared. A
            // side with no such key, or no extras at all, contributes null.
            if (this.unknownIds != null || that.unknownIds != null) {
                Set<String> unknownIds = new HashSet<>();
                if (this.unknownIds != null) {
                    unknownIds.addAll(this.unknownIds);
                }

                if (that.unknownIds != null) {
                    unknownIds.addAll(that.unknownIds);
                }

                for (String unknownId : unknownIds) {
                    JsonNode thisUnknown = this.extras != null ? this.extras.get(unknownId) : null;
                    JsonNode thatUnknown = that.extras != null ? that.extras.get(unknownId) : null;
                    // Uses the same ANY_NUMERICAL mode as the whole-extras comparison at the end.
                    if (!JsonComparator.areEqual(thisUnknown, thatUnknown, JsonComparator.ComparisonMode.ANY_NUMERICAL)) {
                        return false;
                    }
                }
            }

            // Each channel matches only when both are null or when the values are equal.
            if (this.red != null) {
                if (!this.red.equals(that.red)) {
                    return false;
                }
            } else if (that.red != null) {
                return false;
            }

            if (this.green != null) {
                if (!this.green.equals(that.green)) {
                    return false;
                }
            } else if (that.green != null) {
                return false;
            }

            if (this.blue != null) {
                if (!this.blue.equals(that.blue)) {
                    return false;
                }
            } else if (that.blue != null) {
                return false;
            }

            // This compares the whole extras, so keys listed in unknownIds are compared here a
            // second time.
            return JsonComparator.areEqual(this.extras, that.extras, JsonComparator.ComparisonMode.ANY_NUMERICAL);
        }
    }

    @Override
    public Parser getParser() {
        return PARSER;
    }

    @Override
    public ObjectNode getNode() {
        // Returns a deep copy, so a caller that edits the result does not change this model's
        // extras; returns null when there are no extras.
        return this.extras != null ? (ObjectNode)this.extras.deepCopy() : null;
    }

    @Override
    public List<String> getUnknowns() {
        // Returns the stored list reference itself, unlike getNode, which returns a deep copy.
        return this.unknownIds;
    }

    @Override
    public Map<String, Object> toMap() {
        return new HashMap<>();
    }

    @Override
    public Authenticated.AuthType getAuthType() {
        return Authenticated.AuthType.NONE;
    }

    @Override
    public String typeName() {
        return "Color";
    }

    @Override
    public boolean hasIdentity() {
        return false;
    }

    public Color resolve(Model ifUnchanged) {
        return null;
    }

    @Override
    public Model resolveModel(Model ifUnchanged) {
        return this.resolve(ifUnchanged);
    }

    public Color defaultValue() {
        return null;
    }

    @Override
    public Model defaultModel() {
        return this.defaultValue();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the whole model as one JSON string, which CREATOR.create parses back.
        dest.writeString(this.toJson().toString());
    }

    @Override
    public void accept(Visitable.Visitor visitor) {
    }

    /**
     * A mutable builder whose setters return this for chaining. The channel setters also raise a
     * flag, which Presence later reads.
     */
    public static class Builder implements ModelBuilder {
        protected Integer red;
        protected Integer green;
        protected Integer blue;
        private ObjectNode extras;
        private List<String> unknownIds;
        /**
         * Each Builder gets its own flags. build copies the booleans into a Presence, so later
         * setter calls do not change models already built.
         */
        private BuilderFlags flags = new BuilderFlags();

        public Builder() {
        }

        public Builder setRed(Integer red) {
            this.flags.redSet = true;
            this.red = JsonValues.copy(red);
            return this;
        }

        public Builder setGreen(Integer green) {
            this.flags.greenSet = true;
            this.green = JsonValues.copy(green);
            return this;
        }

        public Builder setBlue(Integer blue) {
            this.flags.blueSet = true;
            this.blue = JsonValues.copy(blue);
            return this;
        }

        /**
         * setExtras and setUnknownIds raise no flag; a null value on its own means absent.
         */
        public Builder setExtras(ObjectNode extras) {
            this.extras = extras;
            return this;
        }

        /**
         * The builder can be reused, and each call makes a new Color from its current state.
         */
        public Color build() {
            return new Color(this, new Color.Presence(this.flags));
        }

        public Builder setUnknownIds(List<String> unknownIds) {
            this.unknownIds = unknownIds;
            return this;
        }

        @Override
        public Model buildModel() {
            return this.build();
        }
    }

    private static class BuilderFlags {
        private boolean redSet;
        private boolean greenSet;
        private boolean blueSet;

        private BuilderFlags() {
        }
    }

    public static class Serializer implements Codec<Color, FieldWriter, FieldReader, ObjectType> {
        public Serializer() {
        }

        public void write(FieldWriter writer, Color model, boolean present) {
            if (!present) {
                // A model that is not present still takes up its slots: 4 is one for the begin
                // marker plus one for each of the three fields.
                writer.skip(4);
            } else if (model == null) {
                // With a null model only the tag is written and no field slots follow, unlike the
                // not-present case above.
                writer.writeTag(model, true);
            } else {
                // The fields are written in blue, green, red order, and read must consume them in
                // the same order.
                writer.writeTag(model, true);
                writer.write(model.blue, model.presence.hasBlue);
                writer.write(model.green, model.presence.hasGreen);
                writer.write(model.red, model.presence.hasRed);
            }
        }

        @Override
        public Color.Builder read(FieldReader reader, ObjectType type) {
            Color.Builder builder = new Color.Builder();
            if (reader.readFlag()) {
                builder.setBlue(reader.readInteger());
            }

            if (reader.readFlag()) {
                builder.setGreen(reader.readInteger());
            }

            if (reader.readFlag()) {
                builder.setRed(reader.readInteger());
            }

            return builder;
        }

        @Override
        public void write(FieldWriter writer, Color model) {
            // The two-argument form always treats the model as present.
            this.write(writer, model, true);
        }
    }

    /** Which fields were explicitly set on the builder. */
    public static class Presence {
        public final boolean hasRed;
        public final boolean hasGreen;
        public final boolean hasBlue;

        /**
         * Copies the flag values when Presence is built, so the flags object is not shared
         * afterwards.
         */
        private Presence(BuilderFlags flags) {
            this.hasRed = flags.redSet;
            this.hasGreen = flags.greenSet;
            this.hasBlue = flags.blueSet;
        }
    }
}
