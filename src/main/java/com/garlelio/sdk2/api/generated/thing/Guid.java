/*
 * Immutable model holding one optional guid string, plus the JSON properties this client did not
 * parse (extra) and a list of unknown ids naming some of those properties. Values flow from
 * fromJson, the Builder or Converter.read into the Builder, whose build call snapshots the setter
 * flags into Fields and hands both to the private constructor. toJson, writeToParcel and
 * Converter.write turn an instance back into JSON text or field-codec output, and createFromParcel
 * reparses that JSON. Equality and hashing by default look only at the extras named by unknown
 * ids. Converter.merge combines two instances and records the result in a MergeContext.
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
import com.garlelio.sdk2.api.model.spec.ModelMapper;
import com.garlelio.sdk2.api.model.spec.Schema;
import com.garlelio.sdk2.api.model.spec.merge.MergeContext;
import com.garlelio.sdk2.api.model.spec.objecttype.ObjectType;
import com.garlelio.util.json.JsonComparator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A guid
 */
@SuppressWarnings("all")
public class Guid implements Parcelable, NodeAction, Authenticated {
    
    /**
     * Exposes fromJson as a Parser so generic code can obtain instances through getFactory without
     * naming this class.
     */
    public static final Parser<Guid> factory = Guid::fromJson;
    
    /**
     * Parcels carry the JSON text from toJson, so anything toJson emits (set fields, extras,
     * unknown ids) survives the round trip through createFromParcel.
     */
    public static final Parcelable.Creator<Guid> CREATOR = new Parcelable.Creator<Guid>() {
        
        @Override
        public Guid createFromParcel(Parcel in) {
            return Guid.fromJson(JsonValues.parse(in.readString()));
        }
        
        @Override
        public Guid[] newArray(int size) {
            return new Guid[size];
        }
    };
    
    public static final Converter converter = new Converter();
    
    /**
     * Null both when the guid was never set and when it was set to null; fields.hasGuid is what
     * tells the two apart.
     */
    public final String guid;
    
    /**
     * Extra JSON properties of the type that have not been parsed into fields. These may be fields that this client doesn't 
     * know about.
     */
    private final ObjectNode extra;
    
    /**
     * Flags indicating which properties are set on this instance.
     */
    public final Guid.Fields fields;
    
    /**
     * Elements that this client does not know about.
     */
    private final List<String> unknownIds;
    
    @Override
    public boolean isSyncable() {
        return true;
    }
    
    @Override
    public Model merge(Model sibling) {
        return mergeNode(sibling);
    }
    
    @Override
    public Model toMutable() {
        return copy();
    }
    
    /**
     * Fields is built from the Builder's flags at build time, so later setter calls on the same
     * Builder do not change this instance.
     */
    private Guid(Builder builder, Fields fields) {
        this.fields = fields;
        this.guid = JsonValues.copy(builder.guid);
        this.extra = JsonValues.copyNode(builder.extra);
        this.unknownIds = JsonValues.copy(builder.unknownIds);
    }
    
    /**
     * Try to create a Guid from a json node
     */
    public static Guid fromJson(JsonNode node) {
        if (node == null || node.isNull()) {
            return null;
        }
        // Works on a deep copy so removing keys below leaves the caller's node untouched; a
        // non-null node that is not an object fails this cast with a ClassCastException.
        ObjectNode json = ((ObjectNode) node).deepCopy();
        Guid.Builder builder = new Guid.Builder();
        {
            // Known keys are removed rather than read so that whatever remains is exactly the
            // extra; for example {"guid":"a","x":1} yields guid "a" and extra {"x":1}.
            JsonNode child = json.remove("guid");
            if (child != null) {
                builder.setGuid(JsonValues.asString(child));
            }
        }
        // Removing _unknownIds here keeps the list itself out of the extra node.
        builder.setUnknownIds(JsonValues.readList(json.remove("_unknownIds"), JsonValues.STRING_PARSER));
        // An object holding only known keys leaves extra null instead of an empty node.
        if (json.size() > 0) {
            builder.setExtra(json);
        }
        return builder.build();
    }
    
    @Override
    public ObjectNode toJson() {
        ObjectNode json = JsonValues.OBJECT_MAPPER.createObjectNode();
        // Keyed on the flag, not on null, so a guid explicitly set to null is still written under
        // "guid" while an unset one is omitted.
        if (fields.hasGuid) {
            json.put("guid", JsonValues.toJsonValue(guid));
        }
        // putAll runs after the known fields, so an extra key with the same name replaces the
        // value written above.
        if (extra != null) {
            // This will copy all fields in the extra into the object.
            json.putAll(extra);
        }
        JsonValues.put(json, "_unknownIds", JsonValues.toJsonValue(unknownIds));
        return json;
    }
    
    @Override
    public String cacheKey() {
        // The key node is left empty, so every instance yields the same string "guid{}".
        ObjectNode key = JsonValues.OBJECT_MAPPER.createObjectNode();
        return "guid" + key.toString();
    }

    @Override
    public String getTypeName() {
        return "guid";
    }
    
    @Override
    public String toString() {
        return getTypeName() + toJson().toString();
    }
    
    @Override
    public int hashCode() {
        // Uses the same IDENTITY mode as equals, which keeps hashCode and equals consistent.
        return hashCodeFor(Model.EqualityMode.IDENTITY);
    }
    
    @Override
    public int hashCodeFor(Model.EqualityMode equalityMode) {
        if (equalityMode == null) {
            equalityMode = Model.EqualityMode.IDENTITY;
        }
        int result = 0;
        // Hashes the extras named by unknown ids in list order; with unknownIds ["a"] and extra
        // {"a":1} the result is 31*0 + hash of that node, and ids missing from extra add 0.
        if (this.unknownIds != null && this.extra != null) {
            for (String id : this.unknownIds) {
                JsonNode node = this.extra.get(id);
                result = 31 * result + (node != null ? node.hashCode() : 0);
            }
        }
        // In IDENTITY mode the guid plays no part, so two instances differing only in guid hash
        // and compare alike.
        if (equalityMode == Model.EqualityMode.IDENTITY) {
            return result;
        }
        // fields
        result = 31 * result + (this.guid != null ? this.guid.hashCode() : 0);
        result = 31 * result + (this.extra != null ? this.extra.hashCode() : 0);
        return result;
    }
    
    @Override
    public boolean equals(Object obj) {
        return equalsFor(Model.EqualityMode.IDENTITY, obj);
    }
    
    @Override
    public boolean equalsFor(Model.EqualityMode equalityMode, Object obj) {
        if (equalityMode == null) {
            equalityMode = Model.EqualityMode.IDENTITY;
        }
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Guid other = ((Guid) obj);
        // Takes the union of both id lists so an id listed on only one side is still compared; an
        // id absent from both extras compares null with null.
        if (unknownIds != null || other.unknownIds != null) {
            Set<String> diffs = new HashSet<>();
            if (unknownIds != null) {
                diffs.addAll(unknownIds);
            }
            if (other.unknownIds != null) {
                diffs.addAll(other.unknownIds);
            }
            for (String id : diffs) {
                JsonNode value = extra != null?extra.get(id):null;
                JsonNode otherValue = other.extra != null?other.extra.get(id):null;
                // Each named extra is compared with JsonComparator in its ANY_NUMERICAL mode
                // rather than with JsonNode.equals.
                if (!JsonComparator.areEqual(value, otherValue, JsonComparator.ComparisonMode.ANY_NUMERICAL)) {
                    return false;
                }
            }
        }
        // IDENTITY equality ends after the unknown-id extras; only other modes go on to the guid
        // and the whole extra node.
        if (equalityMode == Model.EqualityMode.IDENTITY) {
            return true;
        }
        // fields
        if (this.guid != null?(!this.guid.equals(other.guid)):(other.guid!= null)) {
            return false;
        }
        if (!JsonComparator.areEqual(this.extra, other.extra, JsonComparator.ComparisonMode.ANY_NUMERICAL)) {
            return false;
        }
        return true;
    }
    
    public Guid mergeNode(Model sibling) {
        return null;
    }
    
    @Override
    public Parser getFactory() {
        return factory;
    }
    
    @Override
    public ObjectNode getNode() {
        // Returns a deep copy so callers cannot alter this instance's extra node.
        return extra != null? extra.deepCopy(): null;
    }
    
    @Override
    public List<String> getUnknowns() {
        // Returns the stored list itself, not a copy.
        return unknownIds;
    }
    
    public Guid copy() {
        // The result holds what Merger.mergeFrom carries over: the unknown ids and the extras they
        // name.
        Guid.Merger builder = new Guid.Merger(this);
        return builder.build();
    }
    
    @Override
    public Map<String, Object> asMap() {
        return new HashMap<>();
    }
    
    @Override
    public AuthType getAuthType() {
        return AuthType.NONE;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toJson().toString());
    }
    
    @Override
    public void collectReferences(Visitable.Visitor sourcesBuilder) {
    }
    
    /**
     * Builder for Guid Use this builder to create a new Guid.
     */
    public static class Builder implements ModelBuilder {
        
        protected String guid;
        
        private ObjectNode extra;
        
        /**
         * Records which setters were called; build turns these into the immutable Fields of the
         * new instance.
         */
        private Flags flags = new Flags();
        
        /**
         * Elements that this client does not know about.
         */
        private List<String> unknownIds;
        
        public Builder() {
        }
        
        public Builder(Guid instance) {
            copyFrom(instance);
        }
        
        /**
         * Copy a Guid into this Builder, overwriting any set properties
         */
        public Builder copyFrom(Guid instance) {
            // The guid is copied only when the instance flags it, while extra and unknown ids
            // always overwrite the builder's values, even with null.
            if (instance.fields.hasGuid) {
                this.setGuid(instance.guid);
            }
            this.setExtra(instance.extra);
            this.setUnknownIds(instance.unknownIds);
            return this;
        }
        
        /**
         * Set the field guid
         */
        public Guid.Builder setGuid(String value) {
            // The flag is raised even when value is null, so toJson will still emit the key.
            flags.hasGuid = true;
            this.guid = JsonValues.copy(value);
            return this;
        }
        
        /**
         * Store any fields that are not parsed by this client
         */
        public Guid.Builder setExtra(ObjectNode extra) {
            // Stored by reference; the Guid constructor passes it through JsonValues.copyNode when
            // building.
            this.extra = extra;
            return this;
        }
        
        /**
         * Elements that this client does not know about.
         */
        public Builder setUnknownIds(List<String> unknowns) {
            this.unknownIds = unknowns;
            return this;
        }
        
        /**
         * Create a Guid with the given properties
         */
        public Guid build() {
            return new Guid(this, new Fields(flags));
        }
        
        /**
         * Build a Guid model.
         */
        @Override
        public Model build2() {
            return build();
        }
    }
    
    public static class Merger implements ModelBuilder {
        
        /**
         * Every merge step delegates to this Builder, and build returns its result.
         */
        private final Guid.Builder builder;
        
        public Merger() {
            this.builder = new Guid.Builder();
        }
        
        public Merger(Guid instance) {
            this.builder = new Guid.Builder();
            mergeFrom(instance);
        }
        
        /**
         * Merge a Guid into this Builder
         */
        public Guid.Merger mergeFrom(Guid instance) {
            // Unknown ids go in first because the filter below reads them back from the builder.
            mergeUnknownIds(instance.unknownIds);
            // Extras are copied only when unknown ids exist, and then only the keys named in them;
            // nothing is copied when instance.extra is null.
            if (this.builder.unknownIds != null &&!this.builder.unknownIds.isEmpty() && instance.extra != null) {
                // Keep only the extras that were explicitly unknowns
                mergeExtra(instance.extra.deepCopy().retain(this.builder.unknownIds));
            }
            return this;
        }
        
        /**
         * Replaces any extra set earlier instead of combining the two nodes.
         */
        public Guid.Merger mergeExtra(ObjectNode extra) {
            this.builder.setExtra(extra);
            return this;
        }
        
        public Guid.Merger mergeUnknownIds(List<String> unknowns) {
            this.builder.setUnknownIds(unknowns);
            return this;
        }
        
        /**
         * Create a Guid from the current values in this Builder
         */
        public Guid build() {
            return builder.build();
        }
        
        /**
         * Build a Guid model.
         */
        @Override
        public Model build2() {
            return build();
        }
    }
    
    /**
     * Flags indicating which properties are set on this instance.
     */
    public static class Fields {
        
        /**
         * Whether this instance has the property guid set
         */
        public final boolean hasGuid;
        
        private Fields(Flags flags) {
            this.hasGuid = flags.hasGuid;
        }
    }
    
    private static class Flags {
        
        private boolean hasGuid;
    }
    
    public static class Converter implements ModelMapper<Guid, FieldWriter, FieldReader, ObjectType> {
        
        @Override
        public Schema getDescriptor() {
            return descriptor;
        }
        
        /**
         * Schema with a single field named "_guid", returned by getDescriptor and passed to
         * MergeContext.record.
         */
        public final Schema descriptor = Schema.builder("_guid").field("_guid").build();
        
        @Override
        public Guid merge(Guid left, Guid right, MergeContext context) {
            // left may be null, but right is dereferenced unconditionally and must not be null.
            Fields leftFields = (left != null?left.fields:null);
            Fields rightFields = right.fields;
            // The merge is recorded only when there is no left value or the guid changed.
            boolean fieldsSafe = leftFields == null || !(JsonValues.isUnchanged(leftFields.hasGuid, rightFields.hasGuid, left.guid, right.guid));
            // With a left value, a Builder seeded from left is overlaid by right, so right's guid
            // wins only if right flags it, while right's extra and unknown ids replace left's.
            Guid merged = fieldsSafe?(left != null?new Guid.Builder(left).copyFrom(right).build():right):null;
            if (fieldsSafe) {
                // Records the merged value together with a callback that writes it through this
                // converter's write method.
                context.record(merged, descriptor, (FieldWriter w)->write(w, merged));
            }
            // A result is returned only when the context lists right as changed; otherwise the
            // method returns null even if a merge was recorded.
            if (context.changed().contains(right)) {
                return merged!= null?merged:(left!= null?(new Guid.Builder(left).copyFrom(right).build()):right);
            }
            return null;
        }
        
        final ObjectType type = ObjectType.DEFAULT;
        
        @Override
        public ObjectType getType() {
            return type;
        }
        
        @Override
        public Guid.Builder read(FieldReader reader, ObjectType type) {
            Guid.Builder guid = new Guid.Builder();
            // Reads a boolean presence flag and the string only when it is true, so write must
            // hand FieldWriter the value and hasGuid in that same layout.
            if (reader.readBoolean()) {
                guid.setGuid(reader.readString());
            }
            return guid;
        }
        
        @Override
        public void write(FieldWriter writer, Guid instance) {
            writer.write(instance.guid, instance.fields.hasGuid);
        }
        
        @Override
        public String getName() {
            return "guid";
        }
    }
    
}
