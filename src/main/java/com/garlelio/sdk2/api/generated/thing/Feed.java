/*
 * Holds a paged feed, with a count, an offset and a list of FeedItem entries, as an immutable
 * model that is built only through FeedBuilder and parsed from or written back to a JSON object.
 * FieldPresence records which fields were explicitly set, so toJson, getKey and the mapper's write
 * emit only those fields. JSON keys that fromJson does not consume are kept in extraFields, and
 * the names in unknownIds take part in equality and hashing. Identity-mode equality and hashing
 * ignore the items and the full extras. Parcels carry the JSON text. FeedMapper merges a local and
 * a remote Feed and writes and reads the fields in a fixed order.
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
 * The constructor is private, so every instance comes from FeedBuilder.build, and fields never
 * change after construction.
 */
public class Feed implements Parcelable, NodeAction, Authenticated {

    /**
     * Also returned by getFactory; it returns null for a null reference or a JSON null node.
     */
    public static final Parser<Feed> parser = Feed::fromJson;

    public final String version;
    public final Integer count;
    public final Integer offset;

    public final List<FeedItem> items;
    
    /**
     * Holds the top-level JSON keys that fromJson did not consume; it is null when no keys
     * remained.
     */
    private final ObjectNode extraFields;
    private final List<String> unknownIds;
    /**
     * Each flag is true when the matching builder setter was called, even when the value passed
     * was null.
     */
    public final FieldPresence presence;
    
    private Feed(FeedBuilder builder, FieldPresence presence) {
        // The version is fixed here and never taken from the builder; fromJson discards any
        // incoming "version" key.
        this.version = "4";
        this.presence = presence;
        this.count = JsonValues.copy(builder.count);
        this.offset = JsonValues.copy(builder.offset);
        this.items = JsonValues.copy(builder.items);
        this.extraFields = JsonValues.copyNode(builder.extraFields, new String[] { });
        this.unknownIds = JsonValues.copy(builder.unknownIds);
    }
    
    /** Factory method */
    public static Feed fromJson(JsonNode node) {
        if (node != null && !node.isNull()) {
            // A node that is neither null nor JSON null but is not an object makes this cast throw
            // ClassCastException.
            ObjectNode on = (ObjectNode) node;
            // Keys are removed below to find the leftover extras, so working on a deep copy leaves
            // the caller's node unchanged.
            on = on.deepCopy();
            FeedBuilder builder = new FeedBuilder();
            on.remove("version");
            JsonNode count_node;
            // The remove call both reads and consumes the key. An absent key leaves the presence
            // flag false, but a key with a JSON null value is still passed to the setter and marks
            // count as present.
            if ((count_node = on.remove("count")) != null) {
                builder.setCount(JsonValues.asInteger(count_node));
            }
            JsonNode offset_node;
            if ((offset_node = on.remove("offset")) != null) {
                builder.setOffset(JsonValues.asInteger(offset_node));
            }
            JsonNode items_node;
            // The JSON key "feed" maps to the items field.
            if ((items_node = on.remove("feed")) != null) {
                builder.setItems(JsonValues.readList(items_node, FeedItem.WITH_CHILD_READER));
            }
            // This runs even when "_unknownIds" is absent, in which case readList receives null.
            builder.setUnknownIds(JsonValues.readList(on.remove("_unknownIds"), JsonValues.STRING_PARSER));
            // Whatever survives the removals becomes the extras; for example,
            // {"count":2,"feed":[],"x":1} leaves {"x":1}.
            if (on.size() > 0) builder.setExtraFields((ObjectNode) on);
            return builder.build();
        }
        return null;
    }
    
    /** Converts to a {@link ObjectNode} */
    @Override
    public ObjectNode toJson() {
        ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
        // A field is written only when its presence flag is set, so an explicitly set null still
        // produces a key while an unset field is omitted.
        if (presence.hasCount) node.put("count", JsonValues.toJsonValue(count));
        if (presence.hasFeed) node.put("feed", JsonValues.toJsonValue(items));
        if (presence.hasOffset) node.put("offset", JsonValues.toJsonValue(offset));
        node.put("version", JsonValues.toJsonValue(version));
        // Extras are added after the known keys, so a builder-supplied extra with a known key's
        // name replaces that key's value.
        if (extraFields != null) node.putAll(extraFields);
        JsonValues.put(node, "_unknownIds", JsonValues.toJsonValue(unknownIds));
        return node;
    }
    
    @Override
    public String getKey() {
        // The key uses only count, offset and the constant version, in that insertion order, so
        // feeds that differ only in items share a key.
        ObjectNode key = JsonValues.OBJECT_MAPPER.createObjectNode();
        if (presence.hasCount) key.put("count", JsonValues.toJsonValue(count));
        if (presence.hasOffset) key.put("offset", JsonValues.toJsonValue(offset));
        key.put("version", JsonValues.toJsonValue(version));
        return "feed" + key.toString();
    }

    @Override
    public String getTypeName() {
        return "feed";
    }

    @Override
    public String toString() {
        return getTypeName() + toJson().toString();
    }

    /** Get a hash using identity-mode */
    @Override
    public int hashCode() {
        return computeHash(EqualityMode.IDENTITY);
    }
    
    /** Get a hash for the specified equality mode */
    @Override
    public int computeHash(EqualityMode mode) {
        // A null mode is treated as IDENTITY, which keeps it consistent with isEqualTo.
        if (mode == null) mode = EqualityMode.IDENTITY;
        int result = 0;
        result = (31 * result) + ((version != null) ? (version.hashCode()) : 0);
        result = (31 * result) + ((count != null) ? (count.hashCode()) : 0);
        result = (31 * result) + ((offset != null) ? (offset.hashCode()) : 0);
        // Add in the unknowns
        if (this.unknownIds != null && extraFields != null) {
            for (String unknown : unknownIds) {
                JsonNode node = extraFields.get(unknown);
                result = (31 * result) + ((node != null) ? (node.hashCode()) : 0);
            }
        }
        // Identity mode hash stops here
        if (mode == EqualityMode.IDENTITY) return result;
        result = (31 * result) + ((items != null) ? (Equality.hash(mode, items)) : 0);
        result = (31 * result) + ((extraFields != null) ? (extraFields.hashCode()) : 0);
        return result;
    }

    /** Compares for identity-equality. */
    @Override
    public boolean equals(Object obj) {
        return isEqualTo(EqualityMode.IDENTITY, obj);
    }
    
    /** Compare for equality in the specified equality mode */
    @Override
    public boolean isEqualTo(EqualityMode mode, Object obj) {
        if (mode == null) mode = EqualityMode.IDENTITY;
        if (this == obj) {
            return true;
        } else if (obj == null || getClass() != obj.getClass()) {
            return false;
        } 
        Feed b = (Feed) obj;     
        // Check the unknowns if there are any
        if (unknownIds != null || b.unknownIds != null) {
            Set<String> test_keys = new HashSet<>();
            if (unknownIds != null) test_keys.addAll(unknownIds);
            if (b.unknownIds != null) test_keys.addAll(b.unknownIds);
            for (String key : test_keys) {
                JsonNode one = (extraFields != null) ? extraFields.get(key) : null;
                JsonNode two = (b.extraFields != null) ? b.extraFields.get(key) : null;
                // ANY_NUMERICAL mode is passed to JsonComparator for these comparisons.
                if (!JsonComparator.areEqual(one, two, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
            }
        }
        if (version != null) {
            if (!version.equals(b.version)) return false;
        } else {
            if (b.version != null) return false;
        }
        // These are null-safe comparisons: two nulls count as equal, and null against a value
        // counts as unequal.
        if (count != null ? !count.equals(b.count) : b.count != null) return false;
        if (offset != null ? !offset.equals(b.offset) : b.offset != null) return false;
        // Identity mode ends here
        if (mode == EqualityMode.IDENTITY) return true;
        // In non-identity modes the items are compared through Equality using the same mode.
        if (!Equality.areEqual(mode, items, b.items)) return false;
        if (!JsonComparator.areEqual(this.extraFields, b.extraFields, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
        return true;
    }
    
    @Override
    public Parser getFactory() {
        return parser;
    }
    
    @Override
    public ObjectNode getNode() {
        // Only the extras are returned, and as a deep copy, so callers cannot change this
        // instance's extraFields.
        return (extraFields != null) ? extraFields.deepCopy() : null;
    }
    
    @Override
    public List<String> getUnknowns() {
        return unknownIds;
    }

    /** Returns a copy holding only the identifying fields of this model */
    public Feed copy() {
        // The copy keeps count, offset, unknownIds and only the extras those unknownIds name;
        // items are dropped.
        return new FeedCopyBuilder(this).build();
    }
    
    @Override
    public Map<String, Object> toMap() {
        final Map<String, Object> map = new HashMap<>();
        // Only the items appear in the map, under the key "feed".
        map.put("feed", items);
        return map;
    }

    @Override
    public AuthType getAuthType() {
        return AuthType.USER;
    }
    
    /**
     * A builder initialized from the identifying fields of an existing object.
     */
    public static class FeedCopyBuilder implements ModelBuilder {

        private final FeedBuilder builder = new FeedBuilder();
        
        @Override
        public Model buildModel() {
            return build();
        }
        
        public FeedCopyBuilder() { }
    
        public FeedCopyBuilder(Feed source) {
            copyFrom(source);
        }
        
        /**
         * source must not be null. The items are never copied, and extras are copied only when the
         * unknown list is non-empty.
         */
        public FeedCopyBuilder copyFrom(Feed source) {
            if (source.presence.hasCount) setCount(source.count);
            if (source.presence.hasOffset) setOffset(source.offset);
            setUnknownIds(source.unknownIds);
            if (builder.unknownIds != null && !builder.unknownIds.isEmpty() && source.extraFields != null) {
                // retain on a deep copy keeps only the keys listed in unknownIds; for example,
                // extras {"a":1,"b":2} with unknowns ["a"] become {"a":1}.
                setExtraFields(source.extraFields.deepCopy().retain(builder.unknownIds));
            }
            return this;
        }

        public FeedCopyBuilder setCount(Integer count) {
            builder.setCount(count);
            return this;
        }
        
        public FeedCopyBuilder setOffset(Integer offset) {
            builder.setOffset(offset);
            return this;
        }
        
        public FeedCopyBuilder setExtraFields(ObjectNode _extra) {
            builder.setExtraFields(_extra);
            return this;
        }
        
        public FeedCopyBuilder setUnknownIds(List<String> _unknowns) {
            builder.setUnknownIds(_unknowns);
            return this;
        }
        
        public Feed build() {
            return builder.build();
        }
    }
    
    public static class FeedBuilder implements ModelBuilder {
    
        /**
         * The presence flags only ever turn on; no setter clears them.
         */
        private PresenceBuilder presence = new PresenceBuilder();
        
        @Override
        public Model buildModel() {
            return build();
        }
        
        protected Integer count;
        protected Integer offset;

        protected List<FeedItem> items;
        
        private ObjectNode extraFields;
        private List<String> unknownIds;

        public FeedBuilder() {
        }
    
        public FeedBuilder(Feed source) {
            copyFrom(source);
        }

        /**
         * The count, offset and items are copied only when present on the source, while extras and
         * unknownIds are always overwritten, even with null. So copyFrom(remote) after
         * copyFrom(local) keeps local values that remote lacks but takes remote's extras.
         */
        public FeedBuilder copyFrom(Feed source) {
            if (source.presence.hasCount) setCount(source.count);
            if (source.presence.hasOffset) setOffset(source.offset);
            if (source.presence.hasFeed) setItems(source.items);
            setExtraFields(source.extraFields);
            setUnknownIds(source.unknownIds);
            return this;
        }

        public FeedBuilder setCount(Integer count) {
            presence.hasCount = true;
            this.count = JsonValues.copy(count);
            return this;
        }
        
        public FeedBuilder setOffset(Integer offset) {
            presence.hasOffset = true;
            this.offset = JsonValues.copy(offset);
            return this;
        }
        
        public FeedBuilder setItems(List<FeedItem> items) {
            presence.hasFeed = true;
            this.items = JsonValues.copy(items);
            return this;
        }
        
        public FeedBuilder setExtraFields(ObjectNode _extra) {
            // The node is stored as given and is only passed through JsonValues.copyNode when the
            // Feed is constructed.
            this.extraFields = _extra;
            return this;
        }
        
        public FeedBuilder setUnknownIds(List<String> _unknowns) {
            this.unknownIds = _unknowns;
            return this;
        }

        public Feed build() {
            // A FieldPresence snapshot is taken, so later setter calls on this builder do not
            // change feeds that were already built.
            return new Feed(this, new FieldPresence(presence));
        }
    }

    private static class PresenceBuilder {
        /**
         * The version is always present because the constructor always sets it.
         */
        private final boolean hasVersion = true;
        private boolean hasCount;
        private boolean hasOffset;
        private boolean hasFeed;
    }

    public static class FieldPresence {
        public final boolean hasVersion;
        public final boolean hasCount;
        public final boolean hasOffset;
        public final boolean hasFeed;

        private FieldPresence(PresenceBuilder builder) {
            this.hasVersion = builder.hasVersion;
            this.hasCount = builder.hasCount;
            this.hasOffset = builder.hasOffset;
            this.hasFeed = builder.hasFeed;
        }
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel holds the toJson text, so only fields whose presence flag is set survive the
        // round trip through createFromParcel.
        dest.writeString(toJson().toString());
    }

    @Override
    public int describeContents() {
        return 0;    
    }

    public static final Creator<Feed> CREATOR
        = new Creator<Feed>() {
        public Feed createFromParcel(Parcel in) {
            // The text is parsed back through fromJson, which sets presence flags from the keys
            // present and restores the fixed version.
            return Feed.fromJson(JsonValues.parse(in.readString()));
        }

        public Feed[] newArray(int size) {
            return new Feed[size];
        }
    };
    
    @Override
    public void collectChildren(Visitable.Visitor visitor) {
        if (items != null) visitor.visit(items, true);
    }
    
    /**
     * The method returns null when replace is not a FeedItem or is not found. contains and indexOf
     * use FeedItem's equals, and only the first matching position is replaced.
     */
    public Feed replaceItem(Model replace) {
        if (!(replace instanceof FeedItem)) return null;
        if (items != null && items.contains(replace)) {
            List<FeedItem> copy = new ArrayList<>(this.items);
            copy.set(this.items.indexOf(replace), (FeedItem) replace);
            // Rebuilding from this feed keeps the count, offset, extras and unknownIds, and only
            // the items are swapped.
            return new FeedBuilder(this).setItems(copy).build();
        }
        return null;
    }
    
    @Override
    public Model withChild(Model replace) {
        return replaceItem(replace);
    }
    
    @Override
    public boolean isIdentifiable() {
        return true;
    }
    
    
    @Override
    public Model copyAsNode() {
        return copy();
    }

    public static class FeedMapper implements ModelMapper<Feed, FieldWriter, FieldReader, Feed.FeedMapper.FeedMapperSchema> {
        
        /**
         * The order of these fields matches the order used by write and read: count, feed, offset,
         * then version.
         */
        public final Schema fields = Schema.builder("_feed")
            .field("_count")
            .field("_feed")
            .field("_offset")
            .field("_version")
            .build();
        
        public final Schema itemFields = Schema.builder("_feed__feed", false, "FeedItem", FeedItem.class)
            .build();

        public static class FeedMapperSchema extends ObjectType {
            
            public final Schema fields;
            
            public FeedMapperSchema(Schema fields) {
                super(fields);
                this.fields = fields;
            }
        }
        
        /**
         * The object type is built from itemFields, and read passes its fields to readValue when
         * decoding items.
         */
        final FeedMapperSchema schema = new FeedMapperSchema(itemFields) ;

        @Override
        public String getNodeName() {
            return "feed";
        }

        @Override
        public Schema getFields() {
            return fields;
        }

        @Override
        public Feed merge(Feed _local, Feed _remote, MergeContext ctx) {
            Feed merged = null;
            FieldPresence lp = (_local != null) ? _local.presence : null;
            // _remote is dereferenced here without a null check, so it must not be null.
            FieldPresence rp = _remote.presence;
            // Fields merge when local is absent, or when JsonValues.isUnchanged holds for the two item
            // lists. Only then is remote layered over local.
            if (lp == null || JsonValues.isUnchanged(lp.hasFeed, rp.hasFeed, _local.items, _remote.items)) {
                final Feed m = (_local != null) ?
                    new FeedBuilder(_local)
                        .copyFrom(_remote)
                        .build() :
                    _remote;
                merged = m;
                // The writer lambda captures m, so the recorded write emits the merged feed's
                // fields.
                ctx.record(m, fields, (FieldWriter field_writer) -> FeedMapper.this.write(field_writer, m));
            }
            // The item lists are merged through the context on every call, whether or not the
            // field merge above ran.
            ctx.mergeList(itemFields, _remote, null,
                (_local != null && _local.items != null) ? _local.items : null,
                (_remote != null && _remote.items != null) ? _remote.items : null);
            // A feed is returned only when the context marks the remote feed as changed; otherwise
            // the result is null. If the field merge was skipped, the local and remote feeds are
            // combined here instead.
            if (ctx.changed().contains(_remote)) {
                return (merged != null) ? merged : ((_local != null) ? new FeedBuilder(_local).copyFrom(_remote).build() : _remote);
            }
            return null;
        }

        @Override
        public ObjectType getObjectType() {
            return schema;
        }

        @Override
        public void write(FieldWriter writer, Feed obj) {
            // Each write is preceded by its presence flag, and read consumes the flags in this
            // same order. Version is written but never read back, because the constructor always
            // sets it.
            writer.write(obj.count, obj.presence.hasCount);
            writer.write(obj.items, obj.presence.hasFeed);
            writer.write(obj.offset, obj.presence.hasOffset);
            writer.write(obj.version, true);
        }

        @Override
        public FeedBuilder read(FieldReader reader, FeedMapper.FeedMapperSchema schema) {
            FeedBuilder builder = new FeedBuilder();
            if (reader.readFlag()) builder.setCount(reader.readInteger());
            // The decoded value is passed to setItems through a raw List cast, with no element
            // type check.
            if (reader.readFlag()) reader.readValue(schema.fields, null, value -> builder.setItems((List) value));
            if (reader.readFlag()) builder.setOffset(reader.readInteger());
            return builder;
        }
    }
    
    /**
     * This is a single shared mapper instance.
     */
    public static final Feed.FeedMapper mapper = new Feed.FeedMapper();

}
