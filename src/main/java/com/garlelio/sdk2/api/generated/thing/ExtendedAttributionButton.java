/*
 * Holds an immutable attribution button record (action, Android package, icons, name, required
 * vars) and converts it between JSON, Android parcels and a slot-based field codec. Every instance
 * is made through Builder, whose setters raise flags in a PresenceBuilder. build() freezes those
 * flags into Presence, which toJson and Serializer.write consult so that only fields that were set
 * get emitted. fromJson removes each known key from a copy of the input and keeps the remaining
 * keys as extras, along with the _unknownIds list, so unrecognised data survives a parse and
 * re-serialise cycle. Equality and hashing compare field values plus extras, since the type
 * reports no identity of its own.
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
public class ExtendedAttributionButton implements Parcelable, NodeAction, Authenticated {

    /**
     * Names of keys whose values are kept in extras; equality and hashing look those keys up in
     * extras rather than comparing this list itself.
     */
    private final List<String> unknownIds;

    /**
     * JSON keys left over after fromJson removed every known field; null when nothing remained,
     * because fromJson only sets it for a non-empty leftover object.
     */
    private final ObjectNode extras;

    /**
     * Internal object that keeps track of which fields are present.
     */
    public final Presence presence;

    public final String action;

    public final String androidPackage;

    /**
     * Nested model: it is the only entry children() reports, and the only field compared and
     * hashed through Equality with the resolved mode.
     */
    public final Icon icons;

    public final String name;

    public final List<String> requiredVars;

    /**
     * Internal constructor.  Use a {@link Builder} to construct.
     */
    private ExtendedAttributionButton(Builder builder, Presence presence) {
        // Presence arrives as its own argument, so the flags are fixed when build() runs; later
        // setter calls on the same builder cannot alter this object.
        this.presence = presence;
        this.action = JsonValues.copy(builder.action);
        this.androidPackage = JsonValues.copy(builder.androidPackage);
        this.icons = JsonValues.copy(builder.icons);
        this.name = JsonValues.copy(builder.name);
        this.requiredVars = JsonValues.copy(builder.requiredVars);
        // initialize extras
        this.extras = JsonValues.copyNode(builder.extras, new String[0]);
        this.unknownIds = JsonValues.copy(builder.unknownIds);
    }

    /**
     * Creates an object from raw data.
     */
    public static ExtendedAttributionButton fromJson(JsonNode node) {
        // A missing node or a JSON null yields null instead of an object; any other non-object
        // node fails the ObjectNode cast below with a ClassCastException.
        if (node == null || node.isNull()) return null;
        // Works on a deep copy because each known key is removed below; the caller's node is left
        // untouched, and whatever keys survive become extras.
        ObjectNode data = ((ObjectNode) node).deepCopy();
        Builder builder = new Builder();
        JsonNode field;
        // A field is flagged present only when its key exists in the input, so {"name":"x"} yields
        // an object whose Presence has only hasName set.
        field = data.remove("action");
        if (field != null) builder.setAction(JsonValues.asString(field));
        field = data.remove("android_package");
        if (field != null) builder.setAndroidPackage(JsonValues.asString(field));
        field = data.remove("icons");
        if (field != null) builder.setIcons(Icon.parse(field));
        field = data.remove("name");
        if (field != null) builder.setName(JsonValues.asString(field));
        field = data.remove("required_vars");
        if (field != null) builder.setRequiredVars(JsonValues.readList(field, JsonValues.STRING_PARSER));
        field = data.remove("_unknownIds");
        // Read unconditionally, unlike the fields above, so field is null here when the input
        // carries no _unknownIds key.
        builder.setUnknownIds(JsonValues.readList(field, JsonValues.STRING_PARSER));
        // Leftover keys become extras only when at least one remains; otherwise extras stays null
        // and toJson adds nothing from it.
        if (data.size() > 0) builder.setExtras(data);
        return builder.build();
    }

    @Override
    public ObjectNode toJson() {
        ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
        // Presence, not nullness, decides what is written: a field set to null through its Builder
        // setter still produces its key, while a field never set is omitted.
        if (presence.hasAction) node.put("action", JsonValues.toJsonValue(action));
        if (presence.hasAndroidPackage) node.put("android_package", JsonValues.toJsonValue(androidPackage));
        if (presence.hasIcons) node.put("icons", JsonValues.toJsonValue(icons));
        if (presence.hasName) node.put("name", JsonValues.toJsonValue(name));
        if (presence.hasRequiredVars) node.put("required_vars", JsonValues.toJsonValue(requiredVars));
        // Extras are merged after the known fields, so an extras key equal to a field name
        // (possible through Builder.setExtras) replaces that field's value in the output.
        if (extras != null) node.putAll(extras);
        JsonValues.put(node, "_unknownIds", JsonValues.toJsonValue(unknownIds));
        return node;
    }

    @Override
    public String identityKey() {
        // The key is the type name followed by an empty object node.
        ObjectNode idNode = JsonValues.OBJECT_MAPPER.createObjectNode();
        // An empty object node renders as {}, so every instance yields the same key,
        // ExtendedAttributionButton{}, in line with hasIdentity() returning false.
        return typeName() + idNode.toString();
    }

    @Override
    public String typeName() {
        return "ExtendedAttributionButton";
    }

    @Override
    public String toString() {
        return typeName() + toJson().toString();
    }

    @Override
    public int hashCode() {
        // A null mode resolves to STATE inside hash, matching equals(), which passes IDENTITY and
        // is likewise mapped to STATE.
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
        // Values stored in extras under each unknown id are folded in first; this step is skipped
        // when either the list or extras is null.
        if (unknownIds != null && extras != null) {
            for (String unknownId : unknownIds) {
                JsonNode unknownNode = extras.get(unknownId);
                hash = 31 * hash + (unknownNode != null ? unknownNode.hashCode() : 0);
            }
        }
        hash = 31 * hash + (action != null ? action.hashCode() : 0);
        hash = 31 * hash + (androidPackage != null ? androidPackage.hashCode() : 0);
        // Only icons uses the resolved mode; every other field is hashed by its plain value.
        hash = 31 * hash + Equality.hash(mode, icons);
        hash = 31 * hash + (name != null ? name.hashCode() : 0);
        hash = 31 * hash + (requiredVars != null ? requiredVars.hashCode() : 0);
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
        ExtendedAttributionButton that = (ExtendedAttributionButton) o;
        // Compares the extra values of the union of both objects' unknown ids.
        if (unknownIds != null || that.unknownIds != null) {
            // This local set shadows the field, which is why the lines below write this.unknownIds
            // explicitly.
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
        if (action != null ? !action.equals(that.action) : that.action != null) return false;
        if (androidPackage != null ? !androidPackage.equals(that.androidPackage) : that.androidPackage != null)
            return false;
        if (!Equality.areEqual(mode, icons, that.icons)) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (requiredVars != null ? !requiredVars.equals(that.requiredVars) : that.requiredVars != null)
            return false;
        // Extras are compared in full after the per-id check, so leftover keys not named in
        // unknownIds must also agree.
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
        // Returns a deep copy so callers cannot change the stored extras; null when fromJson found
        // no leftover keys.
        return extras != null ? extras.deepCopy() : null;
    }

    @Override
    public List<String> getUnknowns() {
        // Returns the stored list itself; no copy is made here.
        return unknownIds;
    }

    @Override
    public Map<String, Object> children() {
        Map<String, Object> objs = new HashMap<>();
        // icons is the only nested model and so the only child; the entry is added even when icons
        // is null, which HashMap allows.
        objs.put("icons", icons);
        return objs;
    }

    @Override
    public AuthType getAuthType() {
        return AuthType.NONE;
    }

    /**
     * Always returns null for this type.
     */
    public ExtendedAttributionButton copy() {
        return null;
    }

    /**
     * Always returns null for this type.
     */
    public ExtendedAttributionButton copyWith(Model model) {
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
     * Provides builder methods for creating {@link ExtendedAttributionButton} objects.
     */
    public static class Builder implements ModelBuilder {
        /**
         * Each setter raises its flag here even when given null; build() takes a snapshot of these
         * flags as an immutable Presence.
         */
        private PresenceBuilder presence = new PresenceBuilder();
        protected String action;
        protected String androidPackage;
        protected Icon icons;
        protected String name;
        protected List<String> requiredVars;
        private ObjectNode extras;
        private List<String> unknownIds;

        public Builder setAction(String action) {
            presence.hasAction = true;
            this.action = JsonValues.copy(action);
            return this;
        }

        public Builder setAndroidPackage(String androidPackage) {
            presence.hasAndroidPackage = true;
            this.androidPackage = JsonValues.copy(androidPackage);
            return this;
        }

        public Builder setIcons(Icon icons) {
            presence.hasIcons = true;
            this.icons = JsonValues.copy(icons);
            return this;
        }

        public Builder setName(String name) {
            presence.hasName = true;
            this.name = JsonValues.copy(name);
            return this;
        }

        public Builder setRequiredVars(List<String> requiredVars) {
            presence.hasRequiredVars = true;
            this.requiredVars = JsonValues.copy(requiredVars);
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
         * Builds a ExtendedAttributionButton object.
         */
        public ExtendedAttributionButton build() {
            // A new Presence per call lets one builder produce several objects, each keeping the
            // flags as they stood when it was built.
            return new ExtendedAttributionButton(this, new Presence(presence));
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
         * Mutable counterpart of Presence with one flag per field; extras and unknownIds have no
         * flag.
         */
        private boolean hasAction;
        private boolean hasAndroidPackage;
        private boolean hasIcons;
        private boolean hasName;
        private boolean hasRequiredVars;
    }

    /**
     * Keeps track of which fields are present.
     */
    public static class Presence {
        /**
         * Read by toJson and Serializer.write to decide which fields to emit.
         */
        public final boolean hasAction;
        public final boolean hasAndroidPackage;
        public final boolean hasIcons;
        public final boolean hasName;
        public final boolean hasRequiredVars;

        private Presence(PresenceBuilder builder) {
            this.hasAction = builder.hasAction;
            this.hasAndroidPackage = builder.hasAndroidPackage;
            this.hasIcons = builder.hasIcons;
            this.hasName = builder.hasName;
            this.hasRequiredVars = builder.hasRequiredVars;
        }
    }

    /**
     * Method reference to fromJson, so parsing through parser() shares its null handling and
     * leftover-key capture.
     */
    public static final Parser<ExtendedAttributionButton> PARSER = ExtendedAttributionButton::fromJson;

    // Parcelable boilerplate

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The whole object travels as its JSON text, and createFromParcel parses it back through
        // fromJson; because toJson writes only present keys, the presence flags survive the round
        // trip.
        parcel.writeString(toJson().toString());
    }

    public static final Creator<ExtendedAttributionButton> CREATOR
            = new Creator<ExtendedAttributionButton>() {
        @Override
        public ExtendedAttributionButton createFromParcel(Parcel parcel) {
            JsonNode data = JsonValues.parse(parcel.readString());
            return ExtendedAttributionButton.fromJson(data);
        }

        @Override
        public ExtendedAttributionButton[] newArray(int i) {
            return new ExtendedAttributionButton[i];
        }
    };

    // Codec boilerplate

    public static class Serializer implements Codec<ExtendedAttributionButton, FieldWriter, FieldReader, Serializer.Holder> {

        @Override
        public void write(FieldWriter dst, ExtendedAttributionButton value) {
            // The two-argument form always treats the record as present.
            write(dst, value, true);
        }

        /**
         * When present is false, five empty slots are written and then an empty Icon entry, matching
         * the shape of a full record.
         */
        public void write(FieldWriter dst, ExtendedAttributionButton value, boolean present) {
            if (!present) {
                dst.skip(5);
                Icon.converter.write(dst, null, present);
                return;
            }
            // A null value still writes a tag marked present, then only an absent Icon entry; none
            // of the four plain field slots are written.
            if (value == null) {
                dst.writeTag(value, true);
                Icon.converter.write(dst, null, false);
                return;
            }
            dst.writeTag(value, true);
            // Write order sets the wire layout; read() has to read the fields back in exactly this
            // order.
            dst.write(value.action, value.presence.hasAction);
            dst.write(value.androidPackage, value.presence.hasAndroidPackage);
            // Icons goes to the nested Icon codec together with its presence flag, rather than
            // being written as a plain value.
            Icon.converter.write(dst, value.icons, value.presence.hasIcons);
            dst.write(value.name, value.presence.hasName);
            dst.write(value.requiredVars, value.presence.hasRequiredVars);
        }

        @Override
        public Builder read(FieldReader reader, Holder holder) {
            Builder builder = new Builder();
            // Each slot begins with a flag, and a false flag leaves the field unset, so the
            // builder's presence matches the flags the writer used.
            if (reader.readFlag()) builder.setAction(reader.readString());
            if (reader.readFlag()) builder.setAndroidPackage(reader.readString());
            // The icons slot is checked with readFlag(7) because it holds a nested
            // structure rather than a plain value.
            if (reader.readFlag(7)) reader.readValue(Icon.converter, null, builder::setIcons);
            if (reader.readFlag()) builder.setName(reader.readString());
            // requiredVars is decoded through the holder's schema and cast to a raw List, so its
            // element type is not checked here.
            if (reader.readFlag()) reader.readValue(holder.data, null, o -> builder.setRequiredVars((List) o));
            return builder;
        }

        public static class Holder extends ObjectType {
            /**
             * Schema handed to the Holder; read() uses it to decode the requiredVars slot.
             */
            public final Schema data;

            public Holder(Schema schema) {
                super(schema);
                data = schema;
            }
        }
    }

    /**
     * Serializer has no fields, so this one shared instance can serve every caller.
     */
    public static final Serializer SERIALIZER = new Serializer();
}
