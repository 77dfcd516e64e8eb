/*
 * Models a group identified by a string id that holds a list of HighlightItem entries, and
 * converts it to and from a Jackson object tree, an Android Parcel and a field stream. fromJson
 * takes known keys out of a copy of the input and passes them to a Builder, which records in
 * FlagsBuilder which fields were set. Any keys left over are kept as extraFields, so toJson can
 * write them back next to the flagged fields. Equality and hashing combine the two modeled fields
 * with the extra JSON. Converter writes a presence flag and a value for each field in a fixed
 * order, and read must follow that same order.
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

public class Highlight implements Parcelable, NodeAction, Authenticated {
    
    /**
     * A null value does not show whether "group_id" was present; flags.hasGroupId records that,
     * and toJson relies on it.
     */
    public final String groupId;
    
    public final List<HighlightItem> items;
    /**
     * Names taken from the input's "_unknownIds" entry; equalsWith and computeHash use them to
     * look up values in extraFields.
     */
    private final List<String> unknownIds;
    /**
     * Holds every input key that fromJson did not consume, for example {"group_id":"g","color":1}
     * leaves {"color":1}, and is null when nothing is left over.
     */
    private final ObjectNode extraFields;
    
    public final Flags flags;
    
    /**
     * Reached only through Builder.build, which hands in a Flags snapshot made at that moment.
     */
    private Highlight(Builder builder, Flags flags) {
        this.flags = flags;
        groupId = JsonValues.copy(
                builder.groupId);
        items = JsonValues.copy(
                builder.items);
        extraFields = JsonValues.copyNode(builder.extraFields);
        unknownIds = JsonValues.copy(builder.unknownIds);
    }
    
    @Override
    public boolean hasChanges() {
        return false;
    }
    
    
    public Highlight copyDefault() {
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
    
    public Highlight copyWith(Model previous) {
        return null;
    }
    
    public static Highlight fromJson(JsonNode node) {
        if (node == null || node.isNull()) return null;
        // assume ownership of the node tree
        ObjectNode fields = ((ObjectNode) node).deepCopy();
        Builder builder = new Builder();
        JsonNode json;
        
        // Each known key is removed as it is read, so that only unmodeled keys remain at the end;
        // when a key is missing its setter is not called and its flag stays false.
        json = fields.remove("group_id");
        if (json != null) {
            builder.setGroupId(JsonValues.asString(json));
        }
        json = fields.remove("items");
        if (json != null) {
            builder.setItems(JsonValues.readList(json, HighlightItem.parser));
        }
        
        // Removing "_unknownIds" here, before the size check, keeps it out of extraFields.
        builder.setUnknownIds(JsonValues.readList(fields.remove("_unknownIds"), JsonValues.STRING_PARSER));
        
        // An input holding only known keys leaves fields empty, so extraFields stays null.
        if (fields.size() > 0) {
            builder.setExtraFields(fields);
        }
        
        return builder.build();
    }
    
    /**
     * Returned by getFactory for this type.
     */
    public static final Parser<Highlight> parser = Highlight::fromJson;
    
    @Override
    public ObjectNode toJson() {
        ObjectNode result = JsonValues.OBJECT_MAPPER.createObjectNode();
        // The flag, not a null check, decides: a field set to null is still written, while one
        // that was never set is left out.
        if (flags.hasGroupId) {
            result.put("group_id", JsonValues.toJsonValue(groupId));
        }
        if (flags.hasItems) {
            result.put("items", JsonValues.toJsonValue(items));
        }
        
        // Writing the leftover keys back lets a fromJson then toJson round trip keep fields this
        // class does not model.
        if (extraFields != null) result.putAll(extraFields);
        JsonValues.put(result, "_unknownIds", JsonValues.toJsonValue(unknownIds));
        return result;
    }
    
    @Override
    public String getTypeKey() {
        // Jackson renders an empty object node as "{}", so every instance returns "Highlight{}".
        return "Highlight" + JsonValues.OBJECT_MAPPER.createObjectNode().toString();
    }
    
    @Override
    public String getName() {
        return "Highlight";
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
        // Both null and IDENTITY become STATE, so hashCode equals computeHash(STATE), the same way
        // equalsWith resolves the mode.
        if (mode == null) mode = EqualityMode.IDENTITY;
        if (mode == EqualityMode.IDENTITY) mode = EqualityMode.STATE;
        
        int result = 0;
        // The extra values named in unknownIds are mixed in first, in list order, and only when
        // both are non-null.
        if (unknownIds != null && extraFields != null) {
            int c = 0;
            for (String id : unknownIds) {
                JsonNode child = extraFields.get(id);
                // With unknownIds ["a","b"], where "a" maps to a node hashing to h and "b" is
                // absent, c = (0*31+h)*31+0 = 31*h.
                c = c * 31 + (child != null ? child.hashCode() : 0);
            }
            result = result * 31 + c;
        }
        
        result = result * 31 + (groupId != null ? groupId.hashCode() : 0);
        // The items list is hashed with the resolved mode, which is never IDENTITY at this point.
        result = result * 31 + (items != null ? Equality.hash(mode, items) : 0);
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
        
        Highlight other = (Highlight) _other;
        
        // The union of both id lists is checked, so an id listed on only one side must still
        // match; an id found in neither extraFields compares null with null.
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
        
        // A null groupId matches only another null groupId.
        if (groupId != null ? !groupId.equals(other.groupId) : other.groupId != null) {
            return false;
        }
        // The item lists are compared with the mode resolved above.
        if (!Equality.areEqual(mode, items, other.items)) {
            return false;
        }
        // The whole extraFields trees are compared as well, with the same ANY_NUMERICAL mode as
        // the per-id check.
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
        // This returns a deep copy, so a caller's edits never reach this instance.
        return extraFields != null ? extraFields.deepCopy() : null;
    }
    
    @Override
    public List<String> getUnknowns() {
        // This returns the stored list itself, not a copy.
        return unknownIds;
    }
    
    @Override
    public Map<String, Object> asMap() {
        // Only items goes into the map, and groupId is left out.
        Map<String, Object> map = new HashMap<>();
        map.put("items", items);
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
     * Each modeled setter also sets its presence flag, while setExtraFields and setUnknownIds
     * store the reference and set no flag.
     */
    public static class Builder implements ModelBuilder {
        protected String groupId;
        protected List<HighlightItem> items;
        private ObjectNode extraFields;
        private List<String> unknownIds;
        private FlagsBuilder flags = new FlagsBuilder();
        
        @Override
        public Model buildModel() {
            return build();
        }
        
        public Builder setGroupId(String groupId) {
            flags.hasGroupId = true;
            this.groupId = JsonValues.copy(groupId);
            return this;
        }
        
        public Builder setItems(List<HighlightItem> items) {
            flags.hasItems = true;
            this.items = JsonValues.copy(items);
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
        
        public Highlight build() {
            // A new Flags is built from the current FlagsBuilder, so later setter calls on this
            // builder do not change instances already built.
            return new Highlight(this, new Flags(flags));
        }
    }
    
    /**
     * This is a read-only record of which modeled fields were supplied when the instance was
     * built.
     */
    public static class Flags {
        
        public final boolean hasGroupId;
        public final boolean hasItems;
        
        private Flags(FlagsBuilder builder) {
            
            this.hasGroupId = builder.hasGroupId;
            this.hasItems = builder.hasItems;
        }
    }
    
    private static class FlagsBuilder {
        private boolean hasGroupId;
        private boolean hasItems;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel carries only the JSON text; the flags survive because toJson omits unset
        // fields and fromJson sets flags only for keys it finds.
        dest.writeString(toJson().toString());
    }
    
    public static final Parcelable.Creator<Highlight> CREATOR = new Parcelable.Creator<Highlight>() {
        @Override
        public Highlight createFromParcel(Parcel source) {
            return Highlight.fromJson(JsonValues.parse(source.readString()));
        }
        
        @Override
        public Highlight[] newArray(int size) {
            return new Highlight[size];
        }
    };
    
    /**
     * This shared instance holds no state of its own.
     */
    public static final Converter converter = new Converter();
    
    public static class Converter implements Codec<Highlight, FieldWriter, FieldReader, Converter.ConverterContext> {
        
        @Override
        public void write(FieldWriter fw, Highlight instance) {
            // The two-argument form always treats the instance as present.
            write(fw, instance, true);
        }
        
        public void write(FieldWriter fw, Highlight instance, boolean present) {
            // With present false only the tag 3 is written and none of the instance's fields
            // follow.
            if (!present) {
                fw.writeInt(3);
            } else if (instance == null) {
                // For a null instance only this single write happens, and no field entries follow.
                fw.write(instance, true);
            } else {
                fw.write(instance, true);
                // groupId then items; read consumes them in this same order.
                fw.write(instance.groupId, instance.flags.hasGroupId);
                fw.write(instance.items, instance.flags.hasItems);
            }
        }
        
        @Override
        public Builder read(FieldReader fr, ConverterContext context) {
            // This returns an unbuilt Builder, and the caller must call build to get a Highlight.
            Builder b = new Builder();
            // Each readBoolean matches the presence flag written for the next field. Reading in a
            // different order than write() would misalign every field after it.
            if (fr.readBoolean()) {
                b.setGroupId(fr.readString());
            }
            if (fr.readBoolean()) {
                // The items list is handed back through the callback and cast unchecked, using the
                // schema held by the context.
                fr.readValue(context.schema, null, list -> b.setItems((List<HighlightItem>) list));
            }
            return b;
        }
        
        public static class ConverterContext extends ObjectType {
            /**
             * This is the schema that read passes to readValue for the items list.
             */
            public final Schema schema;
            
            public ConverterContext(Schema schema) {
                super(schema);
                this.schema = schema;
            }
        }
    }
}
