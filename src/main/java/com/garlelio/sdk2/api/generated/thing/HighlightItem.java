/*
 * Models a single item with a string id and an optional integer sort value, and converts it to and
 * from a Jackson object tree, an Android Parcel and a field stream. fromJson removes "item_id",
 * "sort" and "_unknownIds" from a copy of the input, and the Builder records through FlagsBuilder
 * which fields were set. Unconsumed keys are kept as extraFields, and toJson writes them back
 * after the flagged fields. Equality and hashing cover both modeled fields plus the extra JSON.
 * Converter writes a flagged value per field, and read must take them in the same order.
 */
package com.garlelio.sdk2.api.generated.thing;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk2.api.NodeAction;
import com.garlelio.sdk2.api.Authenticated;
import com.garlelio.sdk2.api.codec.FieldReader;
import com.garlelio.sdk2.api.codec.FieldWriter;
import com.garlelio.sdk2.api.codec.JsonValues;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.Model.EqualityMode;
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

public class HighlightItem implements Parcelable, NodeAction, Authenticated {
    
    /**
     * A null value does not tell whether the key was present; flags.hasItemId records that.
     */
    public final String itemId;
    
    /**
     * This is a boxed Integer, so it can be null, and it is compared with equals, not ==.
     */
    public final Integer sort;
    /**
     * This holds the list read from "_unknownIds"; each entry names an extraFields key that
     * equality and hashing inspect on their own.
     */
    private final List<String> unknownIds;
    /**
     * This holds every input key fromJson did not remove, and is null when none remain.
     */
    private final ObjectNode extraFields;
    
    public final Flags flags;
    
    /**
     * Reached only from Builder.build, which supplies the Flags snapshot.
     */
    private HighlightItem(Builder builder, Flags flags) {
        this.flags = flags;
        itemId = JsonValues.copy(
                builder.itemId);
        sort = JsonValues.copy(
                builder.sort);
        extraFields = JsonValues.copyNode(builder.extraFields);
        unknownIds = JsonValues.copy(builder.unknownIds);
    }
    
    @Override
    public boolean hasChanges() {
        return false;
    }
    
    
    public HighlightItem copyDefault() {
        return null;
    }
    
    /**
     * The only difference from {@link #copyDefault} is the return type.
     */
    @Override
    public Model copy() {
        return copyDefault();
    }
    
    /**
     * The only difference from {@link #copyWith} is the return type.
     */
    @Override
    public Model copyTo(Model previous) {
        return copyWith(previous);
    }
    
    public HighlightItem copyWith(Model previous) {
        return null;
    }
    
    public static HighlightItem fromJson(JsonNode node) {
        if (node == null || node.isNull()) return null;
        // assume ownership of the node tree
        ObjectNode fields = ((ObjectNode) node).deepCopy();
        Builder builder = new Builder();
        JsonNode json;
        
        // Removing each known key as it is read leaves only unmodeled keys in fields; when a key
        // is absent its setter is never called, so its flag stays false.
        json = fields.remove("item_id");
        if (json != null) {
            builder.setItemId(JsonValues.asString(json));
        }
        json = fields.remove("sort");
        if (json != null) {
            // The value passes through JsonValues.asInteger before it reaches setSort.
            builder.setSort(JsonValues.asInteger(json));
        }
        
        // Taking "_unknownIds" out before the size check keeps it from ending up in extraFields.
        builder.setUnknownIds(JsonValues.readList(fields.remove("_unknownIds"), JsonValues.STRING_PARSER));
        
        // If every key was consumed, extraFields remains null rather than an empty node.
        if (fields.size() > 0) {
            builder.setExtraFields(fields);
        }
        
        return builder.build();
    }
    
    /**
     * HighlightItem's own parser is passed by Highlight.fromJson to read each element of its
     * "items" array.
     */
    public static final Parser<HighlightItem> parser = HighlightItem::fromJson;
    
    @Override
    public ObjectNode toJson() {
        ObjectNode result = JsonValues.OBJECT_MAPPER.createObjectNode();
        // The presence flag decides here, so a sort explicitly set to null is written, while one
        // never set is skipped.
        if (flags.hasItemId) {
            result.put("item_id", JsonValues.toJsonValue(itemId));
        }
        if (flags.hasSort) {
            result.put("sort", JsonValues.toJsonValue(sort));
        }
        
        // The extra keys are copied back so that fields this class does not model survive a round
        // trip.
        if (extraFields != null) result.putAll(extraFields);
        JsonValues.put(result, "_unknownIds", JsonValues.toJsonValue(unknownIds));
        return result;
    }
    
    @Override
    public String getTypeKey() {
        // Because an empty Jackson object node prints as "{}", the key is always
        // "HighlightItem{}".
        return "HighlightItem" + JsonValues.OBJECT_MAPPER.createObjectNode().toString();
    }
    
    @Override
    public String getName() {
        return "HighlightItem";
    }
    
    @Override
    public String toString() {
        return getName() + toJson().toString();
    }
    
    @Override
    public int hashCode() {
        return computeHash(EqualityMode.IDENTITY);
    }
    
    @Override
    public int computeHash(EqualityMode mode) {
        // Null and IDENTITY both collapse to STATE, the same way equalsWith does.
        if (mode == null) mode = EqualityMode.IDENTITY;
        if (mode == EqualityMode.IDENTITY) mode = EqualityMode.STATE;
        
        int result = 0;
        // The extra values listed in unknownIds are folded in first, in order, and skipped when
        // either list or node is null.
        if (unknownIds != null && extraFields != null) {
            int c = 0;
            for (String id : unknownIds) {
                JsonNode child = extraFields.get(id);
                // With unknownIds ["x"] and "x" absent from extraFields, c stays 0*31+0 = 0.
                c = c * 31 + (child != null ? child.hashCode() : 0);
            }
            result = result * 31 + c;
        }
        
        result = result * 31 + (itemId != null ? itemId.hashCode() : 0);
        // A null sort contributes 0, the same as a sort that was never set.
        result = result * 31 + (sort != null ? sort.hashCode() : 0);
        result = result * 31 + (extraFields != null ? extraFields.hashCode() : 0);
        return result;
    }
    
    @Override
    public boolean equals(Object other) {
        return equalsWith(EqualityMode.IDENTITY, other);
    }
    
    @Override
    public boolean equalsWith(EqualityMode mode, Object _other) {
        if (mode == null) mode = EqualityMode.IDENTITY;
        if (mode == EqualityMode.IDENTITY) mode = EqualityMode.STATE;
        
        if (this == _other) return true;
        if (_other == null || getClass() != _other.getClass()) {
            return false;
        }
        
        HighlightItem other = (HighlightItem) _other;
        
        // Ids from both sides are merged, so a key listed by only one instance is still compared;
        // a key absent from both extraFields compares as null against null.
        if (unknownIds != null || other.unknownIds != null) {
            Set<String> keys = new HashSet<>();
            if (unknownIds != null) keys.addAll(unknownIds);
            if (other.unknownIds != null) {
                keys.addAll(other.unknownIds);
            }
            for (String k : keys) {
                JsonNode this_child = extraFields != null ? extraFields.get(k) : null;
                JsonNode other_child = other.extraFields != null ? other.extraFields.get(k)
                                                                 : null;
                if (!JsonComparator.areEqual(this_child,
                                               other_child,
                                               JsonComparator.ComparisonMode.ANY_NUMERICAL)) {
                    return false;
                }
            }
        }
        
        if (itemId != null ? !itemId.equals(other.itemId) : other.itemId != null) {
            return false;
        }
        // This repeats the null-safe pattern used for itemId: a null sort equals only a null sort.
        if (sort != null ? !sort.equals(other.sort) : other.sort != null) {
            return false;
        }
        // The full extraFields trees must also match under ANY_NUMERICAL.
        if (!JsonComparator.areEqual(extraFields, other.extraFields, JsonComparator.ComparisonMode.ANY_NUMERICAL)) {
            return false;
        }
        return true;
    }
    
    @Override
    public Parser getFactory() {
        return parser;
    }
    
    @Override
    public ObjectNode getNode() {
        // The caller gets a deep copy, so changing it does not alter this instance.
        return extraFields != null ? extraFields.deepCopy() : null;
    }
    
    @Override
    public List<String> getUnknowns() {
        // The internal list itself is returned.
        return unknownIds;
    }
    
    @Override
    public Map<String, Object> asMap() {
        // Always returns a new empty map, since neither modeled field is added.
        Map<String, Object> map = new HashMap<>();
        return map;
    }
    
    @Override
    public void collectDependencies(Visitable.Visitor v) {
    }
    
    @Override
    public Authenticated.AuthType getAuthType() {
        return AuthType.NONE;
    }
    
    /**
     * Setters for itemId and sort also raise their flags, while setExtraFields and setUnknownIds
     * only store the reference.
     */
    public static class Builder implements ModelBuilder {
        protected String itemId;
        protected Integer sort;
        private ObjectNode extraFields;
        private List<String> unknownIds;
        private FlagsBuilder flags = new FlagsBuilder();
        
        @Override
        public Model buildModel() {
            return build();
        }
        
        public Builder setItemId(String itemId) {
            flags.hasItemId = true;
            this.itemId = JsonValues.copy(itemId);
            return this;
        }
        
        public Builder setSort(Integer sort) {
            flags.hasSort = true;
            this.sort = JsonValues.copy(sort);
            return this;
        }
        
        public Builder setExtraFields(ObjectNode extraFields) {
            this.extraFields = extraFields;
            return this;
        }
        
        public Builder setUnknownIds(List<String> unknownIds) {
            this.unknownIds = unknownIds;
            return this;
        }
        
        public HighlightItem build() {
            // Flags are copied out of FlagsBuilder at this point, so later setter calls affect
            // only instances built afterwards.
            return new HighlightItem(this, new Flags(flags));
        }
    }
    
    /**
     * Records which modeled fields were supplied to the builder, and is never changed afterwards.
     */
    public static class Flags {
        
        public final boolean hasItemId;
        public final boolean hasSort;
        
        private Flags(FlagsBuilder builder) {
            
            this.hasItemId = builder.hasItemId;
            this.hasSort = builder.hasSort;
        }
    }
    
    private static class FlagsBuilder {
        private boolean hasItemId;
        private boolean hasSort;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the JSON string goes into the parcel, and presence survives because unset fields
        // are left out of it.
        dest.writeString(toJson().toString());
    }
    
    public static final Parcelable.Creator<HighlightItem> CREATOR = new Parcelable.Creator<HighlightItem>() {
        @Override
        public HighlightItem createFromParcel(Parcel source) {
            // Reading the string back through fromJson sets flags only for the keys found in it.
            return HighlightItem.fromJson(JsonValues.parse(source.readString()));
        }
        
        @Override
        public HighlightItem[] newArray(int size) {
            return new HighlightItem[size];
        }
    };
    
    /**
     * This is one shared instance with no fields.
     */
    public static final Converter converter = new Converter();
    
    public static class Converter implements Codec<HighlightItem, FieldWriter, FieldReader, ObjectType> {
        
        @Override
        public void write(FieldWriter fw, HighlightItem instance) {
            // Delegates to the three-argument form with present set to true.
            write(fw, instance, true);
        }
        
        public void write(FieldWriter fw, HighlightItem instance, boolean present) {
            if (!present) {
                // With present false only the tag 3 is written, with no fields after it.
                fw.writeInt(3);
            } else if (instance == null) {
                // A null instance produces just this one write, with no field entries after it.
                fw.write(instance, true);
            } else {
                fw.write(instance, true);
                // itemId comes first, then sort, and read relies on this order.
                fw.write(instance.itemId, instance.flags.hasItemId);
                fw.write(instance.sort, instance.flags.hasSort);
            }
        }
        
        @Override
        public Builder read(FieldReader fr, ObjectType type) {
            // The result is a Builder, not a HighlightItem, so the caller has to call build.
            Builder b = new Builder();
            // The boolean read before each value is the presence flag, so the reading order has to
            // stay the same as write().
            if (fr.readBoolean()) {
                b.setItemId(fr.readString());
            }
            if (fr.readBoolean()) {
                // Sort is read with readInteger, which matches the Integer written for it.
                b.setSort(fr.readInteger());
            }
            return b;
        }
    }
}
