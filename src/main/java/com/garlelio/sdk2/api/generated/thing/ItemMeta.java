/*
 * Immutable JSON-backed model holding a single optional identifier, stored under the JSON key "1".
 * Instances come from the Builder, from fromJson, from the Parcelable CREATOR or from the
 * Serializer's read. The Builder records in a MutableFieldSet whether setIdentifier was called,
 * and build() freezes that into a FieldSet, which toJson and the Serializer consult. Any other
 * JSON members are kept as extras and written back out, and equals compares the identifier and the
 * extras.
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

public class ItemMeta implements Parcelable, NodeAction, Authenticated {


    public static final Parser<ItemMeta> factory = ItemMeta::fromJson;

    /**
     * Parcelling goes through JSON: createFromParcel reads the string written by writeToParcel and
     * rebuilds the object with fromJson, so flags survive only as the presence of the "1" key.
     */
    public static final Creator<ItemMeta> CREATOR = new Creator<ItemMeta>() {
        @Override public ItemMeta createFromParcel(Parcel parcel) {
            return readItem(parcel);
        }

        @Override public ItemMeta[] newArray(int i) {
            return createArray(i);
        }

        public ItemMeta readItem(Parcel parcel) {
            return ItemMeta.fromJson(JsonValues.parse(parcel.readString()));
        }

        public ItemMeta[] createArray(int i) {
            return new ItemMeta[i];
        }
    };
    public static final ItemMeta.Serializer serializer = new ItemMeta.Serializer();
    /**
     * Frozen presence flag; it is true whenever setIdentifier was called, including with null.
     */
    public final FieldSet flags;

    public final String identifier;
    /**
     * Members of the source JSON other than "1" and "_unknownIds"; null when there were none.
     */
    private final ObjectNode extras;
    private final List<String> unknownIds;

    /**
     * Always returns null, and getProjection passes that null on.
     */
    public ItemMeta defaultProjection() {
        return null;
    }

    @Override
    public Model projectTo(Model p) {
        return project(p);
    }

    public ItemMeta project(Model p) {
        return null;
    }

    @Override
    public Model getProjection() {
        return defaultProjection();
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    /**
     * Called only from Builder.build() with a fresh FieldSet, so this instance's flags are fixed
     * once it is built.
     */
    private ItemMeta(ItemMeta.Builder builder, ItemMeta.FieldSet flags) {
        this.flags = flags;
        this.identifier = JsonValues.copy(builder.identifier);
        this.extras = JsonValues.copyNode(builder.extras, new String[0]);
        this.unknownIds = JsonValues.copy(builder.unknownIds);
    }

    /**
     * Deep-copies the input so that removing keys does not mutate the caller's node. For example,
     * {"1":"x","extra":true} gives identifier "x" with hasIdentifier true and extras
     * {"extra":true}, while {} gives hasIdentifier false and null extras. Null or JSON-null input
     * returns null, and a non-object node fails the ObjectNode cast.
     */
    public static ItemMeta fromJson(JsonNode json) {
        if (json != null && !json.isNull()) {
            ObjectNode o = ((ObjectNode)json).deepCopy();
            ItemMeta.Builder b = new ItemMeta.Builder();
            JsonNode child;
            child = o.remove("1");
            if(child != null) b.setIdentifier(JsonValues.asString(child));
            // Removed before the size check so the list key is never kept as an extra.
            b.setUnknownIds(JsonValues.readList(o.remove("_unknownIds"), JsonValues.STRING_PARSER));
            if(o.size() > 0) b.setExtras(o);
            return b.build();
        }
        return null;
    }

    @Override
    public void accept(Visitable.Visitor visitor) {
    }

    @Override
    public ObjectNode toJson() {
        ObjectNode o = JsonValues.OBJECT_MAPPER.createObjectNode();
        // The "1" key is emitted only when the flag is set; afterwards extras are merged with
        // putAll, which would replace "1" if extras also held that key.
        if(flags.hasIdentifier) o.put("1", JsonValues.toJsonValue(identifier));
        if(extras != null) {
            o.putAll(extras);
        }
        JsonValues.put(o, "_unknownIds", JsonValues.toJsonValue(unknownIds));
        return o;
    }

    @Override
    public String describeJson() {
        // Returns the type name followed by "{}", independent of this instance's fields.
        return "ItemMeta" + JsonValues.OBJECT_MAPPER.createObjectNode().toString();
    }

    @Override
    public String toString() {
        return typeName() + toJson().toString();
    }

    @Override
    public String typeName() {
        return "ItemMeta";
    }

    @Override
    public int hashCode() {
        return hashCode(Model.EqualityMode.IDENTITY);
    }

    @Override
    public int hashCode(Model.EqualityMode mode) {
        if(mode == null) mode = Model.EqualityMode.IDENTITY;
        if(mode == Model.EqualityMode.IDENTITY) mode = Model.EqualityMode.STATE;
        // Extras and unknown ids are compared with numerical equivalence in equals, so only the
        // identifier contributes to the hash.
        int result = 0;
        // Consistent with equals, because equal objects must have equal identifiers; objects that
        // differ only in extras share a hash.
        result = 31 * result + (identifier != null ? identifier.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return equals(Model.EqualityMode.IDENTITY, o);
    }

    @Override
    public boolean equals(Model.EqualityMode mode, Object o) {
        if(mode == null) mode = Model.EqualityMode.IDENTITY;
        if(mode == Model.EqualityMode.IDENTITY) mode = Model.EqualityMode.STATE;
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;
        ItemMeta that = (ItemMeta)o;
        // Each id from the union of both unknown-id lists is looked up in both extras objects and
        // compared numerically; an id absent from one side is compared as null.
        if(unknownIds != null || that.unknownIds != null) {
            Set<String> ids = new HashSet<>();
            if(unknownIds != null) ids.addAll(unknownIds);
            if(that.unknownIds != null) ids.addAll(that.unknownIds);
            for(String id: ids) {
                JsonNode mine = extras != null ? extras.get(id) : null;
                JsonNode theirs = that.extras != null ? that.extras.get(id) : null;
                if(!JsonComparator.areEqual(mine, theirs, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
            }
        }

        if (identifier != null ? !identifier.equals(that.identifier) : that.identifier != null) return false;

        // The full extras objects must also match under ANY_NUMERICAL comparison.
        if (!JsonComparator.areEqual(extras, that.extras, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
        return true;
    }

    @Override
    public Parser getFactory() {
        return ItemMeta.factory;
    }

    @Override
    public ObjectNode getNode() {
        // Returns a deep copy, so changes to the returned node do not reach this instance.
        return this.extras != null ? this.extras.deepCopy() : null;
    }

    @Override
    public List<String> getUnknowns() {
        // Returns the field reference, not a copy.
        return this.unknownIds;
    }

    @Override
    public Map<String, Object> getAttributes() {
        return new HashMap<>();
    }

    @Override
    public Authenticated.AuthType getAuthType() {
        return Authenticated.AuthType.NONE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Ignores the flags argument; everything is carried by the JSON string.
        parcel.writeString(toJson().toString());
    }

    private static class MutableFieldSet {
        private boolean hasIdentifier;
    }

    public static class FieldSet {
        public final boolean hasIdentifier;
        private FieldSet(MutableFieldSet mutable) {
            // Copies the boolean, so the FieldSet does not track later builder changes.
            this.hasIdentifier = mutable.hasIdentifier;
        }
    }

    public static class Serializer implements Codec<ItemMeta, FieldWriter, FieldReader, ObjectType> {

        @Override
        public Builder read(FieldReader reader, ObjectType type) {
            // Reads one presence boolean and, when it is true, the identifier string; this must
            // mirror the write order below.
            Builder builder = new Builder();
            if(reader.readBoolean()) builder.setIdentifier(reader.readString());
            return builder;
        }

        @Override
        public void write(FieldWriter writer, ItemMeta value) {
            write(writer, value, true);
        }

        /**
         * When present, one object slot is written, then the identifier tagged with its flag; a
         * null value writes just the object slot.
         */
        public void write(FieldWriter writer, ItemMeta value, boolean present) {
            if(!present) {
                // 2 slots are skipped when the value is not present: one object slot plus the single
                // identifier field.
                writer.skip(2);
                return;
            }
            if(value == null) {
                writer.write(value, true);
            } else {
                writer.write(value, true);
                writer.write(value.identifier, value.flags.hasIdentifier);
            }
        }
    }

    public static class Builder implements ModelBuilder {
        /**
         * Starts with hasIdentifier false; setIdentifier flips it to true.
         */
        private ItemMeta.MutableFieldSet flags = new ItemMeta.MutableFieldSet();
        protected String identifier;
        private ObjectNode extras;
        private List<String> unknownIds;

        public Builder() {
        }

        public ItemMeta.Builder setIdentifier(String identifier) {
            flags.hasIdentifier = true;
            this.identifier = JsonValues.copy(identifier);
            return this;
        }

        /**
         * Keeps the given node reference; the constructor passes it through JsonValues.copyNode.
         */
        public ItemMeta.Builder setExtras(ObjectNode extras) {
            this.extras = extras;
            return this;
        }

        public ItemMeta.Builder setUnknownIds(List<String> unknownIds) {
            this.unknownIds = unknownIds;
            return this;
        }

        public ItemMeta build() {
            return new ItemMeta(this, new ItemMeta.FieldSet(this.flags));
        }

        @Override
        public Model buildModel() {
            return build();
        }
    }
}
