/*
 * Holds an immutable, JSON-backed record of scalar parameters (url, item id, count, offset and
 * three force strings), a list of FeedItem children and an EoaMeta. Instances come from fromJson
 * (also used by the Parcel creator) or from the builders, which set a presence flag per field as
 * each setter runs. toJson, getKey, writeToParcel and Mapper.write emit only fields flagged
 * present, so a round trip keeps unset fields unset. JSON keys that no field maps are kept in
 * extraNode, and those named in _unknownIds take part in equality and hashing. Mapper merges an
 * old and a new instance through a MergeContext and writes fields in a fixed order that read()
 * must follow.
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

public class ItemFeed implements Parcelable, NodeAction, Authenticated {

    /**
     * Set to "3" by the constructor for every instance; a version key in parsed JSON is removed
     * and ignored.
     */
    public final String version;

    public final String url;

    public final String itemId;

    public final Integer count;

    public final Integer offset;

    public final String forceFeedTest;

    public final String forceCid;

    public final String forceCrid;

    /**
     * The only field that collectChildren visits and that replaceItem replaces entries in.
     */
    public final List<FeedItem> feed;

    public final EoaMeta meta;

    /** Which fields were set when this instance was built */
    public final FieldPresence presence;
    /**
     * Keys of extraNode that count in every equality mode, including IDENTITY; other extra keys
     * matter only in the wider modes.
     */
    private final List<String> unknownIds;
    /** JSON fields that this class does not map to a field */
    private final ObjectNode extraNode;

    /**
     * Snapshot of the builder's flags taken at build time. A flag is true once its setter has run,
     * even with a null value, which is how an explicit null is told apart from a field never set.
     */
    public static class FieldPresence {

        public final boolean versionSet;
        public final boolean hasUrl;
        public final boolean hasItemId;
        public final boolean hasCount;
        public final boolean hasOffset;
        public final boolean hasForceFeedTest;
        public final boolean hasForceCid;
        public final boolean hasForceCrid;
        public final boolean hasFeed;
        public final boolean hasMeta;

        private FieldPresence(PresenceBuilder b) {
            versionSet = b.versionSet;
            hasUrl = b.hasUrl;
            hasItemId = b.hasItemId;
            hasCount = b.hasCount;
            hasOffset = b.hasOffset;
            hasForceFeedTest = b.hasForceFeedTest;
            hasForceCid = b.hasForceCid;
            hasForceCrid = b.hasForceCrid;
            hasFeed = b.hasFeed;
            hasMeta = b.hasMeta;
        }
    };

    /**
     * Mutable flags that the ItemFeedBuilder setters write. versionSet is a final true, so every
     * built instance reports version as present.
     */
    private static class PresenceBuilder {

        private final boolean versionSet = true;
        private boolean hasUrl;
        private boolean hasItemId;
        private boolean hasCount;
        private boolean hasOffset;
        private boolean hasForceFeedTest;
        private boolean hasForceCid;
        private boolean hasForceCrid;
        private boolean hasFeed;
        private boolean hasMeta;
        
    }

    /**
     * Each setter marks its field present and stores the value; build() freezes the flags into a
     * FieldPresence and passes both to the private constructor.
     */
    public static class ItemFeedBuilder implements ModelBuilder {

        private PresenceBuilder presence = new PresenceBuilder();
        private ObjectNode extraNode;
        private List<String> unknownIds;
        protected String url;

        protected String itemId;

        protected Integer count;

        protected Integer offset;

        protected String forceFeedTest;

        protected String forceCid;

        protected String forceCrid;

        protected List<FeedItem> feed;

        protected EoaMeta meta;

        public ItemFeedBuilder() {
        }

        public ItemFeedBuilder(ItemFeed v) {
            copyFrom(v);
        }

        /**
         * Overlays v onto this builder: only fields flagged present in v are set, so fields absent
         * in v keep any value already here. extraNode and unknownIds are always replaced, even
         * with null. merge relies on this overlay to combine an old and a new model.
         */
        public ItemFeedBuilder copyFrom(ItemFeed v) {
            if (v.presence.hasUrl) setUrl(v.url);
            if (v.presence.hasItemId) setItemId(v.itemId);
            if (v.presence.hasCount) setCount(v.count);
            if (v.presence.hasOffset) setOffset(v.offset);
            if (v.presence.hasForceFeedTest) setForceFeedTest(v.forceFeedTest);
            if (v.presence.hasForceCid) setForceCid(v.forceCid);
            if (v.presence.hasForceCrid) setForceCrid(v.forceCrid);
            if (v.presence.hasFeed) setFeed(v.feed);
            if (v.presence.hasMeta) setMeta(v.meta);
            setExtraNode(v.extraNode);
            setUnknownIds(v.unknownIds);
            return this;
        }

        public ItemFeedBuilder setUrl(String v) {
            presence.hasUrl = true;
            this.url = JsonValues.copy(v);
            return this;
        }

        public ItemFeedBuilder setItemId(String v) {
            presence.hasItemId = true;
            this.itemId = JsonValues.copy(v);
            return this;
        }

        public ItemFeedBuilder setCount(Integer v) {
            presence.hasCount = true;
            this.count = JsonValues.copy(v);
            return this;
        }

        public ItemFeedBuilder setOffset(Integer v) {
            presence.hasOffset = true;
            this.offset = JsonValues.copy(v);
            return this;
        }

        public ItemFeedBuilder setForceFeedTest(String v) {
            presence.hasForceFeedTest = true;
            this.forceFeedTest = JsonValues.copy(v);
            return this;
        }

        public ItemFeedBuilder setForceCid(String v) {
            presence.hasForceCid = true;
            this.forceCid = JsonValues.copy(v);
            return this;
        }

        public ItemFeedBuilder setForceCrid(String v) {
            presence.hasForceCrid = true;
            this.forceCrid = JsonValues.copy(v);
            return this;
        }

        public ItemFeedBuilder setFeed(List<FeedItem> v) {
            presence.hasFeed = true;
            this.feed = JsonValues.copy(v);
            return this;
        }

        public ItemFeedBuilder setMeta(EoaMeta v) {
            presence.hasMeta = true;
            this.meta = JsonValues.copy(v);
            return this;
        }

        /**
         * Unlike the field setters, this and setUnknownIds set no presence flag and store the
         * reference as given.
         */
        public ItemFeedBuilder setExtraNode(ObjectNode v) {
            this.extraNode = v;
            return this;
        }

        public ItemFeedBuilder setUnknownIds(List<String> v) {
            this.unknownIds = v;
            return this;
        }

        /**
         * A new FieldPresence is made on each call, so later setter calls on this builder do not
         * alter instances already built.
         */
        public ItemFeed build() {
            return new ItemFeed(this, new FieldPresence(presence));
        }

        @Override
        public Model buildModel() {
            return build();
        }

    }

    /**
     * Wraps an ItemFeedBuilder to build a copy that carries the scalar fields but not feed or
     * meta, which copyFrom never sets. copy() and copyAsNode() go through this builder.
     */
    public static class ItemFeedCopyBuilder implements ModelBuilder {

        private final ItemFeedBuilder b = new ItemFeedBuilder();

        public ItemFeedCopyBuilder() {

        }

        public ItemFeedCopyBuilder(ItemFeed base) {
            copyFrom(base);
        }

        public ItemFeedCopyBuilder copyFrom(ItemFeed base) {
            if (base.presence.hasUrl) b.setUrl(base.url);
            if (base.presence.hasItemId) b.setItemId(base.itemId);
            if (base.presence.hasCount) b.setCount(base.count);
            if (base.presence.hasOffset) b.setOffset(base.offset);
            if (base.presence.hasForceFeedTest) b.setForceFeedTest(base.forceFeedTest);
            if (base.presence.hasForceCid) b.setForceCid(base.forceCid);
            if (base.presence.hasForceCrid) b.setForceCrid(base.forceCrid);
            // unknownIds must be set before the check below, because the check reads them back
            // from the builder.
            b.setUnknownIds(base.unknownIds);
            // keep only the extra fields listed as unknown ids
            if (b.unknownIds != null && !b.unknownIds.isEmpty() && base.extraNode != null) {
                // retain() removes fields from the node it is called on, so the deep copy keeps
                // base's extraNode intact. Example: extras {a, b} with unknownIds [a] give a copy
                // whose extras hold only a.
                b.setExtraNode(base.extraNode.deepCopy().retain(b.unknownIds));
            }
            return this;
        }

        public ItemFeedCopyBuilder setUrl(String v) {
            b.setUrl(v);
            return this;
        }

        public ItemFeedCopyBuilder setItemId(String v) {
            b.setItemId(v);
            return this;
        }

        public ItemFeedCopyBuilder setCount(Integer v) {
            b.setCount(v);
            return this;
        }

        public ItemFeedCopyBuilder setOffset(Integer v) {
            b.setOffset(v);
            return this;
        }

        public ItemFeedCopyBuilder setForceFeedTest(String v) {
            b.setForceFeedTest(v);
            return this;
        }

        public ItemFeedCopyBuilder setForceCid(String v) {
            b.setForceCid(v);
            return this;
        }

        public ItemFeedCopyBuilder setForceCrid(String v) {
            b.setForceCrid(v);
            return this;
        }

        public ItemFeedCopyBuilder setExtraNode(ObjectNode v) {
            b.setExtraNode(v);
            return this;
        }

        public ItemFeedCopyBuilder setUnknownIds(List<String> v) {
            b.setUnknownIds(v);
            return this;
        }

        public ItemFeed build() {
            return b.build();
        }

        @Override
        public Model buildModel() {
            return build();
        }

    }

    /**
     * Every field is taken from the builder, except version, which is fixed. The empty array
     * passed to copyNode names no keys to drop.
     */
    private ItemFeed(ItemFeedBuilder b, FieldPresence presence) {
        this.version = "3";
        this.presence = presence;
        this.url = JsonValues.copy(b.url);
        this.itemId = JsonValues.copy(b.itemId);
        this.count = JsonValues.copy(b.count);
        this.offset = JsonValues.copy(b.offset);
        this.forceFeedTest = JsonValues.copy(b.forceFeedTest);
        this.forceCid = JsonValues.copy(b.forceCid);
        this.forceCrid = JsonValues.copy(b.forceCrid);
        this.feed = JsonValues.copy(b.feed);
        this.meta = JsonValues.copy(b.meta);
        this.extraNode = JsonValues.copyNode(b.extraNode, new String[0]);
        this.unknownIds = JsonValues.copy(b.unknownIds);
    }

    /**
     * Exposed through getFactory so generic code can rebuild an ItemFeed from JSON.
     */
    public static final Parser<ItemFeed> parser = ItemFeed::fromJson;

    @Override
    public Parser getFactory() {
        return parser;
    }

    /**
     * Returns null for a missing or JSON null source. A non-object node fails the ObjectNode cast
     * with a ClassCastException.
     */
    public static ItemFeed fromJson(com.fasterxml.jackson.databind.JsonNode src) {
        if (src == null || src.isNull()) return null;

        // Works on a deep copy because each known key is removed below; whatever is left becomes
        // extraNode, and the caller's node is left as it was.
        ObjectNode node = ((ObjectNode) src).deepCopy();
        ItemFeedBuilder builder = new ItemFeedBuilder();

        node.remove("version");
        // remove() returns a NullNode for a key present with a JSON null, so such a key still
        // marks the field present.
        JsonNode url = node.remove("url");
        if (url != null) {
            builder.setUrl(JsonValues.asString(url));
        }

        JsonNode itemId = node.remove("item_id");
        if (itemId != null) {
            builder.setItemId(JsonValues.asString(itemId));
        }

        JsonNode count = node.remove("count");
        if (count != null) {
            builder.setCount(JsonValues.asInteger(count));
        }

        JsonNode offset = node.remove("offset");
        if (offset != null) {
            builder.setOffset(JsonValues.asInteger(offset));
        }

        JsonNode forceFeedTest = node.remove("force_feed_test");
        if (forceFeedTest != null) {
            builder.setForceFeedTest(JsonValues.asString(forceFeedTest));
        }

        JsonNode forceCid = node.remove("forceCid");
        if (forceCid != null) {
            builder.setForceCid(JsonValues.asString(forceCid));
        }

        JsonNode forceCrid = node.remove("forceCrid");
        if (forceCrid != null) {
            builder.setForceCrid(JsonValues.asString(forceCrid));
        }

        JsonNode feed = node.remove("feed");
        if (feed != null) {
            builder.setFeed(JsonValues.readList(feed, FeedItem.WITH_CHILD_READER));
        }

        JsonNode meta = node.remove("meta");
        if (meta != null) {
            builder.setMeta(EoaMeta.fromJson(meta));
        }

        // Removed here so the _unknownIds list itself never ends up among the extra fields.
        builder.setUnknownIds(JsonValues.readList(node.remove("_unknownIds"), JsonValues.STRING_PARSER));

        // Only non-empty leftovers are stored, so extraNode stays null when every key was mapped.
        if (node.size() > 0) {
            builder.setExtraNode(node);
        }

        return builder.build();
    }

    /**
     * Known keys are written in alphabetical order. Extras are added after them, so an extra with
     * the same name as a mapped key would replace that entry. version is always written because
     * versionSet is always true.
     */
    @Override
    public ObjectNode toJson() {
        ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
        if (presence.hasCount) node.put("count", JsonValues.toJsonValue(count));
        if (presence.hasFeed) node.put("feed", JsonValues.toJsonValue(feed));
        if (presence.hasForceCid) node.put("forceCid", JsonValues.toJsonValue(forceCid));
        if (presence.hasForceCrid) node.put("forceCrid", JsonValues.toJsonValue(forceCrid));
        if (presence.hasForceFeedTest) node.put("force_feed_test", JsonValues.toJsonValue(forceFeedTest));
        if (presence.hasItemId) node.put("item_id", JsonValues.toJsonValue(itemId));
        if (presence.hasMeta) node.put("meta", JsonValues.toJsonValue(meta));
        if (presence.hasOffset) node.put("offset", JsonValues.toJsonValue(offset));
        if (presence.hasUrl) node.put("url", JsonValues.toJsonValue(url));
        if (presence.versionSet) node.put("version", JsonValues.toJsonValue(version));
        if (extraNode != null) node.putAll(extraNode);
        JsonValues.put(node, "_unknownIds", JsonValues.toJsonValue(unknownIds));
        return node;
    }

    @Override
    public ObjectNode getNode() {
        // Returns a deep copy so callers cannot change this instance's extras; getUnknowns, by
        // contrast, hands back the stored list itself.
        return extraNode != null ? extraNode.deepCopy() : null;
    }

    @Override
    public List<String> getUnknowns() {
        return unknownIds;
    }

    /**
     * Builds a key from the scalar fields only, leaving out feed, meta and extras. Example:
     * item_id "42" and count 10 give itemFeed{"count":10,"item_id":"42","version":"3"}, since
     * Jackson object nodes keep insertion order.
     */
    @Override
    public String getKey() {
        ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
        if (presence.hasCount) node.put("count", JsonValues.toJsonValue(count));
        if (presence.hasForceCid) node.put("forceCid", JsonValues.toJsonValue(forceCid));
        if (presence.hasForceCrid) node.put("forceCrid", JsonValues.toJsonValue(forceCrid));
        if (presence.hasForceFeedTest) node.put("force_feed_test", JsonValues.toJsonValue(forceFeedTest));
        if (presence.hasItemId) node.put("item_id", JsonValues.toJsonValue(itemId));
        if (presence.hasOffset) node.put("offset", JsonValues.toJsonValue(offset));
        if (presence.hasUrl) node.put("url", JsonValues.toJsonValue(url));
        if (presence.versionSet) node.put("version", JsonValues.toJsonValue(version));
        return String.format("itemFeed%s", node.toString());
    }

    public ItemFeed copy() {
        return new ItemFeedCopyBuilder(this).build();
    }

    @Override
    public Map<String, Object> toMap() {
        // Lists only the two child-bearing fields. A null feed or meta still appears as an entry,
        // which HashMap allows.
        Map<String, Object> m = new HashMap<>();
        m.put("feed", feed);
        m.put("meta", meta);
        return m;
    }

    @Override
    public String toString() {
        return String.format("%s%s", getTypeName(), toJson());
    }

    @Override
    public int hashCode() {
        return computeHash(Model.EqualityMode.IDENTITY);
    }

    /**
     * Hashes the scalar fields, then the extras named by unknownIds, and stops there for IDENTITY.
     * Other modes go on to add feed, meta and the whole extraNode. Example: with only version set,
     * the first step gives 0*31 + "3".hashCode() = 51, and a null url then gives 51*31 = 1581.
     */
    @Override
    public int computeHash(Model.EqualityMode mode) {
        if (mode == null) mode = Model.EqualityMode.IDENTITY;
        int hash = 0;

        hash = hash * 31 + (version != null ? version.hashCode() : 0);
        hash = hash * 31 + (url != null ? url.hashCode() : 0);
        hash = hash * 31 + (itemId != null ? itemId.hashCode() : 0);
        hash = hash * 31 + (count != null ? count.hashCode() : 0);
        hash = hash * 31 + (offset != null ? offset.hashCode() : 0);
        hash = hash * 31 + (forceFeedTest != null ? forceFeedTest.hashCode() : 0);
        hash = hash * 31 + (forceCid != null ? forceCid.hashCode() : 0);
        hash = hash * 31 + (forceCrid != null ? forceCrid.hashCode() : 0);
        if (unknownIds != null && extraNode != null) {
            for(String key : unknownIds) {
                JsonNode unknown = extraNode.get(key);
                hash = hash * 31 + (unknown != null ?  unknown.hashCode() : 0);
            }
        }

        if (mode == Model.EqualityMode.IDENTITY) {
            return hash;
        }

        hash = hash * 31 + (feed != null ? Equality.hash(mode, feed) : 0);
        hash = hash * 31 + Equality.hash(mode, meta);
        hash = hash * 31 + (extraNode != null ? extraNode.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object o) {
        return isEqualTo(Model.EqualityMode.IDENTITY, o);
    }

    @Override
    public boolean isEqualTo(Model.EqualityMode mode, Object o) {
        if (mode == null) mode = Model.EqualityMode.IDENTITY;
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ItemFeed t = (ItemFeed) o;
        // compare unknown fields
        if (unknownIds != null || t.unknownIds != null) {
            Set<String> combinedUnknowns = new HashSet<>();
            if (unknownIds != null) combinedUnknowns.addAll(unknownIds);
            if (t.unknownIds != null) combinedUnknowns.addAll(t.unknownIds);

            for(String key : combinedUnknowns) {
                JsonNode unknown1 = this.extraNode != null ? this.extraNode.get(key) : null;
                JsonNode unknown2 = t.extraNode != null ? t.extraNode.get(key) : null;
                if (!JsonComparator.areEqual(unknown1, unknown2, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
            }
        }

        // The checks run in the same field order as computeHash; IDENTITY mode stops after the
        // scalar fields.
        if (version != null ? !version.equals(t.version) : t.version != null) return false;
        if (url != null ? !url.equals(t.url) : t.url != null) return false;
        if (itemId != null ? !itemId.equals(t.itemId) : t.itemId != null) return false;
        if (count != null ? !count.equals(t.count) : t.count != null) return false;
        if (offset != null ? !offset.equals(t.offset) : t.offset != null) return false;
        if (forceFeedTest != null ? !forceFeedTest.equals(t.forceFeedTest) : t.forceFeedTest != null) return false;
        if (forceCid != null ? !forceCid.equals(t.forceCid) : t.forceCid != null) return false;
        if (forceCrid != null ? !forceCrid.equals(t.forceCrid) : t.forceCrid != null) return false;

        if (mode == Model.EqualityMode.IDENTITY) {
            return true;
        }

        if (!Equality.areEqual(mode, this.feed, t.feed)) return false;
        if (!Equality.modelEquals(mode, this.meta, t.meta)) return false;
        // In the wider modes all extras are compared, not just the unknown ids, with numbers of
        // any numeric type treated as equal.
        if (!JsonComparator.areEqual(this.extraNode, t.extraNode, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
        return true;
    }

    /**
     * Rebuilds through fromJson from the JSON string that writeToParcel wrote, so presence flags
     * and extras come back as they were written.
     */
    public static final Parcelable.Creator<ItemFeed> CREATOR =
            new Parcelable.Creator<ItemFeed>() {
                @Override
                public ItemFeed createFromParcel(Parcel source) {
                    return ItemFeed.fromJson(JsonValues.parse(source.readString()));
                }

                @Override
                public ItemFeed[] newArray(int size) {
                    return new ItemFeed[size];
                }
            };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toJson().toString());
    }

    @Override
    public void collectChildren(Visitable.Visitor v) {
        // Only the feed list is visited; meta is not passed to the visitor.
        if (feed != null) v.visit(feed, true);
    }

    @Override
    public Model withChild(Model child) {
        return replaceItem(child);
    }

    /**
     * Finds the first feed entry equal to child via contains and indexOf and builds a new ItemFeed
     * with that slot replaced, leaving this instance unchanged. Returns null when child is not a
     * FeedItem, feed is null, or no entry matches.
     */
    public ItemFeed replaceItem(Model child) {
        if (child instanceof FeedItem && feed != null && feed.contains(child)) {
            // The local list shadows the field; indexOf below reads this.feed, the original list.
            List<FeedItem> feed = new ArrayList<>(this.feed);
            feed.set(this.feed.indexOf(child), (FeedItem) child);
            return new ItemFeedBuilder(this).setFeed(feed).build();
        }
        return null;
    }

    @Override
    public String getTypeName() {
        return "itemFeed";
    }

    @Override
    public Model copyAsNode() {
        return copy();
    }

    public static final ItemFeed.Mapper MAPPER = new ItemFeed.Mapper();


    @Override
    public boolean isRoot() {
        return true;
    }

    @Override
    public Authenticated.AuthType getAuthType() {
        return Authenticated.AuthType.USER_OPTIONAL;
    }

    /**
     * Ties ItemFeed to the field schema and merge machinery. write() and read() share a positional
     * field order.
     */
    public static class Mapper implements ModelMapper<ItemFeed, FieldWriter, FieldReader, Mapper.FeedMapperBase> {

        final FeedMapperBase mapperBase;
        /**
         * Field names appear in the same alphabetical order that write() emits values, with the
         * four _meta__ entries following _meta.
         */
        public final Schema fieldSpec = Schema.builder("_itemFeed")

        .field("_count")
	    .field("_feed")
	    .field("_forceCid")
	    .field("_forceCrid")
	    .field("_force_feed_test")
	    .field("_item_id")
	    .field("_meta")
	    .field("_meta__cta_text")
	    .field("_meta__cta_url")
	    .field("_meta__header_text")
	    .field("_meta__show_save")
	    .field("_offset")
	    .field("_url")
	    .field("_version")
	    .build();

        /**
         * Separate schema for the feed list. FeedMapperBase wraps it, and merge and read use it
         * for the child list.
         */
        public final Schema feedFieldSpec = Schema.builder("_itemFeed__feed", false, "FeedItem", FeedItem.class)
	    .build();

        public Mapper() {
            this.mapperBase = new FeedMapperBase(feedFieldSpec);
        }

        @Override
        public String getTypeName() {
            return "itemFeed";
        }

        @Override
        public Schema getSpec() {
            return fieldSpec;
        }

        /**
         * Builds a merged model and records it in the context only when there is no old model or
         * feed or meta changed in presence or value; scalar-only changes do not record here. The
         * feed list is then always passed to mergeList. The result is returned only if the context
         * marks newModel as changed, and null otherwise.
         */
        @Override
        public ItemFeed merge(ItemFeed oldModel, final ItemFeed newModel, final MergeContext b) {
            FieldPresence oldPresence = oldModel != null ? oldModel.presence : null;
            FieldPresence newPresence = newModel.presence;
            final ItemFeed merged;
            if (oldPresence == null || JsonValues.isChanged(oldPresence.hasFeed, newPresence.hasFeed, oldModel.feed, newModel.feed)
                    || JsonValues.isChanged(oldPresence.hasMeta, newPresence.hasMeta, oldModel.meta, newModel.meta)) {
                // Overlays the new model onto the old one, so fields absent in newModel keep their
                // old values.
                merged = oldModel != null ? new ItemFeedBuilder(oldModel).copyFrom(newModel).build() : newModel;

                b.record(merged, fieldSpec, (writer) -> write(writer, merged));
            } else {
                merged = null;
            }

            // Runs whether or not the model itself was recorded, so changes inside feed items are
            // still found.
            b.mergeList(feedFieldSpec, newModel, null, oldModel != null && oldModel.feed != null ? oldModel.feed : null, newModel != null && newModel.feed != null ? newModel.feed : null);

            if (b.changed().contains(newModel)) {
                // If mergeList alone marked newModel as changed, merged is still null, so the
                // overlay is built here instead.
                return merged != null ? merged : oldModel != null ? new ItemFeedBuilder(oldModel).copyFrom(newModel).build() : newModel;
            } else {
                return null;
            }
        }

        @Override
        public ObjectType getObjectType() {
            return this.mapperBase;
        }

        /**
         * Writes each value with its presence flag in a fixed order that read() must match step
         * for step. Meta goes through EoaMeta.serializer instead of the writer directly.
         */
        @Override
        public void write(FieldWriter writer, ItemFeed instance) {
            writer.write(instance.count, instance.presence.hasCount);
            writer.write(instance.feed, instance.presence.hasFeed);
            writer.write(instance.forceCid, instance.presence.hasForceCid);
            writer.write(instance.forceCrid, instance.presence.hasForceCrid);
            writer.write(instance.forceFeedTest, instance.presence.hasForceFeedTest);
            writer.write(instance.itemId, instance.presence.hasItemId);
            EoaMeta.serializer.write(writer, instance.meta, instance.presence.hasMeta);
            writer.write(instance.offset, instance.presence.hasOffset);
            writer.write(instance.url, instance.presence.hasUrl);
            writer.write(instance.version, instance.presence.versionSet);
        }

        // reads the fields in the order write() wrote them
        @Override
        public ItemFeedBuilder read(FieldReader reader, FeedMapperBase mapperBase) {
            // Each setter call marks its field present, so only flagged fields come back as
            // present. read() has no step for version; built instances get it from the
            // constructor.
            ItemFeedBuilder builder = new ItemFeedBuilder();
            if (reader.readFlag()) builder.setCount(reader.readInteger());
            // The list arrives through a callback typed by the feed schema, hence the raw cast to
            // List.
            if (reader.readFlag()) reader.readValue(mapperBase.spec, null, list -> builder.setFeed((List) list));
            if (reader.readFlag()) builder.setForceCid(reader.readString());
            if (reader.readFlag()) builder.setForceCrid(reader.readString());
            if (reader.readFlag()) builder.setForceFeedTest(reader.readString());
            if (reader.readFlag()) builder.setItemId(reader.readString());
            // One readFlag(4) call guards meta. The four bits presumably line up with the four
            // _meta__ fields in fieldSpec, written by EoaMeta.serializer; keep them in step with
            // that serializer.
            if (reader.readFlag(4)) reader.readValue(EoaMeta.serializer, null, builder::setMeta);
            if (reader.readFlag()) builder.setOffset(reader.readInteger());
            if (reader.readFlag()) builder.setUrl(reader.readString());
            return builder;
        }


        /**
         * Keeps the schema it wraps in a public field so read() can pass it to readValue for the
         * feed list.
         */
        public static class FeedMapperBase extends ObjectType {
            public final Schema spec;

            public FeedMapperBase(Schema spec) {
                super(spec);
                this.spec = spec;
            }

        }

    }

}
