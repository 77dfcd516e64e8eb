/*
 * Models the getAnnotations request as an object that can be built, serialized to JSON, parceled
 * and merged. Input arrives through fromJson, which also backs JSON_READER and the Parcel CREATOR,
 * or through Builder. Builder setters record in a Presence snapshot which fields were given, and
 * toJson, cacheKey and Mapper.write emit only those fields. JSON keys that fromJson does not
 * recognize are kept in extra and written back out, and the keys listed in unknownIds also count
 * toward equality and hashing. Mapper writes a positional field record that read must consume in
 * scalarFields order, and it merges a local and a remote copy through a MergeContext.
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
import com.garlelio.sdk2.api.model.spec.ModelMapper;
import com.garlelio.sdk2.api.model.spec.Schema;
import com.garlelio.sdk2.api.model.spec.merge.MergeContext;
import com.garlelio.sdk2.api.model.spec.objecttype.ObjectType;
import com.garlelio.util.json.JsonComparator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * All fields are final and are set only in the private constructor from a Builder, so a changed
 * copy is made with new Builder(existing), the setters and build().
 */
public class GetAnnotations implements Parcelable, NodeAction, Authenticated  {
    /**
     * Returned by getReader, so generic code can parse this type without naming it.
     */
    public static final Parser<GetAnnotations> JSON_READER = GetAnnotations::fromJson;
    
    public static final Creator<GetAnnotations> CREATOR = new Creator<GetAnnotations>() {
        @Override
        public GetAnnotations createFromParcel(Parcel in) {
            // Reads back the single JSON string that writeToParcel stores, so parceling goes
            // through the same fromJson path as network JSON.
            return GetAnnotations.fromJson(JsonValues.parse(in.readString()));
        }

        @Override
        public GetAnnotations[] newArray(int size) {
            return new GetAnnotations[size];
        }
    };

    public static final Mapper MAPPER = new Mapper();

    /**
     * Fixed at "1" by the constructor whatever the input holds; fromJson throws away any incoming
     * version.
     */
    public final String version;
    public final Integer count;
    public final Integer offset;
    public final List<Annotation> annotations;
    public final List<Item> items;
    /**
     * The JSON keys fromJson did not recognize, kept so toJson can write them back; null when no
     * keys were left over.
     */
    private final ObjectNode extra;
    /**
     * Keys of extra whose values take part in equality and hashing in every mode; read from the
     * _unknownIds list in the JSON.
     */
    private final List<String> unknownIds;
    /**
     * Tells an explicitly set field, including one set to null, apart from a field that was never
     * given.
     */
    public final Presence presence;

    @Override
    public Model replaceChild(Model child) {
        // Returns null when the child is not found in either list; see withChild.
        return withChild(child);
    }

    @Override
    public Model asTrimmed() {
        return trimmed();
    }


    /**
     * Takes the values from the builder but receives Presence separately, because build()
     * snapshots the mutable PresenceBuilder, so later setter calls on the same builder do not
     * change the flags of an instance already built.
     */
    private GetAnnotations(Builder builder, Presence presence) {
        version = "1";
        this.presence = presence;
        count = JsonValues.copy(builder.count);
        offset = JsonValues.copy(builder.offset);
        annotations = JsonValues.copy(builder.annotations);
        items = JsonValues.copy(builder.items);
        extra = JsonValues.copyNode(builder.extra, new String[0]);
        unknownIds = JsonValues.copy(builder.unknownIds);
    }

    public static GetAnnotations fromJson(JsonNode rootNode) {
        // Returns null for a missing root or a JSON null root; any other root that is not an
        // object fails the cast with a ClassCastException.
        if (rootNode == null || rootNode.isNull()) return null;

        ObjectNode node = (ObjectNode) rootNode;
        // Works on a deep copy because each recognized key is removed as it is read; whatever is
        // left becomes extra, and the caller's node is not changed.
        node = node.deepCopy();
        Builder b = new Builder();

        JsonNode field;

        // version is a constant and is not read back
        field = node.remove("version");

        // setCount marks count present whatever value asInteger yields, so a key that is present,
        // even with a null value, is treated as set.
        if ((field = node.remove("count")) != null) {
            b.setCount(JsonValues.asInteger(field));
        }
        
        if ((field = node.remove("offset")) != null) {
            b.setOffset(JsonValues.asInteger(field));
        }
        
        if ((field = node.remove("annotations")) != null) {
            b.setAnnotations(JsonValues.readList(field, Annotation.FACTORY));
        }
        
        if ((field = node.remove("items")) != null) {
            b.setItems(JsonValues.readList(field, Item.PARSER));
        }
        
        // Removed before the leftover check, so _unknownIds itself never ends up in extra.
        b.setUnknownIds(JsonValues.readList(node.remove("_unknownIds"), JsonValues.STRING_PARSER));
        // Only a non-empty remainder becomes extra. Example: {"count":5,"foo":1} gives count 5 and
        // extra {"foo":1}, while {"count":5} leaves extra null.
        if (node.size() > 0) b.setExtra(node);

        return b.build();
    }

    @Override
    public ObjectNode toJson() {
        // Present fields are written in alphabetical order; absent fields are left out, and
        // present nulls are written.
        ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();

        if (presence.hasAnnotations) {
            
            node.put("annotations", JsonValues.toJsonValue(annotations));
        }
        
        if (presence.hasCount) {
            
            node.put("count", JsonValues.toJsonValue(count));
        }
        
        if (presence.hasItems) {
            
            node.put("items", JsonValues.toJsonValue(items));
        }
        
        if (presence.hasOffset) {
            
            node.put("offset", JsonValues.toJsonValue(offset));
        }
        
        // Written unconditionally, since version is fixed by the constructor.
        node.put("version", JsonValues.toJsonValue(version));

        // putAll replaces keys of the same name, so an extra set through setExtra that holds, for
        // example, count would overwrite the typed value written above.
        if (extra != null) node.putAll(extra);
        JsonValues.put(node, "_unknownIds", JsonValues.toJsonValue(unknownIds));

        return node;
    }

    @Override
    public String cacheKey() {
        // Only count, offset and version go into the key, so two requests that differ only in
        // annotations, items or extra share one key. Example: count 10 and offset 0 give
        // getAnnotations{"count":10,"offset":0,"version":"1"}.
        ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();

        if (presence.hasCount) {
            node.put("count", JsonValues.toJsonValue(count));
        }
        
        if (presence.hasOffset) {
            node.put("offset", JsonValues.toJsonValue(offset));
        }
        
        node.put("version", JsonValues.toJsonValue(version));

        return "getAnnotations" + node.toString();
    }

    @Override
    public String toString() {
        ObjectNode node = toJson();
        // Prefixes the full toJson output, not the shorter cacheKey form, with the operation name.
        return getOperationName() + node.toString();
    }

    @Override
    public int hashCode() {
        // Uses IDENTITY mode, the same mode equals uses.
        return hashCodeWith(Model.EqualityMode.IDENTITY);
    }

    @Override
    public int hashCodeWith(Model.EqualityMode mode) {
        // A null mode is treated as IDENTITY. That mode hashes version, count, offset and the
        // extra values named in unknownIds; the child lists and the whole of extra are added only
        // in other modes, which mirrors equalsWith.
        if (mode == null) mode = Model.EqualityMode.IDENTITY;
        int hashCode = 0;
          
        hashCode = 31 * hashCode + (version != null ? version.hashCode() : 0);
        hashCode = 31 * hashCode + (count != null ? count.hashCode() : 0);
        hashCode = 31 * hashCode + (offset != null ? offset.hashCode() : 0);

        // Walks unknownIds in list order, so the hash depends on that order; a listed key that is
        // missing from extra adds 0.
        if (unknownIds != null && extra != null) {
            for (String k : unknownIds) {
                JsonNode o = extra.get(k);
                hashCode = 31 * hashCode + (o != null ? o.hashCode() : 0);
            }
        }
        
        if (mode != Model.EqualityMode.IDENTITY) {

            
            hashCode = 31 * hashCode + (annotations != null ? Equality.hash(mode, annotations) : 0);
            
            hashCode = 31 * hashCode + (items != null ? Equality.hash(mode, items) : 0);
            
            // Extra
            hashCode = 31 * hashCode + (extra != null ? extra.hashCode() : 0);
        }

        return hashCode;
    }

    @Override
    public boolean equals(Object other) {
        return equalsWith(Model.EqualityMode.IDENTITY, other);
    }

    @Override
    public boolean equalsWith(Model.EqualityMode mode, Object other) {
        if (mode == null) mode = Model.EqualityMode.IDENTITY;
        if(this == other) return true;
        if(other == null || getClass() != other.getClass()) return false;

        GetAnnotations objOTHER = (GetAnnotations) other;
        // Test the unknown node elements for equality
        if (unknownIds != null || objOTHER.unknownIds != null) {
            Set<String> allKeys = new HashSet<>();
            if (unknownIds != null) allKeys.addAll(unknownIds);
            if (objOTHER.unknownIds != null) allKeys.addAll(objOTHER.unknownIds);

            for (String k : allKeys) {
                JsonNode lhs = extra != null ? extra.get(k) : null;
                JsonNode rhs = objOTHER.extra != null ? objOTHER.extra.get(k) : null;
                if (!JsonComparator.areEqual(lhs, rhs, JsonComparator.Mode.ANY_NUMERICAL)) return false;
            }
        }
        // Constant version string
        if (this.version != null) {
            if (!this.version.equals(objOTHER.version)) return false;
        } else if (objOTHER.version != null) return false;

        
        if (this.count != null) {
            if (!count.equals(objOTHER.count)) return false;
        } else if (objOTHER.count != null) return false;
        
        if (this.offset != null) {
            if (!offset.equals(objOTHER.offset)) return false;
        } else if (objOTHER.offset != null) return false;
        
        // Only in the modes other than IDENTITY are the child lists and the full extra node
        // compared.
        if (mode != Model.EqualityMode.IDENTITY) {
            
            if(!Equality.areEqual(mode, this.annotations, objOTHER.annotations)) return false;
            
            if(!Equality.areEqual(mode, this.items, objOTHER.items)) return false;
            
            if(!JsonComparator.areEqual(this.extra, objOTHER.extra, JsonComparator.Mode.ANY_NUMERICAL)) return false;
        }

        return true;
    }

    @Override
    public Parser getReader() {
        return GetAnnotations.JSON_READER;
    }

    @Override
    public ObjectNode getNode() {
        // Hands out a deep copy, so callers cannot change this instance's extra through it.
        return extra != null ? extra.deepCopy() : null;
    }

    @Override
    public List<String> getUnknowns() {
        return unknownIds;
    }
    
    /**
     * Keeps count, offset and the extra entries named by unknownIds, and drops annotations and
     * items; asTrimmed delegates here.
     */
    public GetAnnotations trimmed() {
        return new PartialBuilder(this).build();
    }

	@Override
	public Map<String, Object> toMap() {
		// Holds only the two child lists under their JSON names; the scalar fields are not
		// included.
		Map<String, Object> map = new HashMap<>();
		map.put("annotations", this.annotations);
		map.put("items", this.items);
		return map;
	}

    @Override
    public AuthType getAuthType() {
        // Marks the action as one that needs user authentication.
        return AuthType.USER;
    }


    /**
     * Every setter marks its field present even when given null, which is how an explicit null is
     * told apart from an unset field.
     */
    public static class Builder  implements ModelBuilder {
        protected Integer count;
        protected Integer offset;
        protected List<Annotation> annotations;
        protected List<Item> items;
        private ObjectNode extra;
        private List<String> unknownIds;
        private PresenceBuilder presence = new PresenceBuilder();
        
        @Override
        public Model buildNode() {
            return build();
        }

        public Builder() {
        }

        public Builder(GetAnnotations template) {
            copyFrom(template);
        }

        /**
         * Copies only the fields present on the template, so for the template's absent fields the
         * builder keeps its own values; extra and unknownIds are replaced either way, even with
         * null.
         */
        public Builder copyFrom(GetAnnotations template) {
            if (template.presence.hasCount) setCount(template.count);
            
            if (template.presence.hasOffset) setOffset(template.offset);
            
            if (template.presence.hasAnnotations) setAnnotations(template.annotations);
            
            if (template.presence.hasItems) setItems(template.items);
            
            setExtra(template.extra);
            setUnknownIds(template.unknownIds);

            return this;
        }

        public Builder setCount(Integer c) {
            presence.hasCount = true;
            this.count = JsonValues.copy(c);
            return this;
        }

        public Builder setOffset(Integer c) {
            presence.hasOffset = true;
            this.offset = JsonValues.copy(c);
            return this;
        }

        public Builder setAnnotations(List<Annotation> c) {
            presence.hasAnnotations = true;
            this.annotations = JsonValues.copy(c);
            return this;
        }

        public Builder setItems(List<Item> c) {
            presence.hasItems = true;
            this.items = JsonValues.copy(c);
            return this;
        }

        public Builder setExtra(ObjectNode node) {
            // Stores the node as given; the constructor copies it through copyNode when build is
            // called.
            this.extra = node;
            return this;
        }

        public Builder setUnknownIds(List<String> ids) {
            this.unknownIds = ids;
            return this;
        }

        public GetAnnotations build() {
            // A fresh Presence is taken on each build, so one builder can produce several
            // instances with different flags.
            return new GetAnnotations(this, new Presence(presence));
        }
    }

    // Builds a copy that keeps only the identifying fields
    public static class PartialBuilder implements ModelBuilder {

        /**
         * The full Builder this class delegates to; the instance initializer creates it before any
         * constructor body runs, so copyFrom in the template constructor can use it.
         */
        private Builder builder;

		@Override
    	public Model buildNode() {
			return build();
		}

        { builder = new Builder(); }

        public PartialBuilder() {}

        public PartialBuilder(GetAnnotations template) {
            copyFrom(template);
        }

        public PartialBuilder copyFrom(GetAnnotations template) {

            if (template.presence.hasCount) setCount(template.count);
            
            if (template.presence.hasOffset) setOffset(template.offset);
            
            setUnknownIds(template.unknownIds);
            // extra is narrowed on a deep copy, so the template's node is not modified; with no
            // unknown ids the trimmed copy gets no extra. Example: extra {"a":1,"b":2} with
            // unknownIds ["a"] yields {"a":1}.
            if (builder.unknownIds != null && !builder.unknownIds.isEmpty() && template.extra != null) {
                setExtra(template.extra.deepCopy().retain(builder.unknownIds));
            }

            return this;
        }

        public PartialBuilder setCount(Integer c) {
            builder.setCount(c);
            return this;
        }
        public PartialBuilder setOffset(Integer c) {
            builder.setOffset(c);
            return this;
        }
        public PartialBuilder setExtra(ObjectNode approveExtra) {
            builder.setExtra(approveExtra);
            return this;
        }

        public PartialBuilder setUnknownIds(List<String> ids) {
            builder.setUnknownIds(ids);
            return this;
        }

        public GetAnnotations build() {
            return builder.build();
        }
    }

    /**
     * The mutable flags the Builder setters turn on; hasVersion starts true because the
     * constructor supplies version.
     */
    private static class PresenceBuilder {
        private final boolean hasVersion;
        private boolean hasCount;
        private boolean hasOffset;
        private boolean hasAnnotations;
        private boolean hasItems;

        private PresenceBuilder() {
            hasVersion = true;
        }
    }

    // Which fields were set
    public static class Presence {
        /**
         * Always true, because version is set in every instance.
         */
        public final boolean hasVersion;
        public final boolean hasCount;
        public final boolean hasOffset;
        public final boolean hasAnnotations;
        public final boolean hasItems;

        private Presence(PresenceBuilder builder) {
            hasVersion = true;
            hasCount = builder.hasCount;
            hasOffset = builder.hasOffset;
            hasAnnotations = builder.hasAnnotations;
            hasItems = builder.hasItems;
        }
    }

    /**
     * write emits five flagged values in scalarFields order, and read consumes the first four in
     * that same order and ignores the trailing version; the child lists go through their own
     * Schemas.
     */
    public static class Mapper implements ModelMapper<GetAnnotations, FieldWriter, FieldReader, Mapper.MapperFields> {
        public static class MapperFields extends ObjectType {
            public final Schema annotationsSpec;
            public final Schema itemsSpec;


            public MapperFields(Schema annotationsSpec, Schema itemsSpec) {
                super(annotationsSpec, itemsSpec);
                this.annotationsSpec = annotationsSpec;
                this.itemsSpec = itemsSpec;
            }
        }

        /**
         * The field order here is alphabetical. read() and write() must use the same
         * order, because fields are read positionally.
         */
        public final Schema scalarFields = Schema.builder("_getAnnotations")
                .field("_annotations")
                .field("_count")
                .field("_items")
                .field("_offset")
                .field("_version")
                .build();

        /**
         * Schemas for the child lists, named after the parent field; read uses them through
         * fieldSet, and merge passes them to mergeList.
         */
        public final Schema annotationsSpec = Schema.builder("_getAnnotations__annotations", false, "Annotation", Annotation.class)
                .build();
        public final Schema itemsSpec = Schema.builder("_getAnnotations__items", false, "Item", Item.class)
                .build();

        /**
         * Pairs the two list specs; getFieldSet returns it, and it is the fields argument that
         * read expects.
         */
        final MapperFields fieldSet = new MapperFields(
            annotationsSpec,
            itemsSpec
        );

        @Override
        public Schema getSpec() {
            return scalarFields;
        }

        @Override
        public Builder read(FieldReader reader, MapperFields fields) {
            
            Builder model = new Builder();

            // Each read is guarded by readFlag, so a shorter stored record leaves the later fields
            // unset. version is not read; the constructor supplies it.
            if (reader.readFlag()) reader.readValue(fields.annotationsSpec, null, value -> model.setAnnotations((List) value));
            
            if (reader.readFlag()) model.setCount(reader.readInteger());
            
            // The list arrives through the callback; the raw List cast is unchecked, so element
            // types are not verified here.
            if (reader.readFlag()) reader.readValue(fields.itemsSpec, null, value -> model.setItems((List) value));
            
            if (reader.readFlag()) model.setOffset(reader.readInteger());

            return model;
        }

        @Override
        public GetAnnotations merge(GetAnnotations local, GetAnnotations remote, MergeContext context) {
            Presence localPresence = local != null ? local.presence : null;
            Presence remotePresence = remote.presence;
            GetAnnotations out = null;
            if (localPresence == null || 
                JsonValues.isChanged(localPresence.hasAnnotations, remotePresence.hasAnnotations, local.annotations, remote.annotations) || 
                JsonValues.isChanged(localPresence.hasItems, remotePresence.hasItems, local.items, remote.items)) {
                // Remote wins: the builder starts from local, then copyFrom overlays the fields
                // present on remote and takes remote's extra and unknownIds as they are.
                out = local != null ? new Builder(local).copyFrom(remote).build() : remote;

                // A final copy so the lambda can capture it.
                final GetAnnotations writeOut = out;
                context.record(out, scalarFields, writer -> write(writer, writeOut));
            } 

            context.mergeList(annotationsSpec, remote, null, 
                local != null ? local.annotations : null, 
                remote != null ? remote.annotations : null);

            context.mergeList(itemsSpec, remote, null, 
                local != null ? local.items : null, 
                remote != null ? remote.items : null);

            if (context.changed().contains(remote)) {
                if (out == null) {
                    // Builds the merged value here when only the list merges marked remote as
                    // changed.
                    out = local != null ? new Builder(local).copyFrom(remote).build() : remote;
                }
                return out;
            }

            return null;
        }

        @Override
        public ObjectType getFieldSet() {
            return fieldSet;
        }

        @Override
        public void write(FieldWriter writer, GetAnnotations node) {

            // The write order must match scalarFields and read().
            writer.write(node.annotations, node.presence.hasAnnotations);
            
            writer.write(node.count, node.presence.hasCount);
            
            writer.write(node.items, node.presence.hasItems);
            
            writer.write(node.offset, node.presence.hasOffset);
            
            // Written last with hasVersion, which is always true; read stops before this value.
            writer.write(node.version, node.presence.hasVersion);
        }

        @Override
        public String getOperationName() {
            return "getAnnotations";
        }
    }    @Override
    public String getOperationName() {
        return "getAnnotations";
    }

    @Override
    public boolean isAction() {
        // Marks this model as an action rather than plain data.
        return true;
    }

    @Override
    public int describeContents() {
        // Nothing special in the parcel contents; only a JSON string is written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole object goes into the parcel as JSON text, which CREATOR parses back through
        // fromJson.
        dest.writeString(toJson().toString());
    }


    @Override
    public void accept(Visitable.Visitor v) {
        // Skips null lists; the boolean argument differs between the two lists, and the visitor
        // decides what it means.
        if (annotations != null) v.visit(annotations, false);
        if (items != null) v.visit(items, true);
    }

    /**
     * Finds the first element equal to the given model, using contains and indexOf, puts that
     * model in its place in a copied list, and rebuilds through Builder. Returns null when the
     * model is not an element of either list, so callers must handle null.
     */
    public GetAnnotations withChild(Model old) {
        
        if (old instanceof Annotation && annotations != null && annotations.contains(old)) {
            List<Annotation> list = new ArrayList<>(annotations);
            list.set(annotations.indexOf(old), (Annotation) old);
            return new Builder(this).setAnnotations(list).build();
        }
        
        if (old instanceof Item && items != null && items.contains(old)) {
            List<Item> list = new ArrayList<>(items);
            list.set(items.indexOf(old), (Item) old);
            return new Builder(this).setItems(list).build();
        }
        

        return null;
    }

}
