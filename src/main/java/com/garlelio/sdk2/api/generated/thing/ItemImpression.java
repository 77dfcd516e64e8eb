/*
 * Immutable JSON-backed model for an item impression with three optional fields: item id, url and
 * time. Instances come from the Builder, from fromJson, from an Android parcel or from the
 * Serializer's read. The Builder records which setters were called in a MutableFieldSet, and
 * build() freezes that into a FieldSet; toJson writes only the flagged fields. JSON keys that
 * fromJson does not recognise are kept as extras and merged back by toJson, so unrecognised data
 * survives a JSON or parcel round trip. equals and hashCode compare the three fields, and equals
 * also compares the extras.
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
import com.garlelio.sdk2.api.codec.Timestamp;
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

public class ItemImpression implements Parcelable, NodeAction, Authenticated {


    /**
     * Parser entry returned by getFactory; it only delegates to fromJson.
     */
    public static final Parser<ItemImpression> factory = ItemImpression::fromJson;

    /**
     * A parcel carries the object as one JSON string: writeToParcel writes toJson().toString(),
     * and createFromParcel parses it back through fromJson, so the parcel format is exactly the
     * JSON format.
     */
    public static final Creator<ItemImpression> CREATOR = new Creator<ItemImpression>() {
        @Override public ItemImpression createFromParcel(Parcel parcel) {
            return readItem(parcel);
        }

        @Override public ItemImpression[] newArray(int i) {
            return createArray(i);
        }

        public ItemImpression readItem(Parcel parcel) {
            return ItemImpression.fromJson(JsonValues.parse(parcel.readString()));
        }

        public ItemImpression[] createArray(int i) {
            return new ItemImpression[i];
        }
    };
    public static final ItemImpression.Serializer serializer = new ItemImpression.Serializer();
    /**
     * Presence flags frozen at build time. A flag is true once the matching Builder setter was
     * called, even with null, and toJson and the Serializer use it to decide which fields to emit.
     */
    public final FieldSet flags;

    public final String itemId;
    public final String url;
    public final Timestamp time;
    /**
     * JSON members left over after fromJson removed the known keys; toJson merges them back into
     * its output.
     */
    private final ObjectNode extras;
    /**
     * Ids read from the _unknownIds key; equals compares the extras entry for each of them.
     */
    private final List<String> unknownIds;

    /**
     * Always returns null, so getProjection also yields null.
     */
    public ItemImpression defaultProjection() {
        return null;
    }

    @Override
    public Model projectTo(Model p) {
        return project(p);
    }

    public ItemImpression project(Model p) {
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
     * Reached only through Builder.build(), which passes a FieldSet snapshot, so later setter
     * calls on the same builder do not change this instance's flags.
     */
    private ItemImpression(ItemImpression.Builder builder, ItemImpression.FieldSet flags) {
        this.flags = flags;
        this.itemId = JsonValues.copy(builder.itemId);
        this.url = JsonValues.copy(builder.url);
        this.time = JsonValues.copy(builder.time);
        this.extras = JsonValues.copyNode(builder.extras, new String[0]);
        this.unknownIds = JsonValues.copy(builder.unknownIds);
    }

    /**
     * Works on a deepCopy so that the removals below leave the caller's node untouched. Each known
     * key is removed as it is read, and whatever remains becomes extras. For example,
     * {"item_id":"a","rank":3} yields itemId "a" with hasItemId true, hasUrl and hasTime false,
     * and extras {"rank":3}. A null or JSON-null input returns null, and a non-object node fails
     * the ObjectNode cast.
     */
    public static ItemImpression fromJson(JsonNode json) {
        if (json != null && !json.isNull()) {
            ObjectNode o = ((ObjectNode)json).deepCopy();
            ItemImpression.Builder b = new ItemImpression.Builder();
            JsonNode child;
            child = o.remove("item_id");
            if(child != null) b.setItemId(JsonValues.asString(child));
            child = o.remove("url");
            if(child != null) b.setUrl(JsonValues.asString(child));
            child = o.remove("time");
            if(child != null) b.setTime(JsonValues.toTimestamp(child));
            // _unknownIds is removed before the size check so it never ends up inside extras.
            b.setUnknownIds(JsonValues.readList(o.remove("_unknownIds"), JsonValues.STRING_PARSER));
            // Extras stay null when no unrecognised keys remain.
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
        // Known fields are written first in the order item_id, time, url; extras are merged
        // afterwards with putAll, which replaces any key already present.
        ObjectNode o = JsonValues.OBJECT_MAPPER.createObjectNode();
        if(flags.hasItemId) o.put("item_id", JsonValues.toJsonValue(itemId));
        if(flags.hasTime) o.put("time", JsonValues.toJsonValue(time));
        if(flags.hasUrl) o.put("url", JsonValues.toJsonValue(url));
        if(extras != null) {
            o.putAll(extras);
        }
        JsonValues.put(o, "_unknownIds", JsonValues.toJsonValue(unknownIds));
        return o;
    }

    @Override
    public String describeJson() {
        // Returns the type name followed by an empty JSON object, not this instance's data.
        return "ItemImpression" + JsonValues.OBJECT_MAPPER.createObjectNode().toString();
    }

    @Override
    public String toString() {
        return typeName() + toJson().toString();
    }

    @Override
    public String typeName() {
        return "ItemImpression";
    }

    @Override
    public int hashCode() {
        return hashCode(Model.EqualityMode.IDENTITY);
    }

    @Override
    public int hashCode(Model.EqualityMode mode) {
        if(mode == null) mode = Model.EqualityMode.IDENTITY;
        // The mode is normalised as in equals but does not affect the result. Only itemId, url and
        // time feed the hash, and equals requires all three to match, so equal objects get the
        // same hash.
        if(mode == Model.EqualityMode.IDENTITY) mode = Model.EqualityMode.STATE;
        // Extras and unknown ids are compared with numerical equivalence in equals, so they are
        // left out of the hash.
        int result = 0;
        result = 31 * result + (itemId != null ? itemId.hashCode() : 0);

        result = 31 * result + (url != null ? url.hashCode() : 0);

        result = 31 * result + (time != null ? time.hashCode() : 0);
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
        ItemImpression that = (ItemImpression)o;
        // When either side lists unknown ids, the extras entry for every id in the union of both
        // lists is compared first. An id missing from one side's extras is compared as null.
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

        if (itemId != null ? !itemId.equals(that.itemId) : that.itemId != null) return false;

        if (url != null ? !url.equals(that.url) : that.url != null) return false;

        if (time != null ? !time.equals(that.time) : that.time != null) return false;

        // The whole extras objects are compared afterwards as well, again in ANY_NUMERICAL mode.
        if (!JsonComparator.areEqual(extras, that.extras, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
        return true;
    }

    @Override
    public Parser getFactory() {
        return ItemImpression.factory;
    }

    @Override
    public ObjectNode getNode() {
        // Returns a deep copy so callers cannot modify this instance's extras; null when there are
        // none.
        return this.extras != null ? this.extras.deepCopy() : null;
    }

    @Override
    public List<String> getUnknowns() {
        // Returns the stored list itself rather than a copy.
        return this.unknownIds;
    }

    @Override
    public Map<String, Object> getAttributes() {
        // Always returns a new empty map.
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
        // The flags argument is ignored; the whole state travels as the JSON string that CREATOR
        // reads back.
        parcel.writeString(toJson().toString());
    }

    private static class MutableFieldSet {
        private boolean hasItemId;
        private boolean hasUrl;
        private boolean hasTime;
    }

    public static class FieldSet {
        public final boolean hasItemId;
        public final boolean hasUrl;
        public final boolean hasTime;
        /**
         * Copies the booleans, so the FieldSet does not follow later changes to the builder's
         * MutableFieldSet.
         */
        private FieldSet(MutableFieldSet mutable) {
            this.hasItemId = mutable.hasItemId;
            this.hasUrl = mutable.hasUrl;
            this.hasTime = mutable.hasTime;
        }
    }

    public static class Serializer implements Codec<ItemImpression, FieldWriter, FieldReader, ObjectType> {

        @Override
        public Builder read(FieldReader reader, ObjectType type) {
            Builder builder = new Builder();
            if(reader.readBoolean()) builder.setItemId(reader.readString());
            if(reader.readBoolean()) builder.setTime(reader.readTimestamp());
            if(reader.readBoolean()) builder.setUrl(reader.readString());
            return builder;
        }

        @Override
        public void write(FieldWriter writer, ItemImpression value) {
            write(writer, value, true);
        }

        /**
         * When present, one object slot is written, followed by itemId, time and url, each tagged
         * with its presence flag. A null value writes only the object slot.
         */
        public void write(FieldWriter writer, ItemImpression value, boolean present) {
            if(!present) {
                // When the value is not present, 4 slots are skipped. This matches one object slot
                // plus the three fields written in the else branch.
                writer.skip(4);
                return;
            }
            if(value == null) {
                writer.write(value, true);
            } else {
                writer.write(value, true);
                writer.write(value.itemId, value.flags.hasItemId);
                writer.write(value.time, value.flags.hasTime);
                writer.write(value.url, value.flags.hasUrl);
            }
        }
    }

    public static class Builder implements ModelBuilder {
        /**
         * Tracks which setters have been called; build() snapshots it into a FieldSet.
         */
        private ItemImpression.MutableFieldSet flags = new ItemImpression.MutableFieldSet();
        protected String itemId;
        protected String url;
        protected Timestamp time;
        private ObjectNode extras;
        private List<String> unknownIds;

        public Builder() {
        }

        public ItemImpression.Builder setItemId(String itemId) {
            flags.hasItemId = true;
            this.itemId = JsonValues.copy(itemId);
            return this;
        }

        public ItemImpression.Builder setUrl(String url) {
            flags.hasUrl = true;
            this.url = JsonValues.copy(url);
            return this;
        }

        public ItemImpression.Builder setTime(Timestamp time) {
            flags.hasTime = true;
            this.time = JsonValues.copy(time);
            return this;
        }

        /**
         * Stores the node reference as given; the constructor passes it through
         * JsonValues.copyNode.
         */
        public ItemImpression.Builder setExtras(ObjectNode extras) {
            this.extras = extras;
            return this;
        }

        /**
         * Stored as given. No presence flag is recorded for unknown ids or extras.
         */
        public ItemImpression.Builder setUnknownIds(List<String> unknownIds) {
            this.unknownIds = unknownIds;
            return this;
        }

        public ItemImpression build() {
            return new ItemImpression(this, new ItemImpression.FieldSet(this.flags));
        }

        @Override
        public Model buildModel() {
            return build();
        }
    }
}
