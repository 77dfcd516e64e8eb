/*
 * Holds a gift model made of five optional strings plus leftover JSON, and converts it between
 * JSON, Android parcels and a field-based codec. Parsing goes through a Builder: fromJson pulls
 * each known key out of a deep copy, sets it on the builder, and keeps whatever keys remain as the
 * unknown node. Each setter marks a presence flag, and build freezes those flags into a Presence
 * object. toJson and the Serializer check that object to decide whether a key is written at all,
 * separately from its value. Parcels carry the JSON text, so writeToParcel and CREATOR depend on
 * the toJson and fromJson round trip.
 */
package com.garlelio.sdk2.api.generated.thing;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk2.api.Authenticated;
import com.garlelio.sdk2.api.NodeAction;
import com.garlelio.sdk2.api.codec.FieldWriter;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.ModelBuilder;
import com.garlelio.sdk2.api.model.ModelTraversal;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.spec.Codec;
import com.garlelio.sdk2.api.model.spec.objecttype.ObjectType;
import com.garlelio.util.json.JsonComparator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A free gift of Pocket Premium that the user is eligible for.
 */
public class PremiumGift implements Parcelable, NodeAction, Authenticated {

    /**
     * Records which of the five string fields were set on the builder, so toJson and the
     * Serializer can tell an unset field from one whose value is null.
     */
    public final Presence presence;

    /**
     * The label to show on the button to claim the gift.
     */
    public final String button;

    /**
     * A disclaimer shown in small text towards the bottom of the message
     */
    public final String disclaimer;

    /**
     * A short message with the main description of the gift.
     */
    public final String message;

    /**
     * A title above the gift message.
     */
    public final String title;

    /**
     * Identifies the type of gift.
     */
    public final String type;

    /**
     * Fields in the node that were not recognized since the expected schema of PremiumGift does not contain them.
     * When building a PremiumGift, unknown fields are preserved by providing them here.
     * When converting a PremiumGift to json, these fields are copied in to the output json.
     */
    private final ObjectNode unknownNode;

    /**
     * Json field ids that could not be parsed into objects by the current code being used.
     */
    private final List<String> unknownIds;

    /**
     * Only reached through Builder.build, which creates presence from the same builder's flags, so
     * the flags and the values describe the same set of fields. The unknown node goes through
     * copyExcluding with no excluded keys.
     */
    private PremiumGift(Builder builder, Presence presence) {
        this.presence = presence;
        this.button = com.garlelio.sdk2.api.codec.JsonValues.normalize(builder.button);
        this.disclaimer = com.garlelio.sdk2.api.codec.JsonValues.normalize(builder.disclaimer);
        this.message = com.garlelio.sdk2.api.codec.JsonValues.normalize(builder.message);
        this.title = com.garlelio.sdk2.api.codec.JsonValues.normalize(builder.title);
        this.type = com.garlelio.sdk2.api.codec.JsonValues.normalize(builder.type);
        this.unknownNode = com.garlelio.sdk2.api.codec.JsonValues.copyExcluding(builder.unknownNode, new String[0]);
        this.unknownIds = com.garlelio.sdk2.api.codec.JsonValues.copyList(builder.unknownIds);
    }

    /**
     * Parses PremiumGift from Json.
     * If the Json is null, null will be returned.
     * Any unrecognized fields will be saved in {@link #getNode()}
     */
    public static PremiumGift fromJson(JsonNode node) {
        // Both a Java null and a JSON null literal give null rather than an empty gift.
        if (node == null || node.isNull()) return null;

        // Works on a deep copy so the removes below leave the caller's node unchanged. The cast
        // assumes the input is a JSON object and fails with ClassCastException for an array or
        // scalar.
        ObjectNode unknown = (ObjectNode) node.deepCopy();
        Builder builder = new Builder();
        JsonNode field;

        // Each known key is removed as it is read, so what is left afterwards is exactly the
        // unrecognized keys. A key present with JSON null still marks the field present, because
        // remove returns a NullNode rather than null.
        field = unknown.remove("button");
        if (field != null) builder.setButton(com.garlelio.sdk2.api.codec.JsonValues.asString(field));

        field = unknown.remove("disclaimer");
        if (field != null) builder.setDisclaimer(com.garlelio.sdk2.api.codec.JsonValues.asString(field));

        field = unknown.remove("message");
        if (field != null) builder.setMessage(com.garlelio.sdk2.api.codec.JsonValues.asString(field));

        field = unknown.remove("title");
        if (field != null) builder.setTitle(com.garlelio.sdk2.api.codec.JsonValues.asString(field));

        field = unknown.remove("type");
        if (field != null) builder.setType(com.garlelio.sdk2.api.codec.JsonValues.asString(field));

        // _unknownIds is removed too, so it is not kept a second time inside the unknown node;
        // toJson rebuilds it from unknownIds. Example: {"title":"Hi","x":1,"_unknownIds":["x"]}
        // gives title "Hi", unknown ids [x] and unknown node {"x":1}.
        builder.setUnknownIds(com.garlelio.sdk2.api.codec.JsonValues.asList(unknown.remove("_unknownIds"), com.garlelio.sdk2.api.codec.JsonValues.STRING_PARSER));

        // An input with only known keys leaves the unknown node null instead of an empty object.
        if (unknown.size() > 0) builder.setUnknownNode(unknown);

        return builder.build();
    }

    @Override
    public ObjectNode toJson() {
        // Known fields are written first, in a fixed order, and only when their presence flag is
        // set.
        ObjectNode node = com.garlelio.sdk2.api.codec.JsonValues.OBJECT_MAPPER.createObjectNode();

        if (presence.hasButton)
            node.put("button", com.garlelio.sdk2.api.codec.JsonValues.toStringNode(button));

        if (presence.hasDisclaimer)
            node.put("disclaimer", com.garlelio.sdk2.api.codec.JsonValues.toStringNode(disclaimer));

        if (presence.hasMessage)
            node.put("message", com.garlelio.sdk2.api.codec.JsonValues.toStringNode(message));

        if (presence.hasTitle)
            node.put("title", com.garlelio.sdk2.api.codec.JsonValues.toStringNode(title));

        if (presence.hasType)
            node.put("type", com.garlelio.sdk2.api.codec.JsonValues.toStringNode(type));

        // Add any unknown fields or unresolved unknown field ids into the output json.
        if (unknownNode != null) node.putAll(unknownNode);
        // The unknown fields merged just above come after the known ones, so on a key clash the
        // unknown value would win. fromJson removes known keys before storing the rest, so a
        // parsed model has no clash. The id list goes out under _unknownIds, the key fromJson
        // reads it back from.
        com.garlelio.sdk2.api.codec.JsonValues.putIfNotNull(node, "_unknownIds", com.garlelio.sdk2.api.codec.JsonValues.toArrayNode(unknownIds));

        return node;
    }

    @Override
    public Parser getParser() {
        // Returns the shared method reference, so parsing through this interface is the same as
        // calling fromJson.
        return jsonFactory;
    }

    @Override
    public Authenticated.AuthType getAuthType() {
        return Authenticated.AuthType.NONE;
    }

    @Override
    public boolean isIdentifiable() { return false; }

    @Override
    public String identityKey() {
        return "PremiumGift" + com.garlelio.sdk2.api.codec.JsonValues.OBJECT_MAPPER.createObjectNode().toString();
    }

    @Override
    public String toString() {
        // Prefixes the type name to the full JSON, unknown fields included, for example
        // PremiumGift{"title":"Hi"}.
        return typeName() + toJson().toString();
    }

    @Override
    public int hashCode() {
        // Delegates with IDENTITY, which the overload below treats as STATE.
        return hashCode(Model.EqualityMode.IDENTITY);
    }

    @Override
    public int hashCode(Model.EqualityMode mode) {
        // A null mode falls back to IDENTITY, which is then mapped to STATE, the same mapping
        // equals uses.
        if (mode == null) mode = Model.EqualityMode.IDENTITY;
        if (mode == Model.EqualityMode.IDENTITY) mode = Model.EqualityMode.STATE;

        int result = 0;

        // Account for unknown values not being modeled
        if (unknownIds != null && unknownNode != null) {
            // Each listed id folds in the hash of its unknown value, in list order, using 0 when
            // the id has no value. Example with ids [a] and a value hash of 5: result = 31*0+5 =
            // 5. The five strings and the node are then folded in with the same 31 pattern.
            for (String id : unknownIds) {
                JsonNode node = unknownNode.get(id);
                int nodeHash = node != null ? node.hashCode() : 0;
                result = 31 * result + nodeHash;
            }
        }

        result = 31 * result + (this.button != null ? this.button.hashCode() : 0);
        result = 31 * result + (this.disclaimer != null ? this.disclaimer.hashCode() : 0);
        result = 31 * result + (this.message != null ? this.message.hashCode() : 0);
        result = 31 * result + (this.title != null ? this.title.hashCode() : 0);
        result = 31 * result + (this.type != null ? this.type.hashCode() : 0);
        result = 31 * result + (this.unknownNode != null ? this.unknownNode.hashCode() : 0);

        return result;
    }

    @Override
    public boolean equals(Object o) {
        return equals(Model.EqualityMode.IDENTITY, o);
    }

    @Override
    public boolean equals(Model.EqualityMode mode, Object o) {
        if (mode == null) mode = Model.EqualityMode.IDENTITY;
        if (mode == Model.EqualityMode.IDENTITY) mode = Model.EqualityMode.STATE;
        if (this == o) return true;
        // Requires an exact class match, so a subclass instance never equals a PremiumGift.
        if (o == null || getClass() != o.getClass()) return false;

        PremiumGift other = (PremiumGift) o;

        // Account for unknown values not being modeled
        if (unknownIds != null || other.unknownIds != null) {
            // Takes the union of both id lists, so an id listed on only one side is still
            // compared; the set collapses duplicates. A missing unknown node counts as a missing
            // value for every id.
            Set<String> unknownIds = new HashSet<>();
            if (this.unknownIds != null) unknownIds.addAll(this.unknownIds);
            if (other.unknownIds != null) unknownIds.addAll(other.unknownIds);

            for (String id : unknownIds) {
                JsonNode thisValue = this.unknownNode != null ? this.unknownNode.get(id) : null;
                JsonNode otherValue = other.unknownNode != null ? other.unknownNode.get(id) : null;
                // Unknown values are compared through JsonComparator in ANY_NUMERICAL mode rather
                // than with JsonNode.equals.
                if (!JsonComparator.areEqual(thisValue, otherValue, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
            }
        }

        // Known fields compare by value, with null equal only to null. Presence flags take no part
        // in equality.
        if (this.button != null ? !this.button.equals(other.button) : other.button != null)
            return false;
        if (this.disclaimer != null ? !this.disclaimer.equals(other.disclaimer) : other.disclaimer != null)
            return false;
        if (this.message != null ? !this.message.equals(other.message) : other.message != null)
            return false;
        if (this.title != null ? !this.title.equals(other.title) : other.title != null)
            return false;
        if (this.type != null ? !this.type.equals(other.type) : other.type != null)
            return false;
        // The whole unknown node is compared as well, so any leftover key outside the id list must
        // also match.
        if (!JsonComparator.areEqual(this.unknownNode, other.unknownNode, JsonComparator.ComparisonMode.ANY_NUMERICAL))
            return false;

        return true;
    }

    @Override
    public String typeName() {
        return "PremiumGift";
    }

    @Override
    public Model empty() {
        return emptyCopy();
    }

    @Override
    public Model applyContext(Model ctx) {
        return withContext(ctx);
    }

    public PremiumGift withContext(Model ctx) {

        return null;
    }

    public PremiumGift emptyCopy() {

        return null;
    }

    @Override
    public void visitChildren(ModelTraversal.Visitor visitor) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the model as a single JSON string, so present fields and unknown fields survive
        // the parcel through toJson here and fromJson in CREATOR.
        dest.writeString(toJson().toString());
    }

    @Override
    public ObjectNode getNode() {
        // Hands out a deep copy so callers cannot modify this instance's unknown fields; returns
        // null when there are none.
        return unknownNode != null ? (ObjectNode) unknownNode.deepCopy() : null;
    }

    @Override
    public List<String> getUnknowns() {
        // Unlike getNode, returns the stored list itself.
        return unknownIds;
    }

    @Override
    public Map<String, Object> toMap() {
        return new HashMap<>();
    }

    /**
     * The same instance getParser returns.
     */
    public static final Parser<PremiumGift> jsonFactory = PremiumGift::fromJson;

    /**
     * Rebuilds instances from the JSON string written by writeToParcel, so both sides must use
     * that same JSON format.
     */
    public static final Creator<PremiumGift> CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel parcel) {
            return fromParcel(parcel);
        }

        @Override
        public Object[] newArray(int size) {
            return newPremiumGiftArray(size);
        }

        public PremiumGift fromParcel(Parcel parcel) {
            // Reads the single string writeToParcel wrote, parses it with JsonValues.parse and
            // hands the result to fromJson, which returns null for a null node.
            return fromJson(com.garlelio.sdk2.api.codec.JsonValues.parse(parcel.readString()));
        }

        public PremiumGift[] newPremiumGiftArray(int size) {
            return new PremiumGift[size];
        }
    };

    /**
     * Shared instance; Serializer keeps no fields of its own.
     */
    public static final Serializer serializer = new Serializer();

    public static class Serializer implements Codec<PremiumGift, com.garlelio.sdk2.api.codec.FieldWriter, com.garlelio.sdk2.api.codec.FieldReader, ObjectType> {

        @Override
        public void write(FieldWriter out, PremiumGift obj) {
            writeFields(out, obj, true);
        }

        /**
         * Otherwise writes the object marker followed by the five strings in a fixed order, each
         * with its presence flag.
         */
        public void writeFields(FieldWriter out, PremiumGift obj, boolean writePresence) {
            if (!writePresence) {
                out.skip(6);

            } else if (obj == null) {
                out.writeObject(obj, true);

            } else {
                // The field order here must match read below, which takes the strings in the same
                // order: button, disclaimer, message, title, type.
                out.writeObject(obj, true);

                out.writeString(obj.button, obj.presence.hasButton);
                out.writeString(obj.disclaimer, obj.presence.hasDisclaimer);
                out.writeString(obj.message, obj.presence.hasMessage);
                out.writeString(obj.title, obj.presence.hasTitle);
                out.writeString(obj.type, obj.presence.hasType);
            }
        }

        @Override
        public PremiumGift.Builder read(com.garlelio.sdk2.api.codec.FieldReader in, ObjectType type) {
            PremiumGift.Builder builder = new PremiumGift.Builder();
            // Each field is preceded by a presence flag, and its string is read only when that
            // flag is set. Absent fields stay unset on the builder and keep their hasX false.
            if (in.readPresence()) builder.setButton(in.readString());
            if (in.readPresence()) builder.setDisclaimer(in.readString());
            if (in.readPresence()) builder.setMessage(in.readString());
            if (in.readPresence()) builder.setTitle(in.readString());
            if (in.readPresence()) builder.setType(in.readString());
            // Returns the builder without building it; the caller must call build to get a
            // PremiumGift.
            return builder;
        }
    }

    /**
     * Identifies which fields are present in the model.
     *
     * Every field has a hasX identifier.
     */
    public static class Presence {
        /**
         * @see PremiumGift#button
         */
        public final boolean hasButton;
        /**
         * @see PremiumGift#disclaimer
         */
        public final boolean hasDisclaimer;
        /**
         * @see PremiumGift#message
         */
        public final boolean hasMessage;
        /**
         * @see PremiumGift#title
         */
        public final boolean hasTitle;
        /**
         * @see PremiumGift#type
         */
        public final boolean hasType;

        /**
         * Creates presence from the flags collected by a builder.
         */
        private Presence(PresenceBuilder flags) {
            // The flags are copied as booleans, so later setter calls on the builder do not change
            // the presence of a model that was already built.
            this.hasButton = flags.hasButton;
            this.hasDisclaimer = flags.hasDisclaimer;
            this.hasMessage = flags.hasMessage;
            this.hasTitle = flags.hasTitle;
            this.hasType = flags.hasType;
        }
    }

    /**
     * Mutable flags filled in by the Builder setters; Presence takes a snapshot of them at build
     * time.
     */
    private static class PresenceBuilder {
        private boolean hasButton;
        private boolean hasDisclaimer;
        private boolean hasMessage;
        private boolean hasTitle;
        private boolean hasType;
    }

    public static class Builder implements ModelBuilder {

        protected String button;
        protected String disclaimer;
        protected String message;
        protected String title;
        protected String type;
        /**
         * Every flag starts false. A setter turns its flag on, and nothing turns it back off.
         */
        private PresenceBuilder presenceFlags = new PresenceBuilder();
        private ObjectNode unknownNode;
        private List<String> unknownIds;

        @Override
        public Model buildModel() {
            return build();
        }

        /**
         * Sets the value of {@link PremiumGift#button}.
         * The label to show on the button to claim the gift.
         */
        public Builder setButton(String value) {
            // Marks the field present even for a null value, so toJson still writes the key.
            this.presenceFlags.hasButton = true;
            this.button = com.garlelio.sdk2.api.codec.JsonValues.normalize(value);
            return this;
        }

        /**
         * Sets the value of {@link PremiumGift#disclaimer}.
         * A disclaimer shown in small text towards the bottom of the message
         */
        public Builder setDisclaimer(String value) {
            this.presenceFlags.hasDisclaimer = true;
            this.disclaimer = com.garlelio.sdk2.api.codec.JsonValues.normalize(value);
            return this;
        }

        /**
         * Sets the value of {@link PremiumGift#message}.
         * A short message with the main description of the gift.
         */
        public Builder setMessage(String value) {
            this.presenceFlags.hasMessage = true;
            this.message = com.garlelio.sdk2.api.codec.JsonValues.normalize(value);
            return this;
        }

        /**
         * Sets the value of {@link PremiumGift#title}.
         * A title above the gift message.
         */
        public Builder setTitle(String value) {
            this.presenceFlags.hasTitle = true;
            this.title = com.garlelio.sdk2.api.codec.JsonValues.normalize(value);
            return this;
        }

        /**
         * Sets the value of {@link PremiumGift#type}.
         * Identifies the type of gift.
         */
        public Builder setType(String value) {
            this.presenceFlags.hasType = true;
            this.type = com.garlelio.sdk2.api.codec.JsonValues.normalize(value);
            return this;
        }

        /**
         * Sets the value of {@link PremiumGift#unknownNode}.
         * Fields not defined in PremiumGift.
         */
        public Builder setUnknownNode(ObjectNode node) {
            // Stored as given. fromJson passes its working copy here, and the constructor later
            // runs it through copyExcluding.
            this.unknownNode = node;
            return this;
        }

        /**
         * Sets the value of {@link PremiumGift#unknownIds}.
         * Unknown field ids not yet resolved into unknownNode
         */
        public Builder setUnknownIds(List<String> ids) {
            // Held as given until build.
            this.unknownIds = ids;
            return this;
        }

        public PremiumGift build() {
            // Can be called more than once; each call creates a new instance from the current
            // flags and values.
            Presence presence = new Presence(this.presenceFlags);
            return new PremiumGift(this, presence);
        }
    }
}
