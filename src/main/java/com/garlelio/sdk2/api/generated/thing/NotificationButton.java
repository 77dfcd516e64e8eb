/*
 * Holds an immutable notification button and moves it between JSON, Android parcels and a
 * flag-driven field stream. Values are assembled in Builder, whose setters record in SetFlags
 * which properties were supplied, and build freezes those flags into Presence. toJson,
 * writeToParcel and Converter.write then emit only the properties whose Presence flag is set.
 * fromJson reverses toJson by removing each known key from a deep copy and keeping whatever is
 * left as extraFields, so unrecognised keys survive a round trip. The data property is delegated
 * at every step to NotificationButtonData: its fromJson, its converter, and Equality for
 * comparison and hashing.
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
import com.garlelio.sdk2.api.model.spec.objecttype.ObjectType;
import com.garlelio.util.json.JsonComparator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A notification button with its action name, action data and texts.
 */
@SuppressWarnings("all")
public class NotificationButton implements NodeAction, Authenticated, Parcelable  {

    /**
     * Keys of the source JSON that fromJson did not consume, or null when none were left. toJson
     * merges them back, and equals and hashCode include them.
     */
    private final ObjectNode extraFields;

    /**
     * Ids read from the "_unknownIds" key. equals and hashCode look up each of these ids in
     * extraFields.
     */
    private final List<String> unknownIds;

    /**
     * Records which properties were supplied to the builder, apart from their values, so a
     * property set to null is distinct from one never set.
     */
    public final Presence presence;

    /**
     * The name of the action to perform
     */
    public final String actionName;

    /**
     * Data for the action
     */
    public final NotificationButtonData data;

    /**
     * Whether this button is enabled
     */
    public final Boolean enabled;

    /**
     * The text to show once the action has been taken
     */
    public final String takenText;

    /**
     * The text to show on the button
     */
    public final String text;

    /**
     * Private, so instances come only from Builder.build, which passes a presence made from the
     * same builder's flags.
     */
    private NotificationButton(Builder b, Presence presence) {
        this.presence = presence;
        this.actionName = JsonValues.copy(b.actionName);
        this.data = JsonValues.copy(b.data);
        this.enabled = JsonValues.copy(b.enabled);
        this.takenText = JsonValues.copy(b.takenText);
        this.text = JsonValues.copy(b.text);
        this.extraFields = JsonValues.copyNode(b.extraFields, new String[0]);
        this.unknownIds = JsonValues.copy(b.unknownIds);
    }

    public static class Presence {
        public final boolean hasActionName;

        public final boolean hasData;

        public final boolean hasEnabled;

        public final boolean hasTakenText;

        public final boolean hasText;

        /**
         * The booleans are copied at build time, so setters called on the builder afterwards do
         * not alter an instance that was already built.
         */
        private Presence(SetFlags setFlags ) {
            hasActionName = setFlags.actionNameSet;
            hasData = setFlags.dataSet;
            hasEnabled = setFlags.enabledSet;
            hasTakenText = setFlags.takenTextSet;
            hasText = setFlags.textSet;
        }
    }

    /**
     * Mutable per-builder counterpart of Presence. Each setter turns its flag on, and nothing
     * turns a flag off again.
     */
    private static class SetFlags {
        private boolean actionNameSet;

        private boolean dataSet;

        private boolean enabledSet;

        private boolean takenTextSet;

        private boolean textSet;

    }

    public static class Builder implements ModelBuilder {
        private SetFlags flags = new SetFlags();

        private ObjectNode extraFields;

        private List<String> unknownIds;

        /**
         * The name of the action to perform
         */
        protected String actionName;

        /**
         * Data for the action
         */
        protected NotificationButtonData data;

        /**
         * Whether this button is enabled
         */
        protected Boolean enabled;

        /**
         * The text to show once the action has been taken
         */
        protected String takenText;

        /**
         * The text to show on the button
         */
        protected String text;

        /**
         * The name of the action to perform
         */
        public Builder setActionName(String val) {
            // The flag is set even when val is null, so toJson will still write "action_name" for
            // an explicit null.
            flags.actionNameSet = true;
            actionName = JsonValues.copy(val);
            return this;
        }

        /**
         * Data for the action
         */
        public Builder setData(NotificationButtonData val) {
            flags.dataSet = true;
            data = JsonValues.copy(val);
            return this;
        }

        /**
         * Whether this button is enabled
         */
        public Builder setEnabled(Boolean val) {
            flags.enabledSet = true;
            enabled = JsonValues.copy(val);
            return this;
        }

        /**
         * The text to show once the action has been taken
         */
        public Builder setTakenText(String val) {
            flags.takenTextSet = true;
            takenText = JsonValues.copy(val);
            return this;
        }

        /**
         * The text to show on the button
         */
        public Builder setText(String val) {
            flags.textSet = true;
            text = JsonValues.copy(val);
            return this;
        }

        /**
         * No presence flag is kept for extras; toJson includes them whenever the built instance
         * holds a non-null node.
         */
        public Builder setExtraFields(ObjectNode extraFields) {
            this.extraFields = extraFields;
            return this;
        }

        public Builder setUnknownIds(List<String> unknownIds) {
            this.unknownIds = unknownIds;
            return this;
        }

        /**
         * Builds an instance with the values that have been set on the builder.
         */
        public NotificationButton build() {
            // Calling build twice on one builder yields two instances with the same presence,
            // since each captures the flags as they stand at that call.
            return new NotificationButton(
                    this,
                    new Presence(flags)
            );
        }

        @Override
        public Model buildModel() {
            return build();
        }
    }

    /**
     * Delegates to fromJson, so callers that go through getParser get the same null handling.
     */
    public static final Parser<NotificationButton> jsonParser = (JsonNode jsonObject)-> {
        return NotificationButton.fromJson(jsonObject);
    };

    public static NotificationButton fromJson(JsonNode jsonNode) {
        // A Java null and a JSON null both yield null rather than an instance. Any other
        // non-object node fails the ObjectNode cast with ClassCastException.
        if (jsonNode == null || jsonNode.isNull()) return null;
        // Works on a deep copy because the remove calls below mutate the node, which leaves the
        // caller's JSON untouched.
        ObjectNode jsonObject = ((ObjectNode) jsonNode).deepCopy();
        Builder builder = new Builder();
        JsonNode propertyValue;

        // remove both reads and consumes the key. A key present with a JSON null value still
        // returns a node, so the setter runs and the presence flag is set.
        propertyValue = jsonObject.remove("action_name");
        if (propertyValue != null) {
            builder.setActionName(JsonValues.asString(propertyValue));
        }

        propertyValue = jsonObject.remove("data");
        if (propertyValue != null) {
            // The nested object is parsed by NotificationButtonData, which keeps its own presence
            // flags and extras.
            builder.setData(NotificationButtonData.fromJson(propertyValue));
        }

        propertyValue = jsonObject.remove("enabled");
        if (propertyValue != null) {
            builder.setEnabled(JsonValues.asBoolean(propertyValue));
        }

        propertyValue = jsonObject.remove("taken_text");
        if (propertyValue != null) {
            builder.setTakenText(JsonValues.asString(propertyValue));
        }

        propertyValue = jsonObject.remove("text");
        if (propertyValue != null) {
            builder.setText(JsonValues.asString(propertyValue));
        }

        // "_unknownIds" is removed before the size check, so it never lands in extraFields.
        builder.setUnknownIds(JsonValues.readList(jsonObject.remove("_unknownIds"), JsonValues.STRING_PARSER));

        // Leftover keys become extraFields. For example, {"text":"OK","color":"red"} leaves
        // {"color":"red"} here, and an input with only known keys leaves extraFields null.
        if (jsonObject.size() > 0) {
            builder.setExtraFields(jsonObject);
        }

        return builder.build();
    }

    /**
     * Only the properties that were set are included, plus any extra fields.
     */
    @Override
    public ObjectNode toJson() {
        // Built as a fresh node, so a builder that only called setText("OK") produces "text":"OK"
        // and none of the other known keys.
        ObjectNode o = JsonValues.OBJECT_MAPPER.createObjectNode();
        if (presence.hasActionName) {
            o.put("action_name", JsonValues.toJsonValue(actionName));
        }
        if (presence.hasData) {
            o.put("data", JsonValues.toJsonValue(data));
        }
        if (presence.hasEnabled) {
            o.put("enabled", JsonValues.toJsonValue(enabled));
        }
        if (presence.hasTakenText) {
            o.put("taken_text", JsonValues.toJsonValue(takenText));
        }
        if (presence.hasText) {
            o.put("text", JsonValues.toJsonValue(text));
        }
        if (extraFields != null) {
            // putAll runs after the known keys, so an extra key that shares a known name replaces
            // the value written above.
            o.putAll(extraFields);
        }
        JsonValues.put(o, "_unknownIds", JsonValues.toJsonValue(unknownIds));
        return o;
    }

    @Override public String cacheKey() {
        return getTypeName() + JsonValues.OBJECT_MAPPER.createObjectNode().toString();
    }

    @Override public String toString() {
        return getTypeName() + toJson().toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The parcel carries the JSON text, so CREATOR.readParcel restores the same presence flags
        // and extras through fromJson.
        String json = toJson().toString();
        parcel.writeString(json);
    }

    @Override
    public int hashCode() {
        return hashCode(null);
    }

    @Override
    public int hashCode(EqualityMode mode) {
        // Null and IDENTITY both become STATE, matching equals. The mode affects only the data
        // term, through Equality.hash.
        if (mode == null) mode = EqualityMode.IDENTITY;
        if (mode == EqualityMode.IDENTITY) mode = EqualityMode.STATE;
        final int prime = 31;
        int result = 0;
        // Folds in the extra value under each unknown id, in list order, before the properties.
        // With every field null and no extras, each step is 31*0+0, so the result is 0.
        if(unknownIds != null && extraFields != null) {
            for (String unknown : unknownIds) {
                JsonNode value = extraFields.get(unknown);
                result = result * prime + (value == null ? 0 : value.hashCode());
            }
        }
        result = prime * result + ((actionName == null) ? 0 : actionName.hashCode());
        result = prime * result + Equality.hash(mode, data);
        result = prime * result + ((enabled == null) ? 0 : enabled.hashCode());
        result = prime * result + ((takenText == null) ? 0 : takenText.hashCode());
        result = prime * result + ((text == null) ? 0 : text.hashCode());
        // Presence is not hashed, matching equals, which also ignores it.
        result = prime * result + ((extraFields == null) ? 0 : extraFields.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        return equals(null, obj);
    }

    @Override
    public boolean equals(EqualityMode mode, Object obj) {
        // Uses the same mode normalisation as hashCode(EqualityMode), so equals(Object) and
        // equals(STATE, obj) agree.
        if (mode == null) mode = EqualityMode.IDENTITY;
        if (mode == EqualityMode.IDENTITY) mode = EqualityMode.STATE;
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires an exact class match, so a subclass instance is never equal to a base instance.
        if (getClass() != obj.getClass())
            return false;
        NotificationButton other = (NotificationButton) obj;
        // Gathers ids from both sides into one set and compares the extra value each side holds
        // under each id. A side with no extraFields contributes null.
        if(unknownIds != null || other.unknownIds != null) {
            Set<String> allKeys = new HashSet<>();
            if(unknownIds != null) {
                allKeys.addAll(unknownIds);
            }
            if(other.unknownIds != null) {
                allKeys.addAll(other.unknownIds);
            }
            for (String key : allKeys) {
                JsonNode node = extraFields != null ? extraFields.get(key) : null;
                JsonNode node2 = other.extraFields != null ? other.extraFields.get(key) : null;
                if (!(JsonComparator.areEqual(node, node2, JsonComparator.ComparisonMode.ANY_NUMERICAL))) {
                    return false;
                }
            }
        }
        if (actionName == null) {
            if (other.actionName != null) return false;
        } else if (!actionName.equals(other.actionName)) return false;
        // Only the nested data is compared under the mode. The other properties use plain equals,
        // where null matches only null.
        if (!Equality.areEqual(mode, data, other.data)) return false;
        if (enabled == null) {
            if (other.enabled != null) return false;
        } else if (!enabled.equals(other.enabled)) return false;
        if (takenText == null) {
            if (other.takenText != null) return false;
        } else if (!takenText.equals(other.takenText)) return false;
        if (text == null) {
            if (other.text != null) return false;
        } else if (!text.equals(other.text)) return false;
        // Presence flags are not compared, so an unset property and one set to null are equal
        // here.
        if(!(JsonComparator.areEqual(extraFields, other.extraFields, JsonComparator.ComparisonMode.ANY_NUMERICAL))) return false;
        return true;
    }

    @Override
    public String getTypeName() {
        return "NotificationButton";
    }

    @Override
    public Parser getParser() {
        return jsonParser;
    }

    @Override
    public ObjectNode getNode() {
        // Returns a deep copy, so callers cannot change this instance's extras through it.
        return extraFields != null ? extraFields.deepCopy() : null;
    }

    @Override
    public void accept(Visitable.Visitor visitor) {
    }


    @Override
    public List<String> getUnknowns() {
        return unknownIds;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public Model merge(Model model) {
        return mergeFrom(model);
    }

    public NotificationButton mergeFrom(Model model) {
        return null;
    }

    @Override
    public Model createEmpty() {
        return emptyCopy();
    }

    public NotificationButton emptyCopy() {
        return null;
    }

    @Override
    public Map<String,Object> toMap() {
        Map map = new HashMap<>();
        map.put("data", data);
        return map;
    }

    @Override
    public AuthType getAuthType() {
        return AuthType.NONE;
    }

    /**
     * Pairs with writeToParcel: readParcel reads the single JSON string and rebuilds the instance
     * through fromJson.
     */
    public static final Parcelable.Creator<NotificationButton> CREATOR = new Parcelable.Creator<NotificationButton>() {
        @Override
        public NotificationButton createFromParcel(Parcel in) {
            return readParcel(in);
        }
        @Override
        public NotificationButton[] newArray(int size) {
            return newArrayOf(size);
        }
        public NotificationButton readParcel(Parcel in) {
            String json = in.readString();
            return NotificationButton.fromJson(JsonValues.parse(json));
        }
        public NotificationButton[] newArrayOf(int size) {
            return new NotificationButton[size];
        }
    };

    public static class Converter implements Codec<NotificationButton, FieldWriter, FieldReader, ObjectType> {

        @Override
        public void write(FieldWriter writer, NotificationButton val) {
            // The one-argument form treats the value as present.
            write(writer, val, true);
        }

        public void write(FieldWriter writer, NotificationButton val, boolean present) {
            // When not present, five slots are skipped and the data converter is then asked to
            // skip its own slots.
            if (!present) {
                writer.skip(5);
                NotificationButtonData.converter.write(writer, null, false);
                return;
            }
            // A null value writes only the object slot before the data converter skips its slots.
            if (val == null) {
                writer.write(val, true);
                NotificationButtonData.converter.write(writer, null, false);
                return;
            }
            // Writes the object slot, then each property paired with its presence flag, in the
            // order actionName, data, enabled, takenText, text. read consumes them in that same
            // order.
            writer.write(val, true);
            writer.write(val.actionName, val.presence.hasActionName);
            NotificationButtonData.converter.write(writer, val.data, val.presence.hasData);
            writer.write(val.enabled, val.presence.hasEnabled);
            writer.write(val.takenText, val.presence.hasTakenText);
            writer.write(val.text, val.presence.hasText);
        }

        @Override
        public NotificationButton.Builder read(FieldReader reader, ObjectType type) {
            // Returns an unbuilt Builder. Properties whose flag reads false are left unset, so
            // their Presence flags stay false after build.
            NotificationButton.Builder builder = new NotificationButton.Builder();
            if (reader.readFlag()) {
                builder.setActionName(reader.readString());
            }
            if (reader.readFlag(3)) {
                // readValue hands the decoded nested data to builder::setData rather than
                // returning it here.
                reader.readValue(NotificationButtonData.converter, null, builder::setData);
            }
            if (reader.readFlag()) {
                builder.setEnabled(reader.readBoolean());
            }
            if (reader.readFlag()) {
                builder.setTakenText(reader.readString());
            }
            if (reader.readFlag()) {
                builder.setText(reader.readString());
            }
            return builder;
        }
    }

    public static final Converter converter = new Converter();
}
