/*
 * Holds a parsed refresh-schedule record with an optional type and interval, and keeps any other
 * JSON keys as extras. JSON enters through fromJson, which fills a Builder whose setters record
 * which keys were present. build snapshots those flags into an immutable Presence, which toJson
 * and the Mapper consult so that absent fields are left out rather than written as null. Parcels
 * carry the object as its JSON string. The Mapper writes and reads interval and then type, and
 * both sides must keep that order.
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
import com.garlelio.sdk2.api.generated.enums.ScheduleType;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.ModelBuilder;
import com.garlelio.sdk2.api.model.ModelRef;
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
 * Generated
 */
public class LayoutRefresh implements Parcelable, NodeAction, Authenticated {

    

    /**
     * Tells an absent key apart from a key that was given a null value; toJson and the Mapper emit
     * a field only when its flag is set.
     */
    public final Presence presence;

    public final ScheduleType type;

    public final Integer interval;

    /**
     * Holds the keys left over after parsing has removed the known fields, or null when none
     * remained; toJson merges them back into its output.
     */
    private final ObjectNode extras;

    /**
     * Read from the _unknownIds key and written back under it by toJson; equality and hashing use
     * these names as keys into extras.
     */
    private final List<String> unknownIds;

    private LayoutRefresh(Builder builder, Presence presence) {
        this.presence = presence;
        this.type = (ScheduleType) JsonValues.copy((ModelRef) builder.type);
        this.interval = JsonValues.copy(builder.interval);
        this.extras = JsonValues.copyNode(builder.extras);
        this.unknownIds = JsonValues.copy(builder.unknownIds);
    }

    public LayoutRefresh resolveAgainst(Model model) {
        return null;
    }

    public LayoutRefresh resolveEmpty() {
        return null;
    }

    @Override
    public Model resolve(Model resolvedAgainst) {
        return resolveAgainst(resolvedAgainst);
    }

    @Override
    public Model resolveSelf() {
        return resolveEmpty();
    }

    public static final Parser<LayoutRefresh> PARSER = LayoutRefresh::fromJson;

    /**
     * Returns null for a missing or JSON-null node, and any other non-object node fails the
     * ObjectNode cast. It works on a deep copy because known keys are removed as they are read,
     * which leaves the caller's node untouched and lets the remainder become extras.
     */
    public static LayoutRefresh fromJson(final JsonNode node) {
        if (node == null || node.isNull()) return null;
        ObjectNode objectNode = (ObjectNode) node;
        ObjectNode parentNode = objectNode.deepCopy();
        LayoutRefresh.Builder builder = new LayoutRefresh.Builder();


        // For an explicit JSON null, remove returns a NullNode rather than null, so such a key
        // still reaches the setter and is marked present.
        JsonNode typeItem = parentNode.remove("type");
        if (typeItem != null) builder.setType(ScheduleType.fromJson(typeItem));

        JsonNode intervalItem = parentNode.remove("interval");
        if (intervalItem != null) builder.setInterval(JsonValues.asInteger(intervalItem));

        builder.setUnknownIds(JsonValues.readStringList(parentNode.remove("_unknownIds"), JsonValues.STRING_PARSER));

        // For input {"type":…, "interval":5, "color":"red"}, only {"color":"red"} is left here and
        // becomes extras; input with only known keys leaves extras null.
        if (parentNode.size()>0) builder.setExtras(parentNode);

        return builder.build();
    }


    @Override
    public Parser getFactory() {
        return PARSER;
    }

    @Override
    public ObjectNode toJson() {
        // Builds a fresh node on each call; a parsed object that lacked "interval" serializes
        // without that key rather than with null.
        ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();

        if (presence.hasInterval) node.put("interval", JsonValues.toJsonValue(interval));
        if (presence.hasType) node.put("type", JsonValues.toJsonValue(type));
        // Extras are added after the known fields, so an extras key named like a known field would
        // replace it.
        if (extras != null) node.putAll(extras);


        // Restores the key that fromJson removed, so the output can be parsed back by fromJson.
        JsonValues.put(node, "_unknownIds", JsonValues.toJsonValue(unknownIds));
        return node;
    }

    

    @Override
    public ObjectNode getNode() {
        return extras != null ? extras.deepCopy() : null;
    }

    @Override
    public List<String> getUnknowns() {
        return unknownIds;
    }

    @Override
    public Map<String, Object> asMap() {
        return new HashMap<>();
    }

    @Override
    public String toCacheKey() {
        return "LayoutRefresh" + JsonValues.OBJECT_MAPPER.createObjectNode().toString();
    }
    

    @Override
    public AuthType getAuthType() {
        return AuthType.NONE;
    }

    public static final Creator<LayoutRefresh> CREATOR = new Creator<LayoutRefresh>() {
        @Override
        public LayoutRefresh createFromParcel(Parcel in) {
            // Reads back the single JSON string written by writeToParcel, so presence flags and
            // extras survive the trip.
            return LayoutRefresh.fromJson(JsonValues.parse(in.readString()));
        }

        @Override
        public LayoutRefresh[] newArray(int size) {
            return new LayoutRefresh[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(toJson().toString());
    }

    @Override
    public String toString() {
        return typeName() + toJson().toString();
    }

    @Override
    public String typeName() {
        return "LayoutRefresh";
    }

    @Override
    public int hashCode() {
        return identityHash(Model.EqualityMode.IDENTITY);
    }

    @Override
    public boolean equals(Object obj) {
        return equalsWith(Model.EqualityMode.IDENTITY, obj);
    }

    /**
     * Compares in this order: the value stored in each side's extras under every name listed in
     * either side's unknownIds, then type, then interval, then the whole extras node, with JSON
     * numbers compared in ANY_NUMERICAL mode. Presence flags and the unknownIds lists themselves
     * take no part.
     */
    @Override
    public boolean equalsWith(Model.EqualityMode mode, Object obj) {
        mode = mode != null ? mode : Model.EqualityMode.IDENTITY;
        boolean state = mode.equals(Model.EqualityMode.STATE);

        if (this == obj) return true;
        if (obj==null || getClass() != obj.getClass()) return false;

        LayoutRefresh that = (LayoutRefresh) obj;
        if ((this.unknownIds != null) || (that.unknownIds != null)) {
            Set<String> keys = new HashSet<>();
            if (this.unknownIds != null) keys.addAll(this.unknownIds);
            if (that.unknownIds != null) keys.addAll(that.unknownIds);
            for (String key : keys) {
                JsonNode thisValue = this.extras != null ? this.extras.get(key) : null;
                JsonNode thatValue = that.extras != null ? that.extras.get(key) : null;

                if (!JsonComparator.areEqual(thisValue, thatValue, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
            }
        }
        if (this.type != null ? !this.type.equals(that.type) : that.type != null) return false;
        if (this.interval != null ? !this.interval.equals(that.interval) : that.interval != null) return false;
        if (!JsonComparator.areEqual(this.extras, that.extras, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
        return true;
    }

    @Override
    public int identityHash(Model.EqualityMode mode) {
        mode = mode != null ? mode : Model.EqualityMode.IDENTITY;
        switch (mode) {
            case IDENTITY:
            case STATE:break;
        }
        int hash = 0;
        if (this.unknownIds != null && this.extras != null) {
            for (String key : this.unknownIds) {
                JsonNode value = this.extras.get(key);
                hash = 31 * hash + (value != null ? value.hashCode() : 0);
            }
        }
        hash = 31 * hash + (this.type != null ? this.type.hashCode() : 0);
        hash = 31 * hash + (this.interval != null ? this.interval.hashCode() : 0);
        hash = 31 * hash + (this.extras != null ? this.extras.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean isDirty() {
        return false;
    }

    @Override
    public void registerRefs(Visitable.Visitor visitor) {
    }

    private static class PresenceFlags {
        private boolean hasType;

        private boolean hasInterval;
    }

    /**
     * An immutable snapshot of a builder's flags, taken in build, so later builder calls leave
     * objects already built unchanged.
     */
    public static class Presence {
        public final boolean hasType;

        public final boolean hasInterval;

        private Presence(PresenceFlags p) {
            this.hasType = p.hasType;
            this.hasInterval = p.hasInterval;
        }
    }

    public static class Builder implements ModelBuilder {
        /**
         * Each setter for a known field sets its flag, even when its argument is null, and nothing
         * clears it.
         */
        private PresenceFlags presence = new PresenceFlags();

        protected ScheduleType type;

        protected Integer interval;

        private ObjectNode extras;

        private List<String> unknownIds;

        public Builder setType(ScheduleType type) {
            presence.hasType = true;
            this.type = (ScheduleType) JsonValues.copy((ModelRef) type);
            return this;
        }

        public Builder setInterval(Integer interval) {
            presence.hasInterval = true;
            this.interval = JsonValues.copy(interval);
            return this;
        }


        public Builder setExtras(ObjectNode node) {
            this.extras = node;
            return this;
        }

        public Builder setUnknownIds(List<String> unknownIds) {
            this.unknownIds = unknownIds;
            return this;
        }

        public LayoutRefresh build() {
            return new LayoutRefresh(this, new Presence(presence));
        }

        @Override
        public Model buildModel() {
            return build();
        }
    }

    
    public static final Mapper MAPPER = new Mapper();

    public static class Mapper implements Codec<LayoutRefresh, FieldWriter, FieldReader, ObjectType> {

        @Override
        public void write(FieldWriter w, LayoutRefresh value) {
            write(w, value, true);
        }

        /**
         * When present is false only an index is written, so the object's fields are skipped. The
         * count 3 equals one for the object itself plus two fields.
         */
        public void write(FieldWriter w, LayoutRefresh value, boolean present) {
            if (!present) {
                w.writeInt(3);
                return;
            }

            if (value == null) {
                w.write(value, true);
                return;
            }

            // The object slot comes first, then interval, then type, each paired with its presence
            // flag. read consumes one flag per field in this same order, so the two must be
            // changed together.
            w.write(value, true);
            w.write(value.interval, value.presence.hasInterval);
            w.write(value.type, value.presence.hasType);
        }

        @Override
        public LayoutRefresh.Builder read(FieldReader r, ObjectType type) {
            LayoutRefresh.Builder builder = new LayoutRefresh.Builder();
            // Each flag read here answers the flag written beside a field in write. Only the known
            // fields pass through this codec, so extras and unknownIds are not restored by it.
            if (r.readFlag()) builder.setInterval(r.readInteger());
            if (r.readFlag()) builder.setType(ScheduleType.fromJson(r.readNode()));

            return builder;
        }
    };
}
