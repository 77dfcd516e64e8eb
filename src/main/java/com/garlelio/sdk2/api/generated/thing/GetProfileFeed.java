/*
 * Models a request for the items of a profile feed as an immutable value with an optional count,
 * profile key, offset and feed list, plus any JSON members it did not recognise. Instances come
 * from Builder, whose PresenceBuilder records which setters ran; build() freezes that record into
 * Presence. toJson, toRequestKey, the schema writer and both builders' copyFrom read those flags,
 * so a field never set is left out rather than written as null. Parcelling goes through the JSON
 * text of toJson and fromJson. GetProfileFeedSchema maps the same fields to a positional writer
 * and reader, and merges an update into a current value, handling the feed list separately through
 * MergeContext.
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
 * Get the items of a profile feed
 */
public class GetProfileFeed implements Parcelable, NodeAction, Authenticated {
    /**
     * The maximum amount of items to return.
     */
    public final Integer count;

    /**
     * The profile key to use for the feed
     */
    public final String profileKey;

    /**
     * The offset to use.
     */
    public final Integer offset;

    /**
     * A list of items
     */
    public final List<FeedItem> feed;
    /**
     * Names of extra fields that equalsWithMode compares even in IDENTITY mode; read from and
     * written to the "_unknownIds" JSON key.
     */
    private final List<String> unknownIds;
    /**
     * JSON members that fromJson found besides the known keys, kept so toJson can write them back;
     * null when there were none.
     */
    private final ObjectNode extraFields;
    /**
     * Always "5": the constructor sets it whatever the builder holds, and fromJson discards any
     * incoming version.
     */
    public final String version;

    /**
     * Records which optional fields were explicitly set, so a field set to null can be told apart
     * from one never set.
     */
    public final Presence presence;

    /**
     * Only Builder.build() calls this; presence arrives as the frozen snapshot of which setters
     * ran on that builder.
     */
    private GetProfileFeed(Builder builder, Presence presence) {
        this.version = "5";
        this.presence = presence;
        this.count = JsonValues.copy(builder.count);
        this.profileKey = JsonValues.copy(builder.profileKey);
        this.offset = JsonValues.copy(builder.offset);
        this.feed = JsonValues.copy(builder.feed);
        this.extraFields = JsonValues.copyNode(builder.extraFields, new String[0]);
        this.unknownIds = JsonValues.copy(builder.unknownIds);
    }

    /**
     * Works on a deep copy and removes each known key as it reads it, so whatever is left becomes
     * extraFields. A key holding JSON null still counts as set, because remove returns the null
     * node rather than Java null. An absent key leaves the field unset. Example:
     * {"count":10,"x":1} gives count 10 with hasCount true, hasOffset false and extraFields
     * {"x":1}. Any input that is not an ObjectNode fails at the cast.
     */
    public static GetProfileFeed fromJson(JsonNode node) {
        if (node == null || node.isNull()) {
            return null;
        }
        ObjectNode copy = ((ObjectNode) node).deepCopy();
        Builder builder = new Builder();
        // Removing version here keeps it out of extraFields; the constructor supplies its own
        // value anyway.
        copy.remove("version");
        JsonNode removed = copy.remove("count");
        if (removed != null) {
            builder.setCount(JsonValues.asInteger(removed));
        }
        removed = copy.remove("profile_key");
        if (removed != null) {
            builder.setProfileKey(JsonValues.asString(removed));
        }
        removed = copy.remove("offset");
        if (removed != null) {
            builder.setOffset(JsonValues.asInteger(removed));
        }
        removed = copy.remove("feed");
        if (removed != null) {
            builder.setFeed(JsonValues.readList(removed, FeedItem.WITH_CHILD_READER));
        }
        // _unknownIds is always removed, so it never lands in extraFields.
        builder.setUnknownIds(JsonValues.readList(copy.remove("_unknownIds"), JsonValues.STRING_PARSER));
        // Only a non-empty leftover becomes extraFields, so an object holding only known keys
        // keeps extraFields null.
        if (copy.size() > 0) {
            builder.setExtraFields(copy);
        }
        return builder.build();
    }

    @Override
    public ObjectNode toJson() {
        // Writes only fields whose presence flag is set, in alphabetical key order; version is
        // always written. extraFields are merged in after the known keys.
        ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
        if (presence.hasCount) {
            node.put("count", JsonValues.toJsonValue(this.count));
        }
        if (presence.hasFeed) {
            node.put("feed", JsonValues.toJsonValue(this.feed));
        }
        if (presence.hasOffset) {
            node.put("offset", JsonValues.toJsonValue(this.offset));
        }
        if (presence.hasProfileKey) {
            node.put("profile_key", JsonValues.toJsonValue(this.profileKey));
        }
        if (presence.hasVersion) {
            node.put("version", JsonValues.toJsonValue(this.version));
        }
        if (this.extraFields != null) {
            node.putAll(extraFields);
        }
        // Uses the same "_unknownIds" key that fromJson reads, so a JSON round trip keeps the
        // list.
        JsonValues.put(node, "_unknownIds", JsonValues.toJsonValue(this.unknownIds));
        return node;
    }

    @Override
    public String toRequestKey() {
        // Builds a cache key from the request parameters alone; feed, extraFields and unknownIds
        // are left out. Two requests with the same count, offset and profile key therefore share a
        // key whatever feed they carry. Example: with count 20 and profile key "p" set, the key is
        // getProfileFeed{"count":20,"profile_key":"p","version":"5"}.
        ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
        if (presence.hasCount) {
            node.put("count", JsonValues.toJsonValue(this.count));
        }
        if (presence.hasOffset) {
            node.put("offset", JsonValues.toJsonValue(this.offset));
        }
        if (presence.hasProfileKey) {
            node.put("profile_key", JsonValues.toJsonValue(this.profileKey));
        }
        if (presence.hasVersion) {
            node.put("version", JsonValues.toJsonValue(this.version));
        }
        return "getProfileFeed" + node.toString();
    }

    @Override
    public String toString() {
        return getName() + toJson().toString();
    }

    @Override
    public int hashCode() {
        // hashCode and equals both use IDENTITY, so hash-based collections key instances on their
        // parameters and ignore feed.
        return hashCodeWithMode(Model.EqualityMode.IDENTITY);
    }

    /**
     * This must stay in step with equalsWithMode. IDENTITY hashes only the parameters, and other
     * modes also add feed. Extra fields and unknown ids are compared with numerical equivalence in
     * equalsWithMode, so they are left out of the hash.
     */
    @Override
    public int hashCodeWithMode(Model.EqualityMode mode) {
        // A null mode is treated as IDENTITY, as in equalsWithMode.
        if (mode == null) {
            mode = Model.EqualityMode.IDENTITY;
        }
        int result = 0;
        result = 31 * result + (version != null ? version.hashCode() : 0);
        result = 31 * result + (count != null ? count.hashCode() : 0);
        result = 31 * result + (profileKey != null ? profileKey.hashCode() : 0);
        result = 31 * result + (offset != null ? offset.hashCode() : 0);
        if (mode == Model.EqualityMode.IDENTITY) {
            return result;
        }
        result = 31 * result + (feed != null ? Equality.hash(mode, feed) : 0);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        return equalsWithMode(Model.EqualityMode.IDENTITY, obj);
    }

    @Override
    public boolean equalsWithMode(Model.EqualityMode mode, Object obj) {
        if (mode == null) {
            mode = Model.EqualityMode.IDENTITY;
        }
        if (this == obj) {
            return true;
        }
        // Uses getClass rather than instanceof, so an instance of a subclass never equals one of
        // this class.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        GetProfileFeed that = (GetProfileFeed) obj;
        // The union of both sides' ids is checked, so a key listed on only one side still has to
        // match, and a key missing from an extraFields node is compared as null.
        if (unknownIds != null || that.unknownIds != null) {
            Set<String> merge = new HashSet<String>();
            if (unknownIds != null) {
                merge.addAll(unknownIds);
            }
            if (that.unknownIds != null) {
                merge.addAll(that.unknownIds);
            }
            for (String key : merge) {
                JsonNode me = extraFields != null ? extraFields.get(key) : null;
                JsonNode them = that.extraFields != null ? that.extraFields.get(key) : null;
                if (!JsonComparator.areEqual(me, them, JsonComparator.ComparisonMode.ANY_NUMERICAL)) {
                    return false;
                }
            }
        }
        if (version != null ? !version.equals(that.version) : that.version != null) {
            return false;
        }
        if (count != null ? !count.equals(that.count) : that.count != null) {
            return false;
        }
        if (profileKey != null ? !profileKey.equals(that.profileKey) : that.profileKey != null) {
            return false;
        }
        if (offset != null ? !offset.equals(that.offset) : that.offset != null) {
            return false;
        }
        if (mode == Model.EqualityMode.IDENTITY) {
            return true;
        }
        if (!Equality.areEqual(mode, feed, that.feed)) {
            return false;
        }
        if (!JsonComparator.areEqual(extraFields, that.extraFields, JsonComparator.ComparisonMode.ANY_NUMERICAL)) {
            return false;
        }
        return true;
    }

    /**
     * A method reference to fromJson, so it returns null for a null or JSON-null node.
     */
    public static final Parser<GetProfileFeed> JSON_FACTORY = GetProfileFeed::fromJson;

    @Override
    public Parser getFactory() {
        return JSON_FACTORY;
    }

    @Override
    public ObjectNode getNode() {
        // Returns a deep copy, so callers cannot change this instance's extraFields; null when
        // there are none.
        return this.extraFields != null ? (ObjectNode) this.extraFields.deepCopy() : null;
    }

    @Override
    public List<String> getUnknowns() {
        // Returns the stored list itself.
        return this.unknownIds;
    }

    /**
     * Reads back the single string that writeToParcel writes and parses it as JSON, so a parcel
     * carries the toJson form.
     */
    public static final Parcelable.Creator<GetProfileFeed> CREATOR = new Parcelable.Creator<GetProfileFeed>() {
        @Override
        public GetProfileFeed createFromParcel(Parcel parcel) {
            return readFrom(parcel);
        }

        @Override
        public GetProfileFeed[] newArray(int size) {
            return newFeedArray(size);
        }

        public GetProfileFeed readFrom(Parcel parcel) {
            return GetProfileFeed.fromJson(JsonValues.parse(parcel.readString()));
        }

        public GetProfileFeed[] newFeedArray(int size) {
            return new GetProfileFeed[size];
        }
    };

    /**
     * Goes through CopyBuilder, which carries over count, profile key, offset, unknown ids and
     * only the extra fields named in unknownIds. Feed is not carried over, so the copy's hasFeed
     * is false.
     */
    public GetProfileFeed copy() {
        return new CopyBuilder(this).build();
    }

    /**
     * Mutable builder. Each typed setter also sets the matching presence flag, so setCount(null)
     * marks count as set with a null value.
     */
    public static class Builder implements ModelBuilder {
        protected Integer count;
        protected String profileKey;
        protected Integer offset;
        protected List<FeedItem> feed;
        private List<String> unknownIds;
        private ObjectNode extraFields;
        /**
         * Starts with versionSet true, so every built instance reports hasVersion.
         */
        private PresenceBuilder presence = new PresenceBuilder();

        public Builder() {
        }

        public Builder(GetProfileFeed existing) {
            copyFrom(existing);
        }

        /**
         * Copies only the fields flagged present in existing. Applying an update over a builder
         * that already holds current therefore keeps current's values for fields the update never
         * set. extraFields and unknownIds are replaced outright, even with null.
         */
        public Builder copyFrom(GetProfileFeed existing) {
            if (existing.presence.hasCount) {
                setCount(existing.count);
            }
            if (existing.presence.hasProfileKey) {
                setProfileKey(existing.profileKey);
            }
            if (existing.presence.hasOffset) {
                setOffset(existing.offset);
            }
            if (existing.presence.hasFeed) {
                setFeed(existing.feed);
            }
            setExtraFields(existing.extraFields);
            setUnknownIds(existing.unknownIds);
            return this;
        }

        /**
         * The maximum amount of items to return.
         */
        public Builder setCount(Integer count) {
            presence.countSet = true;
            this.count = JsonValues.copy(count);
            return this;
        }

        /**
         * The profile key to use for the feed
         */
        public Builder setProfileKey(String profileKey) {
            presence.profileKeySet = true;
            this.profileKey = JsonValues.copy(profileKey);
            return this;
        }

        /**
         * The offset to use.
         */
        public Builder setOffset(Integer offset) {
            presence.offsetSet = true;
            this.offset = JsonValues.copy(offset);
            return this;
        }

        /**
         * A list of items
         */
        public Builder setFeed(List<FeedItem> feed) {
            presence.feedSet = true;
            this.feed = JsonValues.copy(feed);
            return this;
        }

        /**
         * Sets the node without touching presence; extra fields have no flag.
         */
        public Builder setExtraFields(ObjectNode node) {
            this.extraFields = node;
            return this;
        }

        public Builder setUnknownIds(List<String> unknownIds) {
            this.unknownIds = unknownIds;
            return this;
        }

        public GetProfileFeed build() {
            // Freezes the flags into a new Presence, so later setter calls on this builder do not
            // change an instance already built.
            return new GetProfileFeed(this, new Presence(this.presence));
        }


        @Override
        public Model buildModel() {
            return build();
        }
    }

    /**
     * Mutable flags set by Builder's setters; versionSet is final and always true.
     */
    private static class PresenceBuilder {
        private final boolean versionSet;
        private boolean countSet;
        private boolean profileKeySet;
        private boolean offsetSet;
        private boolean feedSet;

        private PresenceBuilder() {
            this.versionSet = true;
        }
    }

    /**
     * Immutable snapshot of the flags; hasVersion is fixed to true rather than read from
     * versionSet.
     */
    public static class Presence {
        public final boolean hasVersion;
        public final boolean hasCount;
        public final boolean hasProfileKey;
        public final boolean hasOffset;
        public final boolean hasFeed;

        private Presence(PresenceBuilder builder) {
            this.hasVersion = true;
            this.hasCount = builder.countSet;
            this.hasProfileKey = builder.profileKeySet;
            this.hasOffset = builder.offsetSet;
            this.hasFeed = builder.feedSet;
        }
    }

    /**
     * Wraps a Builder and has no feed setter, so every instance it builds has hasFeed false.
     */
    public static class CopyBuilder implements ModelBuilder {
        private final GetProfileFeed.Builder builder;

        public CopyBuilder() {
            this.builder = new GetProfileFeed.Builder();
        }

        public CopyBuilder(GetProfileFeed existing) {
            this.builder = new GetProfileFeed.Builder();
            copyFrom(existing);
        }

        public CopyBuilder copyFrom(GetProfileFeed existing) {
            if (existing.presence.hasCount) {
                setCount(existing.count);
            }
            if (existing.presence.hasProfileKey) {
                setProfileKey(existing.profileKey);
            }
            if (existing.presence.hasOffset) {
                setOffset(existing.offset);
            }
            // This must run before the next step, which reads the ids back from the inner builder.
            setUnknownIds(existing.unknownIds);
            // Extra fields are kept only when there are unknown ids. They are then cut down to
            // just those keys with retain on a deep copy, so existing's node is left unchanged.
            // With no ids, the copy's extraFields stays null.
            if (builder.unknownIds != null && !builder.unknownIds.isEmpty() && existing.extraFields != null) {
                setExtraFields(existing.extraFields.deepCopy().retain(builder.unknownIds));
            }
            return this;
        }

        public CopyBuilder setCount(Integer count) {
            builder.setCount(count);
            return this;
        }

        public CopyBuilder setProfileKey(String profileKey) {
            builder.setProfileKey(profileKey);
            return this;
        }

        public CopyBuilder setOffset(Integer offset) {
            builder.setOffset(offset);
            return this;
        }

        public CopyBuilder setExtraFields(ObjectNode node) {
            builder.setExtraFields(node);
            return this;
        }

        public CopyBuilder setUnknownIds(List<String> unknownIds) {
            builder.setUnknownIds(unknownIds);
            return this;
        }

        public GetProfileFeed build() {
            return builder.build();
        }


        @Override
        public Model buildModel() {
            return build();
        }
    }

    /**
     * Maps GetProfileFeed to a positional field format and merges updates. Feed items get their
     * own schema, feedSchema, and a ProfileFeedCache built on it.
     */
    public static class GetProfileFeedSchema implements ModelMapper<GetProfileFeed, FieldWriter, FieldReader, GetProfileFeedSchema.ProfileFeedCache> {
        public final Schema fields;
        public final Schema feedSchema;
        final ProfileFeedCache cache;

        public GetProfileFeedSchema() {
            // The field order is positional. write() writes in this order and read() reads
            // in it, so all three must change together.
            this.fields = Schema.builder("_getProfileFeed")
                    .field("_count")
                    .field("_feed")
                    .field("_offset")
                    .field("_profile_key")
                    .field("_version")
                    .build();
            // Separate schema that names FeedItem as the element type; merge passes it to
            // mergeList, and the cache is built from it.
            this.feedSchema = Schema.builder("_getProfileFeed__feed", false, "FeedItem", FeedItem.class).build();
            this.cache = new ProfileFeedCache(feedSchema);
        }

        @Override
        public Schema getFields() {
            return fields;
        }

        @Override
        public GetProfileFeed merge(GetProfileFeed current, GetProfileFeed update, MergeContext context) {
            Presence presenceA = current != null ? current.presence : null;
            Presence presenceB = update.presence;
            GetProfileFeed merged;
            if (presenceA != null && !JsonValues.isChanged(presenceA.hasFeed, presenceB.hasFeed, current.feed, update.feed)) {
                merged = null;
            } else {
                // copyFrom(update) overlays only the fields update flags as present, so its unset
                // fields keep current's values; update's extraFields and unknownIds replace
                // current's.
                GetProfileFeed feed = current != null ? new GetProfileFeed.Builder(current).copyFrom(update).build() : update;
                merged = feed;
                // The lambda captures the merged instance, so the context writes the merged values
                // through write().
                context.record(feed, fields, writer -> write(writer, feed));
            }
            context.mergeList(feedSchema, update, null, current != null && current.feed != null ? current.feed : null, update != null && update.feed != null ? update.feed : null);
            // Inclusion depends on the context's changed set after both steps, not on whether
            // merged was built.
            boolean include = context.changed().contains(update);
            GetProfileFeed result = include ? (merged != null ? merged : (current != null ? new GetProfileFeed.Builder(current).copyFrom(update).build() : update)) : null;
            return result;
        }

        @Override
        public ObjectType getCache() {
            return cache;
        }

        @Override
        public void write(FieldWriter writer, GetProfileFeed feed) {
            writer.write(feed.count, feed.presence.hasCount);
            writer.write(feed.feed, feed.presence.hasFeed);
            writer.write(feed.offset, feed.presence.hasOffset);
            writer.write(feed.profileKey, feed.presence.hasProfileKey);
            writer.write(feed.version, feed.presence.hasVersion);
        }

        /**
         * Version is not read back because the constructor always sets it. read() stops after
         * profile_key.
         */
        @Override
        public GetProfileFeed.Builder read(FieldReader reader, ProfileFeedCache reuse) {
            GetProfileFeed.Builder builder = new GetProfileFeed.Builder();
            // Each readFlag consumes the flag that write() placed before a value, so the order
            // here must match write().
            if (reader.readFlag()) {
                builder.setCount(reader.readInteger());
            }
            if (reader.readFlag()) {
                // The setter, and with it hasFeed, runs when readValue invokes the callback with
                // the items read under the cache's schema.
                reader.readValue(reuse.fields, null, items -> builder.setFeed((List) items));
            }
            if (reader.readFlag()) {
                builder.setOffset(reader.readInteger());
            }
            if (reader.readFlag()) {
                builder.setProfileKey(reader.readString());
            }
            // Returns the builder rather than a built instance, leaving build() to the caller.
            return builder;
        }

        @Override
        public String getName() {
            return "getProfileFeed";
        }

        /**
         * ObjectType over the feed schema that also keeps the schema in a public field, which
         * read() uses as reuse.fields.
         */
        public static class ProfileFeedCache extends ObjectType {
            public final Schema fields;

            public ProfileFeedCache(Schema fields) {
                super(fields);
                this.fields = fields;
            }
        }
    }

    /**
     * One shared mapper instance, created when the class is loaded.
     */
    public static final GetProfileFeedSchema SCHEMA = new GetProfileFeedSchema();

    @Override
    public void writeToParcel(Parcel p, int i) {
        // The whole object is parcelled as one JSON string, so presence survives because unset
        // fields are absent from it.
        p.writeString(toJson().toString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void collectReferences(Visitable.Visitor visitor) {
        // Reports the feed list to the visitor when it is present; no other field holds models.
        if (feed != null) {
            visitor.visit(feed, true);
        }
    }

    @Override
    public Model replaceItem(Model original) {
        return replaceFeedItem(original);
    }

    /**
     * Finds the first feed entry equal to original and puts original in its place, returning a new
     * instance that keeps the other fields and their presence. FeedItem equality decides the
     * match. Example: with feed [a, b] and original b2 equal to b, the result is [a, b2]. Returns
     * null when original is not a FeedItem, feed is null or no entry matches.
     */
    public GetProfileFeed replaceFeedItem(Model original) {
        if (original instanceof FeedItem && feed != null && feed.contains(original)) {
            List<FeedItem> replacement = new ArrayList<>(feed);
            replacement.set(feed.indexOf(original), (FeedItem) original);
            return new Builder(this).setFeed(replacement).build();
        }
        return null;
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> props = new HashMap<>();
        // Only feed is exposed; the value is the list itself and may be null.
        props.put("feed", feed);
        return props;
    }

    @Override
    public String getName() {
        return "getProfileFeed";
    }

    @Override
    public Model copyModel() {
        return copy();
    }

    @Override
    public Authenticated.AuthType getAuthType() {
        // User authentication is required, in line with isUserRequired returning true.
        return Authenticated.AuthType.USER;
    }

    @Override
    public boolean isUserRequired() {
        return true;
    }
}
