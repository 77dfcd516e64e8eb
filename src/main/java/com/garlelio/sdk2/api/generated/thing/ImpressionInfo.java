/*
 * Holds one impression record with four optional fields (impression id, display, type, tags) and
 * keeps any unrecognized JSON keys so they survive a round trip. A Builder records which fields
 * were set in mutable flags, and build freezes those flags into an immutable Presence that drives
 * toJson, write and copyFrom. fromJson strips the known keys from a copy of the node, leaving the
 * rest as extra plus an "_unknownIds" name list. In IDENTITY mode, equality and hashing use only
 * the impression id and the unknown-field values; other modes also compare display, type, tags and
 * extra. Spec supplies the schema, the field-stream writer and reader, and the base/delta merge.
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

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Instances are immutable once built: every field is final, and the only ways to get a changed one
 * are a Builder, a Merger or Spec.merge.
 */
public class ImpressionInfo implements Parcelable, NodeAction, Authenticated {

    
    /**
     * Display data of the impression
     */
    public final ImpressionInfoDisplay display;
    
    /**
     * A unique identifier for this impression
     */
    public final String impressionId;
    
    /**
     * SPOC tag data
     */
    public final SpocTags tags;
    
    /**
     * The type of impression
     */
    public final String type;
    
    /**
     * Which fields are present in this object
     */
    public final Presence presence;

    /**
     * Properties that are not understood by the spec. getNode returns a deep copy of it.
     */
    private final ObjectNode extra;

    /**
     * Names of the unknown fields kept in extra.
     */
    private final List<String> unknownIds;

    /**
     * Presence arrives already frozen by Builder.build, so what counts as present cannot change
     * after construction even if the builder is reused.
     */
    private ImpressionInfo(Builder b, Presence presence) {
        this.presence = presence;
        this.impressionId = JsonValues.copy(b.impressionId);
        this.display = JsonValues.copy(b.display);
        this.type = JsonValues.copy(b.type);
        this.tags = JsonValues.copy(b.tags);
        this.extra = JsonValues.copyNode(b.extra, new String[0]);
        this.unknownIds = JsonValues.copy(b.unknownIds);
    }

    /**
     * Creates a new instance using the data in the provided node
     */
    public static ImpressionInfo fromJson(JsonNode node) {
        // Both a Java null and a JSON null node yield null rather than an instance with no fields
        // present.
        if (node == null || node.isNull()) return null;
        // The deep copy lets the removals below leave the caller's node untouched; a node that is
        // not a JSON object fails this cast with a ClassCastException.
        ObjectNode o = (ObjectNode) node.deepCopy();
        Builder b = new Builder();
        JsonNode temp;
        
        // remove returns the value whenever the key exists, even a JSON null, so a key given as
        // null still marks the field present; removing each known key leaves only unrecognized
        // keys in o.
        temp = o.remove("impression_id");
        if (temp != null) b.setImpressionId(JsonValues.asString(temp));
        
        temp = o.remove("display");
        if (temp != null) b.setDisplay(ImpressionInfoDisplay.fromJson(temp));
        
        temp = o.remove("type");
        if (temp != null) b.setType(JsonValues.asString(temp));
        
        temp = o.remove("tags");
        if (temp != null) b.setTags(SpocTags.fromJson(temp));
        
        // Save unknowns
        b.setUnknownIds(JsonValues.readList(o.remove("_unknownIds"), JsonValues.STRING_PARSER));
        
        // extra stays null when nothing is left; for example {"impression_id":"a","x":1} leaves
        // {"x":1} as extra.
        if (o.size() > 0) {
            b.setExtra(o);
        }
        return b.build();
    }

    @Override
    public ObjectNode toJson() {
        ObjectNode n = JsonValues.OBJECT_MAPPER.createObjectNode();
        // Only fields marked present are written, so an absent field produces no key at all,
        // unlike a present one whose value is null.
        if (presence.display) n.put("display", JsonValues.toJsonValue(display));
        if (presence.impressionId) n.put("impression_id", JsonValues.toJsonValue(impressionId));
        if (presence.tags) n.put("tags", JsonValues.toJsonValue(tags));
        if (presence.type) n.put("type", JsonValues.toJsonValue(type));
        // putAll runs after the known fields, so an extra entry with a known field's name,
        // possible through Builder.setExtra, replaces the value written above.
        if (extra != null) n.putAll(extra);
        JsonValues.put(n, "_unknownIds", JsonValues.toJsonValue(unknownIds));
        return n;
    }

    @Override
    public String getKey() {
        // The key depends only on the impression id; with id "abc" it is
        // ImpressionInfo{"impression_id":"abc"}, and every instance without an id gets
        // ImpressionInfo{}.
        ObjectNode n = JsonValues.OBJECT_MAPPER.createObjectNode();
        // Just use unique ids
        if (presence.impressionId) n.put("impression_id", JsonValues.toJsonValue(impressionId));
        return "ImpressionInfo" + n.toString();
    }

    @Override
    public String toString() {
        return getTypeName() + toJson().toString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The parcel carries only the toJson string, and CREATOR parses it back through fromJson,
        // so a round trip keeps exactly what toJson emits.
        parcel.writeString(toJson().toString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int hashCode() {
        // Hashing in IDENTITY mode matches equals, which also uses IDENTITY.
        return computeHash(Model.EqualityMode.IDENTITY);
    }

    @Override
    public int computeHash(Model.EqualityMode mode) {
        // A null mode falls back to IDENTITY here and in isEqual, so both methods agree on it.
        if (mode == null) mode = Model.EqualityMode.IDENTITY;

        int hash = 0;

        hash += impressionId != null ? impressionId.hashCode() : 0;

        // Unknown fields feed the hash only outside IDENTITY mode, since isEqual compares them as a
        // set with numerical leniency, which a list-ordered hash of their nodes cannot follow.
        if (mode != Model.EqualityMode.IDENTITY && unknownIds != null && extra != null) {
            for (String key : unknownIds) {
                JsonNode node = extra.get(key);
                hash = hash * 31 + (node != null ? node.hashCode() : 0);
            }
        }

        // Identity hashing stops at impressionId, so instances that isEqual treats as equal in
        // IDENTITY mode always hash alike.
        if (mode == Model.EqualityMode.IDENTITY) return hash;

        hash = hash * 31 + Equality.hash(mode, display);
        hash = hash * 31 + (type != null ? type.hashCode() : 0);
        hash = hash * 31 + Equality.hash(mode, tags);
        hash = hash * 31 + (extra != null ? extra.hashCode() : 0);

        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        return isEqual(Model.EqualityMode.IDENTITY, obj);
    }

    @Override
    public boolean isEqual(Model.EqualityMode mode, Object obj) {
        if (mode == null) mode = Model.EqualityMode.IDENTITY;

        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        ImpressionInfo other = (ImpressionInfo) obj;
        // Check unknown ids first
        if (unknownIds != null || other.unknownIds != null) {
            Set<String> all = new HashSet<>();
            if (unknownIds != null) all.addAll(unknownIds);
            if (other.unknownIds != null) all.addAll(other.unknownIds);

            for (String key : all) {
                JsonNode left = this.extra != null ? this.extra.get(key) : null;
                JsonNode right = (other.extra != null) ? other.extra.get(key) : null;
                if (!JsonComparator.areEqual(left, right, JsonComparator.ComparisonMode.ANY_NUMERICAL)) {
                    return false;
                }
            }
        }

        // Null-safe comparison: two null ids are equal, while a null and a non-null id are not.
        if (this.impressionId != null ? !this.impressionId.equals(other.impressionId) : other.impressionId != null) {
            return false;
        }

        // IDENTITY ends here, so two instances with the same id and matching unknown values are
        // equal even when display, type or tags differ.
        if (mode == Model.EqualityMode.IDENTITY) return true;

        if (!Equality.areEqual(mode, this.display, other.display)) return false;
        if (this.type != null ? !this.type.equals(other.type) : other.type != null) {
            return false;
        }
        if (!Equality.areEqual(mode, this.tags, other.tags)) return false;

        // Outside IDENTITY, the whole extra node is compared too, with the same numeric leniency
        // as the unknown fields.
        if (!JsonComparator.areEqual(extra, other.extra, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;

        return true;
    }

    @Override
    public Parser getFactory() {
        return PARSER;
    }

    /**
     * Returns a deep copy of the properties that are not understood by the spec.
     */
    @Override
    public ObjectNode getNode() {
        // The deep copy keeps callers from mutating this instance's extra.
        return extra != null ? extra.deepCopy() : null;
    }

    /**
     * Returns the names of the unknown fields of this instance.
     */
    @Override
    public List<String> getUnknowns() {
        // The stored list itself is returned, the same one the builder was given.
        return this.unknownIds;
    }

    @Override
    public ImpressionInfo copy() {
        // Merger carries only the impression id, the unknown ids and the extra entries they name,
        // so display, type and tags are not present on the copy.
        return new Merger(this).build();
    }

    @Override
    public Map<String, Object> asMap() {
        // Only display and tags are put in the map, and either value may be null.
        Map<String, Object> m = new HashMap<>();
        m.put("display", display);
        m.put("tags", tags);
        return m;
    }

    @Override
    public AuthType getAuthType() {
        return AuthType.NONE;
    }

    @Override
    public String getTypeName() {
        return "ImpressionInfo";
    }

    @Override
    public void visitReferences(Visitable.Visitor v) {
    }

    @Override
    public ImpressionInfo convert(Model model) {
        return null;
    }

    @Override
    public boolean isIdentifiable() {
        return true;
    }

    public static class Spec implements ModelMapper<ImpressionInfo, FieldWriter, FieldReader, ImpressionInfo.Spec.SpecNode> {
        /**
         * Nested fields are flattened into names joined by double underscores, down to the leaves
         * of display and the tags im list.
         */
        public final Schema schema = Schema.builder("_ImpressionInfo").field("_display").field("_display__domain").field("_display__format")
                .field("_display__format__header").field("_display__format__header__right_label").field("_display__image")
                .field("_display__image__caption").field("_display__image__credit").field("_display__image__height")
                .field("_display__image__image_id").field("_display__image__src").field("_display__image__width")
                .field("_display__position").field("_impression_id").field("_tags").field("_tags__im").field("_type").build();
        /**
         * A separate schema for the tags im list of strings, used by mergeList and by the object
         * type built below.
         */
        public final Schema tagsSchema = Schema.builder("_ImpressionInfo__tags__im", false, JsonValues.STRING_PARSER).build();
        final ImpressionInfo.Spec.SpecNode holder = new SpecNode(tagsSchema);

        @Override
        public Schema getSchema() {
            return schema;
        }

        @Override
        public ImpressionInfo merge(ImpressionInfo base, ImpressionInfo delta, MergeContext context) {
            final ImpressionInfo result;
            // delta must be non-null; base may be null, in which case every field counts as
            // changed.
            final Presence deltaPresence = delta.presence;
            final Presence basePresence = (base != null) ? base.presence : null;
            
            // The impression id is not checked here, so a delta that differs from base only in its
            // id records nothing through this branch.
            if (basePresence != null && !JsonValues.isChanged(basePresence.display, deltaPresence.display, base.display, delta.display) &&
                    
            !JsonValues.isChanged(basePresence.type, deltaPresence.type, base.type, delta.type) &&
                    
            !JsonValues.isChanged(basePresence.tags, deltaPresence.tags, base.tags, delta.tags)) {
                result = null;
            } else {
                // copyFrom overlays only delta's present fields on base, but it always replaces
                // extra and unknownIds with delta's values.
                result = base != null ? (new Builder(base)).copyFrom(delta).build() : delta;
                // The write callback serializes the merged result against the main schema when the
                // context uses the record.
                context.record(result, schema, p -> write(p, result));
            }

            // Merge the im arrays of the tags
            context.mergeList(tagsSchema, delta, null, (base != null && base.tags != null) ? base.tags.im : null, delta.tags != null ? delta.tags.im : null, JsonValues.STRING_PARSER);
            
            // delta counts as changed if either the record above or mergeList flagged it; when
            // only the im list changed, result is null and the merged instance is rebuilt here.
            if (context.changed().contains(delta)) {
                return result != null ? result : base != null ? (new Builder(base)).copyFrom(delta).build() : delta;
            }
            return null;

        }

        @Override
        public ObjectType getObjectType() {
            return holder;
        }

        @Override
        public void write(FieldWriter p, ImpressionInfo data) {
            // Fields go out in the order display, impression id, tags, type, with each one's
            // presence flag; read must consume them in the same order.
            ImpressionInfoDisplay.SERIALIZER.write(p, data.display, data.presence.display);
            p.write(data.impressionId, data.presence.impressionId);
            
            SpocTags.serializer.encode(p, data.tags, data.presence.tags);
            p.write(data.type, data.presence.type);
        }

        @Override
        public ImpressionInfo.Builder read(FieldReader p, ImpressionInfo.Spec.SpecNode n) {
            // A setter runs only when the stream marks that field as present, so the returned
            // builder's presence mirrors what write recorded.
            ImpressionInfo.Builder b = new ImpressionInfo.Builder();
            
            if (p.readFlag(12)) {
                p.readValue(ImpressionInfoDisplay.SERIALIZER, null, b::setDisplay);
            }
            
            if (p.readBoolean()) {
                b.setImpressionId(p.readString());
            }
            
            if (p.readFlag(1)) {
                p.readValue(SpocTags.serializer, n.tagsNode, b::setTags);
            }
            
            if (p.readBoolean()) {
                b.setType(p.readString());
            }
            
            return b;
        }

        @Override
        public String getName() {
            return "ImpressionInfo";
        }
        
        public static class SpecNode extends ObjectType {

            public final SpocTags.SpocTagsSerializer.SpocTagsReadContext tagsNode;

            public SpecNode(Schema schema) {
                super(schema);
                // The tags read context is built from the same schema given to the node and is
                // passed to the SpocTags reader in read.
                this.tagsNode = new SpocTags.SpocTagsSerializer.SpocTagsReadContext(schema);
            }
        }
    }

    /**
     * An immutable snapshot of the builder's flags, taken at build time.
     */
    public static class Presence {
        public final boolean impressionId;
            
        public final boolean display;
            
        public final boolean type;
            
        public final boolean tags;
            
        private Presence(PresenceFlags p) {
            impressionId = p.impressionId;
            display = p.display;
            type = p.type;
            tags = p.tags;
        }
    }

    /**
     * Mutable per-builder flags, set to true by each setter and never cleared.
     */
    private static class PresenceFlags {
        private boolean impressionId;
            
        private boolean display;
            
        private boolean type;
            
        private boolean tags;
            
    }

    public static class Merger implements ModelBuilder<ImpressionInfo> {
        private final Builder builder = new Builder();


        public Merger() {}

        public Merger(ImpressionInfo data) {
            mergeFrom(data);
        }

        /**
         * data must be non-null; display, type and tags are never taken from it.
         */
        public Merger mergeFrom(ImpressionInfo data) {
            if (data.presence.impressionId) setImpressionId(data.impressionId);
            setUnknownIds(data.unknownIds);

            // extra is kept only when there are unknown ids, and retain narrows the copy to them:
            // unknown ids ["x"] with extra {"x":1,"y":2} gives {"x":1}.
            if (builder.unknownIds != null && !builder.unknownIds.isEmpty() && data.extra != null) {
                // Keep only the extra properties that are named as unknown ids.
                this.setExtra(data.extra.deepCopy().retain(builder.unknownIds));
            }
            return this;
        }

        public Merger setImpressionId(String val) {
            this.builder.setImpressionId(val);
            return this;
        }
            

        public Merger setExtra(ObjectNode extra) {
            this.builder.setExtra(extra);
            return this;
        }

        public Merger setUnknownIds(List<String> unknownIds) {
            this.builder.setUnknownIds(unknownIds);
            return this;
        }

        @Override
        public ImpressionInfo build() {
            return builder.build();
        }
    }

    public static class Builder implements ModelBuilder<ImpressionInfo> {
        protected String impressionId;
        protected ImpressionInfoDisplay display;
        protected String type;
        protected SpocTags tags;
        private ObjectNode extra;
        private List<String> unknownIds;

        
        private PresenceFlags presence = new PresenceFlags();

        public Builder() {
        }

        public Builder(ImpressionInfo instance) {
            copyFrom(instance);
        }

        public Builder copyFrom(ImpressionInfo instance) {
            // Only present fields are copied, so fields absent on the instance stay absent, and
            // fields this builder already set stay as they were.
            if (instance.presence.impressionId) setImpressionId(instance.impressionId);
            if (instance.presence.display) setDisplay(instance.display);
            if (instance.presence.type) setType(instance.type);
            if (instance.presence.tags) setTags(instance.tags);
            // The instance's extra node and unknown-id list are shared with this builder rather
            // than copied.
            setExtra(instance.extra);
            setUnknownIds(instance.unknownIds);
            return this;
        }
        
        public Builder setImpressionId(String val) {
            // Presence is marked even when val is null, so toJson then writes the key with the
            // value of a null field.
            this.presence.impressionId = true;
            this.impressionId = JsonValues.copy(val);
            return this;
        }
        
        public Builder setDisplay(ImpressionInfoDisplay val) {
            this.presence.display = true;
            this.display = JsonValues.copy(val);
            return this;
        }
        
        public Builder setType(String val) {
            this.presence.type = true;
            this.type = JsonValues.copy(val);
            return this;
        }
        
        public Builder setTags(SpocTags val) {
            this.presence.tags = true;
            this.tags = JsonValues.copy(val);
            return this;
        }
        
        /**
         * Sets the properties for this instance that were not recognized in the current specification. 
         * Setting this property will take over ownership of the given object node and will not 
         * perform a copy.
         */
        public Builder setExtra(ObjectNode extra) {
            // Passing null clears extra, so toJson adds no extra keys.
            this.extra = extra;
            return this;
        }

        /**
         * Sets the names of the unknown fields.
         */
        public Builder setUnknownIds(List<String> unknownIds) {
            this.unknownIds = unknownIds;
            return this;
        }

        @Override
        public ImpressionInfo build() {
            // build can be called more than once; each call makes a new instance from the
            // builder's current values and flags.
            return new ImpressionInfo(this, new Presence(this.presence));
        }
        
    }

    public static final Spec SPEC = new Spec();

    /**
     * Delegates to fromJson, so a null or JSON-null node parses to null.
     */
    public static final Parser<ImpressionInfo> PARSER = node -> ImpressionInfo.fromJson(node);

    public static final Parcelable.Creator<ImpressionInfo> CREATOR = new Parcelable.Creator<ImpressionInfo>() {

        @Override
        public ImpressionInfo createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public ImpressionInfo[] newArray(int size) {
            return newArrayOf(size);
        }

        public ImpressionInfo readFromParcel(Parcel p) {
            // Reverses writeToParcel by reading the JSON string and passing it through fromJson.
            return ImpressionInfo.fromJson(JsonValues.parse(p.readString()));
        }

        public ImpressionInfo[] newArrayOf(int size) {
            return new ImpressionInfo[size];
        }

    };
}
