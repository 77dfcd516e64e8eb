/*
 * Holds one carousel entry as an immutable value with three optional fields, and converts it to
 * and from JSON, Android parcels and a field stream. fromJson takes the known keys off a deep copy
 * of its input and hands whatever remains to a Builder as unknown fields. The Builder records
 * which setters ran in PresenceFlags, and build() freezes those flags into a FieldSet. toJson,
 * writeToParcel and Mapper.write check that FieldSet, so a field that was never set is left out
 * rather than written as null. Equality and hashing compare the three fields plus the unknown
 * JSON, and treat identity mode exactly like state mode.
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
 * A single item in the carousel
 */
public class CarouselItem implements Parcelable, NodeAction, Authenticated {
    /**
     * Method reference used wherever a generic Parser is needed; getParser returns this same
     * instance.
     */
    public static final Parser<CarouselItem> parser = CarouselItem::fromJson;

    public final String groupId;

    public final String itemId;

    public final Integer sort;

    /**
     * Presence snapshot taken at build time. It decides which keys toJson and the mapper emit, not
     * the field values, so a field explicitly set to null still counts as present.
     */
    private final FieldSet fields;

    /**
     * JSON properties fromJson could not map, kept so they survive a round trip through toJson;
     * null when the input had none left over.
     */
    private final ObjectNode unknownFields;

    /**
     * Ids read from the _unknownIds key; equality and hashing look up each id in unknownFields and
     * compare those entries before anything else.
     */
    private final List<String> unknownIds;

    private CarouselItem(Builder builder, FieldSet fields) {
        this.fields = fields;
        this.groupId = JsonValues.copy(builder.groupId);
        this.itemId = JsonValues.copy(builder.itemId);
        this.sort = JsonValues.copy(builder.sort);
        this.unknownFields = JsonValues.copyNode(builder.unknownFields);
        this.unknownIds = JsonValues.copy(builder.unknownIds);
    }

    public static CarouselItem fromJson(JsonNode json) {
        if (json == null || json.isNull()) return null;
        // The cast throws ClassCastException for a non-object node such as an array. Working on a
        // deep copy lets the known keys be removed below without altering the caller's node.
        ObjectNode node = ((ObjectNode) json).deepCopy();
        Builder builder = new Builder();
        // remove both reads and deletes the key, so whatever is left once the known keys and
        // _unknownIds are taken out is exactly the unknown data.
        JsonNode $groupId = node.remove("group_id");
        if ($groupId != null) {
            builder.setGroupId(JsonValues.asString($groupId));
        }
        JsonNode $itemId = node.remove("item_id");
        if ($itemId != null) {
            builder.setItemId(JsonValues.asString($itemId));
        }
        JsonNode $sort = node.remove("sort");
        if ($sort != null) {
            builder.setSort(JsonValues.asInteger($sort));
        }
        // Removed before the size check so the id list is never also kept as an unknown field. For
        // input {"item_id":"x","extra":1}, itemId is set, groupId and sort stay absent, and
        // unknownFields becomes {"extra":1}.
        builder.setUnknownIds(JsonValues.readList(node.remove("_unknownIds"), JsonValues.STRING_PARSER));
        // An empty remainder leaves unknownFields null rather than holding an empty node.
        if (node.size() > 0) {
            builder.setUnknownFields(node);
        }
        return builder.build();
    }

    @Override
    public ObjectNode toJson() {
        ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
        if (fields.hasGroupId) {
            node.put("group_id", JsonValues.toJsonValue(groupId));
        }
        if (fields.hasItemId) {
            node.put("item_id", JsonValues.toJsonValue(itemId));
        }
        if (fields.hasSort) {
            node.put("sort", JsonValues.toJsonValue(sort));
        }
        if (unknownFields != null) {
            // putAll runs after the known keys, so an unknown entry that reuses a known key name
            // replaces the known value in the output.
            node.putAll(unknownFields);
        }
        // Writing the ids back out lets fromJson restore them, which keeps unknownIds across a
        // JSON or parcel round trip.
        JsonValues.put(node, "_unknownIds", JsonValues.toJsonValue(unknownIds));
        return node;
    }

    @Override
    public String identityKey() {
        // The appended node is created fresh and empty on each call, so every instance yields the
        // same key whatever its field values.
        return "CarouselItem" + JsonValues.OBJECT_MAPPER.createObjectNode().toString();
    }

    @Override
    public String type() {
        return "CarouselItem";
    }

    @Override
    public String toString() {
        return type() + toJson().toString();
    }

    @Override
    public int hashCode() {
        return hash(Model.EqualityMode.IDENTITY);
    }

    @Override
    public int hash(Model.EqualityMode mode) {
        if (mode == null) mode = Model.EqualityMode.IDENTITY;
        // Identity falls back to state for this type
        if (mode == Model.EqualityMode.IDENTITY) mode = Model.EqualityMode.STATE;
        // Folds in the unknown entries named by unknownIds in list order, then the three fields,
        // then the whole unknownFields node; a change here has to stay consistent with isEqual so
        // equal instances keep equal hashes.
        int result = 0;
        if (unknownIds != null && unknownFields != null) {
            for (String id : unknownIds) {
                JsonNode u = unknownFields.get(id);
                result = 31 * result + (u != null ? u.hashCode() : 0);
            }
        }
        result = 31 * result + (groupId != null ? groupId.hashCode() : 0);
        result = 31 * result + (itemId != null ? itemId.hashCode() : 0);
        result = 31 * result + (sort != null ? sort.hashCode() : 0);
        result = 31 * result + (unknownFields != null ? unknownFields.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        return isEqual(Model.EqualityMode.IDENTITY, obj);
    }

    @Override
    public boolean isEqual(Model.EqualityMode mode, Object obj) {
        if (mode == null) mode = Model.EqualityMode.IDENTITY;
        // Identity falls back to state for this type
        if (mode == Model.EqualityMode.IDENTITY) mode = Model.EqualityMode.STATE;
        if (this == obj) return true;

        if (obj == null || getClass() != obj.getClass()) return false;

        CarouselItem other = (CarouselItem) obj;
        // The id lists of both sides are merged, so an id listed on only one side still has its
        // entries compared; an entry missing on one side is passed as null.
        if (unknownIds != null || other.unknownIds != null) {
            Set<String> combinedIds = new HashSet<>();
            if (unknownIds != null) combinedIds.addAll(unknownIds);
            if (other.unknownIds != null) combinedIds.addAll(other.unknownIds);
            for (String id : combinedIds) {
                JsonNode us = unknownFields != null ? unknownFields.get(id) : null;
                JsonNode them = other.unknownFields != null ? other.unknownFields.get(id) : null;
                if (!JsonComparator.areEqual(us, them, JsonComparator.ComparisonMode.ANY_NUMERICAL ))
                    return false;
            }
        }
        if (groupId != null ? !groupId.equals(other.groupId) : other.groupId != null)
            return false;
        if (itemId != null ? !itemId.equals(other.itemId) : other.itemId != null)
            return false;
        if (sort != null ? !sort.equals(other.sort) : other.sort != null)
            return false;
        if (!JsonComparator.areEqual(unknownFields, other.unknownFields, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
        return true;
    }

    public CarouselItem project() {
        return null;
    }

    public CarouselItem projectWith(Model with) {
        return null;
    }

    @Override
    public boolean isIdentifiable() {
        return false;
    }

    @Override
    public Parser getParser() {
        return parser;
    }

    @Override
    public ObjectNode getNode() {
        // Returns a deep copy, so a caller editing the result does not change this instance.
        return unknownFields == null ? null : unknownFields.deepCopy();
    }

    @Override
    public List<String> getUnknowns() {
        // Returns the stored list itself rather than a copy.
        return unknownIds;
    }

    @Override
    public Map<String, Object> toMap() {
        return new HashMap<>();
    }

    @Override
    public AuthType getAuthType() {
        return AuthType.NONE;
    }

    @Override
    public void accept(Visitable.Visitor visitor) {
    }

    @Override
    public Model identity() {
        return project();
    }

    @Override
    public Model with(Model m) {
        return projectWith(m);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel carries only the JSON text, so presence flags and unknown data travel exactly
        // as they do through toJson.
        dest.writeString(toJson().toString());
    }

    public static final Creator<CarouselItem> CREATOR = new Creator<CarouselItem>() {
        @Override
        public CarouselItem createFromParcel(Parcel in) {
            // Parsing the string back through fromJson rebuilds presence from the keys that were
            // written, so absent fields stay absent.
            return CarouselItem.fromJson(JsonValues.parse(in.readString()));
        }

        @Override
        public CarouselItem[] newArray(int size) {
            return new CarouselItem[size];
        }
    };

    /**
     * Immutable copy of the builder's flags; because it copies plain booleans, setter calls on a
     * builder after build() do not affect instances already built.
     */
    public static class FieldSet {
        public final boolean hasGroupId;
        public final boolean hasItemId;
        public final boolean hasSort;

        private FieldSet(PresenceFlags p) {
            hasGroupId = p.hasGroupId;
            hasItemId = p.hasItemId;
            hasSort = p.hasSort;
        }
    }

    private static class PresenceFlags {
        private boolean hasGroupId;
        private boolean hasItemId;
        private boolean hasSort;
    }

    public static class Builder implements ModelBuilder {
        protected String groupId;
        protected String itemId;
        protected Integer sort;

        /**
         * Each setter flips its flag even when given null, which is how an explicit null is told
         * apart from a field that was never set.
         */
        private PresenceFlags presence = new PresenceFlags();

        private ObjectNode unknownFields;

        private List<String> unknownIds;

        public Builder() {
        }

        public Builder setGroupId(String value) {
            presence.hasGroupId = true;
            this.groupId = JsonValues.copy(value);
            return this;
        }

        public Builder setItemId(String value) {
            presence.hasItemId = true;
            this.itemId = JsonValues.copy(value);
            return this;
        }

        public Builder setSort(Integer value) {
            presence.hasSort = true;
            this.sort = JsonValues.copy(value);
            return this;
        }

        /**
         * Sets the raw json fields that this version could not map to known fields.
         * That unknown data is accessible via {@link CarouselItem#getNode()}.
         * This method always replaces <b>all</b> unknown nodes.
         */
        public Builder setUnknownFields(ObjectNode node) {
            // Stores the given reference; the CarouselItem constructor passes it through
            // JsonValues.copyNode when build() runs.
            this.unknownFields = node;
            return this;
        }

        /**
         * Sets all unknown ids for this object.
         * This method always replaces <b>all</b> unknown ids.
         */
        public Builder setUnknownIds(List<String> unknown) {
            this.unknownIds = unknown;
            return this;
        }

        public CarouselItem build() {
            // The builder stays usable after build(); each call snapshots the current flags into a
            // new FieldSet.
            return new CarouselItem(this, new FieldSet(presence));
        }

        @Override
        public Model buildModel() {
            return build();
        }
    }

    public static final Mapper mapper = new Mapper();

    public static class Mapper implements Codec<CarouselItem, FieldWriter, FieldReader, ObjectType> {
        @Override
        public void write(FieldWriter w, CarouselItem o) {
            // The two-argument form always treats the item as present.
            write(w, o, true);
        }

        public void write(FieldWriter w, CarouselItem o, boolean present) {
            // An absent item is written as the single int 4 and none of its fields, so only
            // present items carry data.
            if (!present) {
                w.writeInt(4);
                return;
            }
            if (o == null) {
                // The null object is written with write, and no fields follow it.
                w.write(o, true);
                return;
            }
            w.write(o, true);
            // Each value goes out with its presence flag. read() reads flags in this same
            // order, so the two methods must be changed together.
            w.write(o.groupId, o.fields.hasGroupId);
            w.write(o.itemId, o.fields.hasItemId);
            w.write(o.sort, o.fields.hasSort);
        }

        @Override
        public Builder read(FieldReader r, ObjectType ignored) {
            // A flag read as false skips the setter, so that field stays absent in the returned
            // builder. The caller receives a Builder, not a built item, and has to call build().
            Builder builder = new Builder();
            if (r.readFlag()) builder.setGroupId(r.readString());
            if (r.readFlag()) builder.setItemId(r.readString());
            if (r.readFlag()) builder.setSort(r.readInteger());
            return builder;
        }
    }
}
