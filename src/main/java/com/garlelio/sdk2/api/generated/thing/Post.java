/*
 * Models a post as an immutable value that moves between JSON, Android parcels and a positional
 * field codec, and it keeps any JSON keys it does not recognise. parse removes each known key from
 * a copied JSON object and passes its value to a PostBuilder, whose setters also mark that field
 * present. build freezes those marks into PostFlags, and toJson, copyFrom and PostMapper.write
 * emit only the fields whose flag is set. Equality and hashing have an identity mode, which
 * compares post_id and the unknown fields named in _unknownIds, and other modes that add every
 * remaining field. PostMapper writes and reads fields in the schema's alphabetical slot order and
 * merges a remote post over a local one, recording changes in a MergeContext.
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
 * Instances come only from PostBuilder, since the constructor is private. flags records which
 * fields were set, which tells an absent field apart from one set to null.
 */
public class Post implements Parcelable, NodeAction, Authenticated {
    /**
     * Method reference to parse, returned by getParser so callers can rebuild a Post from a
     * JsonNode without naming this class.
     */
    public static final Parser<Post> jsonParser = Post::parse;

    /**
     * A parcel carries the post as one JSON string, so createFromParcel reuses parse. Presence
     * flags come back from the keys the string holds, and unknown fields survive the round trip
     * through writeToParcel.
     */
    public static final Parcelable.Creator<Post> CREATOR = new Parcelable.Creator() {
        @Override
        public Post createFromParcel(Parcel in) {
            return Post.parse(JsonValues.parse(in.readString()));
        }

        @Override
        public Post[] newArray(int size) {
            return new Post[size];
        }
    };

    /**
     * The id of the post
     */
    public final String postId;

    /**
     * The comment on the post
     */
    public final String comment;

    /**
     * The id of the feed item this post attached to
     */
    public final String feedItemId;

    /**
     * The format of the post, with display information
     */
    public final PostFormat format;

    /**
     * The id of the item being posted
     */
    public final String itemId;

    /**
     * Like stats for the post
     */
    public final PostCount likeCount;

    /**
     * Whether the user has liked the post
     */
    public final Boolean likeStatus;

    /**
     * Publisher info for this post
     */
    public final Profile profile;

    /**
     * The quote content
     */
    public final String quote;

    /**
     * Repost stats for the post
     */
    public final PostCount repostCount;

    /**
     * Whether the user has reposted the item
     */
    public final Boolean repostStatus;

    /**
     * When the post was shared by its publisher
     */
    public final Timestamp timeShared;

    /**
     * When the post was last updated
     */
    public final String updatedAt;

    /**
     * The original post
     */
    public final Post originalPost;

    /**
     * Whether the post was deleted
     */
    public final Boolean deleted;

    /**
     * JSON members left over after parse removed every known key; null when nothing was left.
     */
    private final ObjectNode unknownFields;

    /**
     * Keys of unknownFields that count toward identity. Hashing and equality in every mode read
     * the unknown fields under these keys, and toIdentity keeps only these fields.
     */
    private final List<String> unknownIds;

    /**
     * Presence marks fixed at build time. A field whose flag is false is left out of toJson,
     * toKey, the codec write and builder copies, even when its value is null.
     */
    public final PostFlags flags;

    /**
     * Each value passes through JsonValues.copy, and unknownFields through copyNode, on its way in
     * from the builder. The flags come from the builder's presence record.
     */
    private Post(PostBuilder builder, PostFlags flags) {
        this.flags = flags;
        this.postId = JsonValues.copy(builder.postId);
        this.comment = JsonValues.copy(builder.comment);
        this.feedItemId = JsonValues.copy(builder.feedItemId);
        this.format = JsonValues.copy(builder.format);
        this.itemId = JsonValues.copy(builder.itemId);
        this.likeCount = JsonValues.copy(builder.likeCount);
        this.likeStatus = JsonValues.copy(builder.likeStatus);
        this.profile = JsonValues.copy(builder.profile);
        this.quote = JsonValues.copy(builder.quote);
        this.repostCount = JsonValues.copy(builder.repostCount);
        this.repostStatus = JsonValues.copy(builder.repostStatus);
        this.timeShared = JsonValues.copy(builder.timeShared);
        this.updatedAt = JsonValues.copy(builder.updatedAt);
        this.originalPost = JsonValues.copy(builder.originalPost);
        this.deleted = JsonValues.copy(builder.deleted);
        this.unknownFields = JsonValues.copyNode(builder.unknownFields, new String[0]);
        this.unknownIds = JsonValues.copy(builder.unknownIds);
    }

    public static Post parse(JsonNode node) {
        // A missing or JSON null node gives a null Post rather than an empty one, and a null
        // original_post is parsed the same way.
        if (node == null || node.isNull()) return null;
        // The cast throws ClassCastException for a non-null node that is not a JSON object.
        // Working on a deep copy keeps the removals below from touching the caller's node.
        ObjectNode n = ((ObjectNode) node).deepCopy();
        PostBuilder builder = new PostBuilder();
        // Each known key is removed as it is read, so whatever stays in n afterwards is unknown. A
        // key that is present, even holding JSON null, still reaches its setter and is marked
        // present, while a missing key leaves its flag false.
        JsonNode postId = n.remove("post_id");
        if (postId != null) {
            builder.setPostId(JsonValues.asString(postId));
        }
        JsonNode comment = n.remove("comment");
        if (comment != null) {
            builder.setComment(JsonValues.asString(comment));
        }
        JsonNode feedItemId = n.remove("feed_item_id");
        if (feedItemId != null) {
            builder.setFeedItemId(JsonValues.asString(feedItemId));
        }
        JsonNode format = n.remove("format");
        if (format != null) {
            // Nested objects use their own fromJson parsers, and scalar keys go through
            // JsonValues.asString or asBoolean.
            builder.setFormat(PostFormat.fromJson(format));
        }
        JsonNode itemId = n.remove("item_id");
        if (itemId != null) {
            builder.setItemId(JsonValues.asString(itemId));
        }
        JsonNode likeCount = n.remove("like_count");
        if (likeCount != null) {
            builder.setLikeCount(PostCount.fromJson(likeCount));
        }
        JsonNode likeStatus = n.remove("like_status");
        if (likeStatus != null) {
            builder.setLikeStatus(JsonValues.asBoolean(likeStatus));
        }
        JsonNode profile = n.remove("profile");
        if (profile != null) {
            builder.setProfile(Profile.fromJson(profile));
        }
        JsonNode quote = n.remove("quote");
        if (quote != null) {
            builder.setQuote(JsonValues.asString(quote));
        }
        JsonNode repostCount = n.remove("repost_count");
        if (repostCount != null) {
            builder.setRepostCount(PostCount.fromJson(repostCount));
        }
        JsonNode repostStatus = n.remove("repost_status");
        if (repostStatus != null) {
            builder.setRepostStatus(JsonValues.asBoolean(repostStatus));
        }
        JsonNode timeShared = n.remove("time_shared");
        if (timeShared != null) {
            // time_shared is converted to a Timestamp, while updated_at below is kept as a plain
            // string.
            builder.setTimeShared(JsonValues.toTimestamp(timeShared));
        }
        JsonNode updatedAt = n.remove("updated_at");
        if (updatedAt != null) {
            builder.setUpdatedAt(JsonValues.asString(updatedAt));
        }
        JsonNode originalPost = n.remove("original_post");
        if (originalPost != null) {
            // Nested posts are parsed by this same method, so an original_post chain of any depth
            // is rebuilt.
            builder.setOriginalPost(Post.parse(originalPost));
        }
        JsonNode deleted = n.remove("deleted");
        if (deleted != null) {
            builder.setDeleted(JsonValues.asBoolean(deleted));
        }
        // _unknownIds is taken out before the size check, so it is never itself kept as an unknown
        // field.
        builder.setUnknownIds(JsonValues.readList(n.remove("_unknownIds"), JsonValues.STRING_PARSER));
        // For example, {"post_id":"p1","extra":1} leaves {"extra":1} here, and that becomes
        // unknownFields. An object holding only known keys leaves unknownFields null.
        if (n.size() > 0) builder.setUnknownFields(n);
        return builder.build();
    }

    @Override
    public Model replaceChildren(Model mapChild) {
        // Delegates to replaceChild, so the result is null when mapChild matches neither profile
        // nor originalPost.
        return this.replaceChild(mapChild);
    }

    @Override
    public Model rebuild() {
        // Rebuilding yields the identity-only copy from toIdentity, not a full copy.
        return toIdentity();
    }

    @Override
    public ObjectNode toJson() {
        // Keys are added in alphabetical order and only when their presence flag is set. A field
        // set to null therefore appears as JSON null, while an unset field is absent.
        ObjectNode n = JsonValues.OBJECT_MAPPER.createObjectNode();
        if (flags.hasComment) {
            n.put("comment", JsonValues.toJsonValue(comment));
        }
        if (flags.hasDeleted) {
            n.put("deleted", JsonValues.toJsonValue(deleted));
        }
        if (flags.hasFeedItemId) {
            n.put("feed_item_id", JsonValues.toJsonValue(feedItemId));
        }
        if (flags.hasFormat) {
            n.put("format", JsonValues.toJsonValue(format));
        }
        if (flags.hasItemId) {
            n.put("item_id", JsonValues.toJsonValue(itemId));
        }
        if (flags.hasLikeCount) {
            n.put("like_count", JsonValues.toJsonValue(likeCount));
        }
        if (flags.hasLikeStatus) {
            n.put("like_status", JsonValues.toJsonValue(likeStatus));
        }
        if (flags.hasOriginalPost) {
            n.put("original_post", JsonValues.toJsonValue(originalPost));
        }
        if (flags.hasPostId) {
            n.put("post_id", JsonValues.toJsonValue(postId));
        }
        if (flags.hasProfile) {
            n.put("profile", JsonValues.toJsonValue(profile));
        }
        if (flags.hasQuote) {
            n.put("quote", JsonValues.toJsonValue(quote));
        }
        if (flags.hasRepostCount) {
            n.put("repost_count", JsonValues.toJsonValue(repostCount));
        }
        if (flags.hasRepostStatus) {
            n.put("repost_status", JsonValues.toJsonValue(repostStatus));
        }
        if (flags.hasTimeShared) {
            n.put("time_shared", JsonValues.toJsonValue(timeShared));
        }
        if (flags.hasUpdatedAt) {
            n.put("updated_at", JsonValues.toJsonValue(updatedAt));
        }
        if (unknownFields != null) {
            // Unknown members go in after the known ones, so a key of the same name in
            // unknownFields replaces the value written above.
            n.putAll(unknownFields);
        }
        // _unknownIds is written back so that parse can recover which unknown keys are identity
        // keys after a JSON or parcel round trip.
        JsonValues.put(n, "_unknownIds", JsonValues.toJsonValue(unknownIds));
        return n;
    }

    @Override
    public String toKey() {
        // The key depends only on post_id. A post with id p1 gives Post{"post_id":"p1"}, and every
        // post without a post_id flag gives Post{}.
        ObjectNode n = JsonValues.OBJECT_MAPPER.createObjectNode();
        if (flags.hasPostId) {
            n.put("post_id", JsonValues.toJsonValue(postId));
        }
        return "Post"+n.toString();
    }

    @Override
    public String toString() {
        // Built from toJson, so it shows the present fields and the unknown members after the type
        // name.
        return typeName()+toJson().toString();
    }

    @Override
    public int hashCode() {
        // Hashing uses identity mode, matching equals, so posts with the same post_id and the same
        // identity unknown fields hash alike.
        return hashCodeFor(Model.EqualityMode.IDENTITY);
    }

    @Override
    public int hashCodeFor(Model.EqualityMode mode) {
        // A null mode is treated as identity.
        if (mode == null) mode = Model.EqualityMode.IDENTITY;
        // The identity part starts from postId's hash and folds in each listed unknown value with
        // factor 31. For postId "a" (hash 97) and unknownIds ["x"], with x holding node v, r
        // becomes 97*31 + v.hashCode(). A listed key missing from unknownFields still multiplies r
        // by 31 but adds 0.
        int r = 0;
        r += postId != null ? postId.hashCode() : 0;
        if (unknownIds != null && unknownFields != null) {
            for (String key : unknownIds) {
                JsonNode value = unknownFields.get(key);
                r = r*31 + (value != null ? value.hashCode() : 0);
            }
        }
        // In other modes every remaining field is folded in, nested models through Equality.hash
        // so they follow the same mode, with the whole unknownFields node last.
        if (mode == Model.EqualityMode.IDENTITY) return r;
        r = r*31 + (comment != null ? comment.hashCode() : 0);
        r = r*31 + (feedItemId != null ? feedItemId.hashCode() : 0);
        r = r*31 + Equality.hash(mode, format);
        r = r*31 + (itemId != null ? itemId.hashCode() : 0);
        r = r*31 + Equality.hash(mode, likeCount);
        r = r*31 + (likeStatus != null ? likeStatus.hashCode() : 0);
        r = r*31 + Equality.hash(mode, profile);
        r = r*31 + (quote != null ? quote.hashCode() : 0);
        r = r*31 + Equality.hash(mode, repostCount);
        r = r*31 + (repostStatus != null ? repostStatus.hashCode() : 0);
        r = r*31 + (timeShared != null ? timeShared.hashCode() : 0);
        r = r*31 + (updatedAt != null ? updatedAt.hashCode() : 0);
        r = r*31 + Equality.hash(mode, originalPost);
        r = r*31 + (deleted != null ? deleted.hashCode() : 0);
        r = r*31 + (unknownFields != null ? unknownFields.hashCode() : 0);
        return r;
    }

    @Override
    public boolean equals(Object object) {
        // Uses identity mode, so two posts with the same post_id but different comments are equal.
        return equalsFor(Model.EqualityMode.IDENTITY, object);
    }

    @Override
    public boolean equalsFor(Model.EqualityMode mode, Object object) {
        if (mode == null) mode = Model.EqualityMode.IDENTITY;
        if (this == object) return true;
        // The exact class must match, so an instance of a subclass never equals a Post.
        if (object == null || getClass() != object.getClass()) return false;
        Post typedInstance = (Post)object;
        // The keys from both posts' unknownIds are combined, so a key listed by only one post is
        // still compared against the other post's value for it, which may be null.
        if (unknownIds != null || typedInstance.unknownIds != null) {
            Set<String> keys = new HashSet<>();
            if (unknownIds != null) {
                keys.addAll(unknownIds);
            }
            if (typedInstance.unknownIds != null) {
                keys.addAll(typedInstance.unknownIds);
            }
            for (String key : keys) {
                JsonNode d1 = unknownFields != null ? unknownFields.get(key) : null;
                JsonNode d2 = typedInstance.unknownFields != null ? typedInstance.unknownFields.get(key) : null;
                if(!JsonComparator.areEqual(d1, d2, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
            }
        }
        // post_id is compared in every mode. Identity mode stops after it and the identity unknown
        // fields.
        if (postId != null ? !postId.equals(typedInstance.postId) : typedInstance.postId != null) return false;
        if (mode == Model.EqualityMode.IDENTITY) return true;
        // The full comparison checks plain fields with equals and nested models through
        // Equality.areEqual in the same mode. It compares the whole unknownFields nodes last, in
        // the same ANY_NUMERICAL comparison mode used above.
        if (comment != null ? !comment.equals(typedInstance.comment) : typedInstance.comment != null) return false;
        if (feedItemId != null ? !feedItemId.equals(typedInstance.feedItemId) : typedInstance.feedItemId != null) return false;
        if (!Equality.areEqual(mode, format, typedInstance.format)) return false;
        if (itemId != null ? !itemId.equals(typedInstance.itemId) : typedInstance.itemId != null) return false;
        if (!Equality.areEqual(mode, likeCount, typedInstance.likeCount)) return false;
        if (likeStatus != null ? !likeStatus.equals(typedInstance.likeStatus) : typedInstance.likeStatus != null) return false;
        if (!Equality.areEqual(mode, profile, typedInstance.profile)) return false;
        if (quote != null ? !quote.equals(typedInstance.quote) : typedInstance.quote != null) return false;
        if (!Equality.areEqual(mode, repostCount, typedInstance.repostCount)) return false;
        if (repostStatus != null ? !repostStatus.equals(typedInstance.repostStatus) : typedInstance.repostStatus != null) return false;
        if (timeShared != null ? !timeShared.equals(typedInstance.timeShared) : typedInstance.timeShared != null) return false;
        if (updatedAt != null ? !updatedAt.equals(typedInstance.updatedAt) : typedInstance.updatedAt != null) return false;
        if (!Equality.areEqual(mode, originalPost, typedInstance.originalPost)) return false;
        if (deleted != null ? !deleted.equals(typedInstance.deleted) : typedInstance.deleted != null) return false;
        if(!JsonComparator.areEqual(unknownFields, typedInstance.unknownFields, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
        return true;
    }

    @Override
    public Parser getParser() {
        return jsonParser;
    }

    @Override
    public ObjectNode getNode() {
        // Returns a deep copy, so callers can edit it without changing this post; null when there
        // were no unknown fields.
        return unknownFields == null ? null : unknownFields.deepCopy();
    }

    @Override
    public List<String> getUnknowns() {
        // Returns the stored list itself rather than a copy made here.
        return unknownIds;
    }

    /**
     * A copy holding only the identifying fields.
     */
    public Post toIdentity() {
        // PostCopyBuilder keeps post_id (when its flag is set), unknownIds and the unknown fields
        // under those ids. Every other field and flag is left unset.
        return new PostCopyBuilder(this).build();
    }

    @Override
    public Map<String, Object> toMap() {
        // Only the five fields that hold nested objects are mapped, keyed by their JSON names.
        // Scalar fields are not included.
        HashMap<String, Object> r = new HashMap<String, Object>();
        r.put("format", this.format);
        r.put("like_count", this.likeCount);
        r.put("profile", this.profile);
        r.put("repost_count", this.repostCount);
        r.put("original_post", this.originalPost);
        return r;
    }

    @Override
    public Authenticated.AuthType getAuthType() {
        // Posts need no authentication.
        return Authenticated.AuthType.NONE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the full JSON form as one string, which CREATOR parses back.
        dest.writeString(toJson().toString());
    }

    @Override
    public void visitChildren(Visitable.Visitor visitor) {
        // Only the two fields that are themselves Post or Profile models are visited, profile with
        // false and originalPost with true as the second argument. Null children are skipped.
        if (profile != null) {
            visitor.visit(profile, false);
        }
        if (originalPost != null) {
            visitor.visit(originalPost, true);
        }
    }

    public Post replaceChild(Model mapChild) {
        // profile is tried first, so a mapChild equal to both children replaces only profile. The
        // new post keeps every other field and flag of this one.
        if (profile != null && mapChild.equals(profile)) {
            return new PostBuilder(this).setProfile((Profile) mapChild).build();
        }
        if (originalPost != null && mapChild.equals(originalPost)) {
            return new PostBuilder(this).setOriginalPost((Post) mapChild).build();
        }
        // Null means that neither child matched.
        return null;
    }

    @Override
    public String typeName() {
        return "Post";
    }

    @Override
    public boolean isIdentifiable() {
        // Always identifiable through post_id, which toKey and identity equality use.
        return true;
    }

    /**
     * Builds identity-only posts by wrapping a PostBuilder and exposing only the setters for
     * post_id and the unknown fields.
     */
    public static class PostCopyBuilder implements ModelBuilder {

        private final PostBuilder builder = new PostBuilder();

        /**
         * An empty copy builder yields a post with no fields present.
         */
        public PostCopyBuilder() {}

        public PostCopyBuilder(Post instance) {
            copyFrom(instance);
        }

        public PostCopyBuilder copyFrom(Post copy) {
            // Only post_id is carried across, and only when it is flagged present, so the result's
            // other flags stay false.
            if (copy.flags.hasPostId) {
                withPostId(copy.postId);
            }
            withUnknownIds(copy.unknownIds);
            // The unknown fields are cut down to the identity keys on a deep copy. With unknownIds
            // ["x"] and unknownFields {"x":1,"y":2}, the copy gets {"x":1}. An empty or null id
            // list leaves the unknown fields unset.
            if (builder.unknownIds != null && !builder.unknownIds.isEmpty() && copy.unknownFields != null) {
                withUnknownFields(copy.unknownFields.deepCopy().retain(builder.unknownIds));
            }
            return this;
        }

        public PostCopyBuilder withPostId(String postId) {
            builder.setPostId(postId);
            return this;
        }

        public PostCopyBuilder withUnknownFields(ObjectNode unknownFields) {
            // Passed straight to PostBuilder.setUnknownFields, so no presence flag is involved.
            builder.setUnknownFields(unknownFields);
            return this;
        }

        public PostCopyBuilder withUnknownIds(List<String> unknownIds) {
            builder.setUnknownIds(unknownIds);
            return this;
        }

        public Post build() {
            return builder.build();
        }

        @Override
        public Model buildNode() {
            return build();
        }
    }

    /**
     * Mutable collector for Post fields. Every setter also marks its field present, so calling
     * setComment(null) yields a post that emits "comment": null.
     */
    public static class PostBuilder implements ModelBuilder {

        protected String postId;

        protected String comment;

        protected String feedItemId;

        protected PostFormat format;

        protected String itemId;

        protected PostCount likeCount;

        protected Boolean likeStatus;

        protected Profile profile;

        protected String quote;

        protected PostCount repostCount;

        protected Boolean repostStatus;

        protected Timestamp timeShared;

        protected String updatedAt;

        protected Post originalPost;

        protected Boolean deleted;

        private ObjectNode unknownFields;

        private List<String> unknownIds;

        /**
         * Presence record for this builder. build copies it into a new PostFlags, so setters
         * called after build do not change posts already built.
         */
        private PostFlagsBuilder presence = new PostBuilder.PostFlagsBuilder();

        public PostBuilder() {}

        public PostBuilder(Post copy) {
            copyFrom(copy);
        }

        public PostBuilder copyFrom(Post copy) {
            // Only fields flagged present in copy are set, so values already in this builder
            // survive for fields that copy never had. merge relies on this: new
            // PostBuilder(local).copyFrom(remote) keeps local's comment when remote has no comment
            // flag, but takes remote's comment when it has one.
            if (copy.flags.hasPostId) {
                setPostId(copy.postId);
            }
            if (copy.flags.hasComment) {
                setComment(copy.comment);
            }
            if (copy.flags.hasFeedItemId) {
                setFeedItemId(copy.feedItemId);
            }
            if (copy.flags.hasFormat) {
                setFormat(copy.format);
            }
            if (copy.flags.hasItemId) {
                setItemId(copy.itemId);
            }
            if (copy.flags.hasLikeCount) {
                setLikeCount(copy.likeCount);
            }
            if (copy.flags.hasLikeStatus) {
                setLikeStatus(copy.likeStatus);
            }
            if (copy.flags.hasProfile) {
                setProfile(copy.profile);
            }
            if (copy.flags.hasQuote) {
                setQuote(copy.quote);
            }
            if (copy.flags.hasRepostCount) {
                setRepostCount(copy.repostCount);
            }
            if (copy.flags.hasRepostStatus) {
                setRepostStatus(copy.repostStatus);
            }
            if (copy.flags.hasTimeShared) {
                setTimeShared(copy.timeShared);
            }
            if (copy.flags.hasUpdatedAt) {
                setUpdatedAt(copy.updatedAt);
            }
            if (copy.flags.hasOriginalPost) {
                setOriginalPost(copy.originalPost);
            }
            if (copy.flags.hasDeleted) {
                setDeleted(copy.deleted);
            }
            // Unlike the flagged fields, unknownFields and unknownIds are always overwritten, even
            // with null, so after copyFrom(remote) they hold remote's values.
            setUnknownFields(copy.unknownFields);
            setUnknownIds(copy.unknownIds);
            return this;
        }

        public PostBuilder setPostId(String postId) {
            this.presence.hasPostId = true;
            // Each setter stores the value after JsonValues.copy, and the constructor copies it
            // again on build.
            this.postId = JsonValues.copy(postId);
            return this;
        }

        public PostBuilder setComment(String comment) {
            this.presence.hasComment = true;
            this.comment = JsonValues.copy(comment);
            return this;
        }

        public PostBuilder setFeedItemId(String feedItemId) {
            this.presence.hasFeedItemId = true;
            this.feedItemId = JsonValues.copy(feedItemId);
            return this;
        }

        public PostBuilder setFormat(PostFormat format) {
            this.presence.hasFormat = true;
            this.format = JsonValues.copy(format);
            return this;
        }

        public PostBuilder setItemId(String itemId) {
            this.presence.hasItemId = true;
            this.itemId = JsonValues.copy(itemId);
            return this;
        }

        public PostBuilder setLikeCount(PostCount likeCount) {
            this.presence.hasLikeCount = true;
            this.likeCount = JsonValues.copy(likeCount);
            return this;
        }

        public PostBuilder setLikeStatus(Boolean likeStatus) {
            this.presence.hasLikeStatus = true;
            this.likeStatus = JsonValues.copy(likeStatus);
            return this;
        }

        public PostBuilder setProfile(Profile profile) {
            this.presence.hasProfile = true;
            this.profile = JsonValues.copy(profile);
            return this;
        }

        public PostBuilder setQuote(String quote) {
            this.presence.hasQuote = true;
            this.quote = JsonValues.copy(quote);
            return this;
        }

        public PostBuilder setRepostCount(PostCount repostCount) {
            this.presence.hasRepostCount = true;
            this.repostCount = JsonValues.copy(repostCount);
            return this;
        }

        public PostBuilder setRepostStatus(Boolean repostStatus) {
            this.presence.hasRepostStatus = true;
            this.repostStatus = JsonValues.copy(repostStatus);
            return this;
        }

        public PostBuilder setTimeShared(Timestamp timeShared) {
            this.presence.hasTimeShared = true;
            this.timeShared = JsonValues.copy(timeShared);
            return this;
        }

        public PostBuilder setUpdatedAt(String updatedAt) {
            this.presence.hasUpdatedAt = true;
            this.updatedAt = JsonValues.copy(updatedAt);
            return this;
        }

        public PostBuilder setOriginalPost(Post originalPost) {
            this.presence.hasOriginalPost = true;
            this.originalPost = JsonValues.copy(originalPost);
            return this;
        }

        public PostBuilder setDeleted(Boolean deleted) {
            this.presence.hasDeleted = true;
            this.deleted = JsonValues.copy(deleted);
            return this;
        }

        public PostBuilder setUnknownFields(ObjectNode unknownFields) {
            // Stored as given, with no copy here and no presence flag. parse passes its working
            // node here, and the Post constructor then copies it with copyNode.
            this.unknownFields = unknownFields;
            return this;
        }

        public PostBuilder setUnknownIds(List<String> unknownIds) {
            this.unknownIds = unknownIds;
            return this;
        }

        public Post build() {
            // Each build makes a new PostFlags, so one builder can build several posts, each with
            // the flags set by the setters called before that build.
            return new Post(this, new PostFlags(this.presence));
        }

        @Override
        public Model buildNode() {
            return build();
        }

        /**
         * Mutable counterpart of PostFlags, written by the setters and read only when build
         * creates a PostFlags.
         */
        private static class PostFlagsBuilder {
            private boolean hasPostId;
            private boolean hasComment;
            private boolean hasFeedItemId;
            private boolean hasFormat;
            private boolean hasItemId;
            private boolean hasLikeCount;
            private boolean hasLikeStatus;
            private boolean hasProfile;
            private boolean hasQuote;
            private boolean hasRepostCount;
            private boolean hasRepostStatus;
            private boolean hasTimeShared;
            private boolean hasUpdatedAt;
            private boolean hasOriginalPost;
            private boolean hasDeleted;
        }
    }

    /**
     * Immutable presence record read by toJson, toKey, copyFrom, the codec write and merge.
     */
    public static class PostFlags {

        public final boolean hasPostId;

        public final boolean hasComment;

        public final boolean hasFeedItemId;

        public final boolean hasFormat;

        public final boolean hasItemId;

        public final boolean hasLikeCount;

        public final boolean hasLikeStatus;

        public final boolean hasProfile;

        public final boolean hasQuote;

        public final boolean hasRepostCount;

        public final boolean hasRepostStatus;

        public final boolean hasTimeShared;

        public final boolean hasUpdatedAt;

        public final boolean hasOriginalPost;

        public final boolean hasDeleted;

        /**
         * The constructor is private, so flags come only from a builder's presence record.
         */
        private PostFlags(PostBuilder.PostFlagsBuilder f) {
            this.hasPostId = f.hasPostId;
            this.hasComment = f.hasComment;
            this.hasFeedItemId = f.hasFeedItemId;
            this.hasFormat = f.hasFormat;
            this.hasItemId = f.hasItemId;
            this.hasLikeCount = f.hasLikeCount;
            this.hasLikeStatus = f.hasLikeStatus;
            this.hasProfile = f.hasProfile;
            this.hasQuote = f.hasQuote;
            this.hasRepostCount = f.hasRepostCount;
            this.hasRepostStatus = f.hasRepostStatus;
            this.hasTimeShared = f.hasTimeShared;
            this.hasUpdatedAt = f.hasUpdatedAt;
            this.hasOriginalPost = f.hasOriginalPost;
            this.hasDeleted = f.hasDeleted;
        }
    }

    /**
     * Positional codec and merger for Post. schema, write and read must list the fields in the
     * same order.
     */
    public static class PostMapper implements ModelMapper<Post, FieldWriter, FieldReader, Post.PostMapper.PostSelection> {

        /**
         * The field order here is alphabetical and has to match the order used in write() and
         * read(). The codec matches fields by position, not by name.
         */
        public final Schema schema = Schema.builder("_Post")
                .field("_comment")
                .field("_deleted")
                .field("_feed_item_id")
                .field("_format")
                .field("_format__post_header")
                .field("_format__post_header__icon")
                .field("_format__post_header__icon__1_33x")
                .field("_format__post_header__icon__1_5x")
                .field("_format__post_header__icon__1x")
                .field("_format__post_header__icon__2x")
                .field("_format__post_header__icon__3x")
                .field("_format__post_header__icon__4x")
                .field("_format__post_header__icon__pdf")
                .field("_format__post_header__text")
                .field("_format__post_header__text_urls")
                .field("_item_id")
                .field("_like_count")
                .field("_like_count__count")
                .field("_like_count__destination_url")
                .field("_like_status")
                .field("_original_post", "Post")
                .field("_post_id")
                .field("_profile", "Profile")
                .field("_quote")
                .field("_repost_count")
                .field("_repost_count__count")
                .field("_repost_count__destination_url")
                .field("_repost_status")
                .field("_time_shared")
                .field("_updated_at")
                .build();

        /**
         * Schema for the list of LinkedTextLink entries under the format header's text_urls, which
         * merge merges element by element.
         */
        public final Schema urlsSchema = Schema.builder("_Post__format__post_header__text_urls", false, LinkedTextLink.serializer)
                .field("_indices")
                .field("_url")
                .build();

        /**
         * Schema for the integer indices list of each link, merged inside the callback of the urls
         * merge.
         */
        public final Schema indicesSchema = Schema.builder("_Post__format__post_header__text_urls__indices", true, JsonValues.INTEGER_PARSER)
                .build();

        /**
         * Selection built from the two list schemas. read passes its formatSelection to
         * PostFormat.MAPPER when decoding format.
         */
        final PostMapper.PostSelection selection = new PostMapper.PostSelection(urlsSchema, indicesSchema);

        @Override
        public Schema getSchema() {
            return schema;
        }

        @Override
        public ObjectType getSelection() {
            return selection;
        }

        @Override
        public void write(FieldWriter c, Post instance) {
            // Fields are written in the schema's alphabetical order, each with its presence flag,
            // so unset fields still take a slot. format and the two counts are written by their
            // own mappers rather than by c.write.
            c.write(instance.comment, instance.flags.hasComment);
            c.write(instance.deleted, instance.flags.hasDeleted);
            c.write(instance.feedItemId, instance.flags.hasFeedItemId);
            PostFormat.MAPPER.write(c, instance.format, instance.flags.hasFormat);
            c.write(instance.itemId, instance.flags.hasItemId);
            PostCount.SERIALIZER.write(c, instance.likeCount, instance.flags.hasLikeCount);
            c.write(instance.likeStatus, instance.flags.hasLikeStatus);
            c.write(instance.originalPost, instance.flags.hasOriginalPost);
            c.write(instance.postId, instance.flags.hasPostId);
            c.write(instance.profile, instance.flags.hasProfile);
            c.write(instance.quote, instance.flags.hasQuote);
            PostCount.SERIALIZER.write(c, instance.repostCount, instance.flags.hasRepostCount);
            c.write(instance.repostStatus, instance.flags.hasRepostStatus);
            c.write(instance.timeShared, instance.flags.hasTimeShared);
            c.write(instance.updatedAt, instance.flags.hasUpdatedAt);
        }

        /**
         * Reads must follow exactly the same order as write(), because each readFlag
         * call takes the next slot.
         */
        @Override
        public PostBuilder read(FieldReader c, Post.PostMapper.PostSelection s) {
            // Each slot read as present calls a setter and so marks the field present. A slot read
            // as absent leaves both the value and the flag unset, mirroring the flags that write
            // used.
            PostBuilder b = new PostBuilder();
            if(c.readFlag()) {
                b.setComment(c.readString());
            }
            if(c.readFlag()) {
                b.setDeleted(c.readBoolean());
            }
            if(c.readFlag()) {
                b.setFeedItemId(c.readString());
            }
            // format is decoded by PostFormat.MAPPER with the selection's formatSelection and
            // handed to setFormat through a callback.
            if(c.readFlag(11)) {
                c.readValue(PostFormat.MAPPER, s.formatSelection, b::setFormat);
            }
            if(c.readFlag()) {
                b.setItemId(c.readString());
            }
            // like_count and repost_count pass no selection to PostCount.SERIALIZER.
            if(c.readFlag(2)) {
                c.readValue(PostCount.SERIALIZER, null, b::setLikeCount);
            }
            if(c.readFlag()) {
                b.setLikeStatus(c.readBoolean());
            }
            if(c.readFlag()) {
                // References are resolved through a callback, so the setter may run after
                // read() has returned the builder.
                c.readValue(o -> b.setOriginalPost((Post) o));
            }
            if(c.readFlag()) {
                b.setPostId(c.readString());
            }
            if(c.readFlag()) {
                // Like original_post, profile arrives through a callback and is cast to Profile.
                c.readValue(o -> b.setProfile((Profile) o));
            }
            if(c.readFlag()) {
                b.setQuote(c.readString());
            }
            if(c.readFlag(2)) {
                c.readValue(PostCount.SERIALIZER, null, b::setRepostCount);
            }
            if(c.readFlag()) {
                b.setRepostStatus(c.readBoolean());
            }
            if(c.readFlag()) {
                b.setTimeShared(c.readTimestamp());
            }
            if(c.readFlag()) {
                b.setUpdatedAt(c.readString());
            }
            return b;
        }

        @Override
        public String getTypeName() {
            // Matches typeName() and the "Post" type name that the schema gives the _original_post
            // reference field.
            return "Post";
        }

        @Override
        public Post merge(Post local, Post remote, MergeContext mc) {
            // local may be null, meaning nothing is stored yet. remote must be non-null, because
            // its flags are read here without a check.
            PostFlags localFlags = local != null ? local.flags : null;
            PostFlags remoteFlags = remote.flags;

            Post resolvedPost = null;
            // With no local post, the remote post always counts as changed. Otherwise each field
            // except post_id is checked with its flags through JsonValues.isChanged, and the first
            // difference ends the scan.
            if (localFlags == null || (
                    JsonValues.isChanged(localFlags.hasComment, remoteFlags.hasComment, local.comment, remote.comment) ||
                    JsonValues.isChanged(localFlags.hasFeedItemId, remoteFlags.hasFeedItemId, local.feedItemId, remote.feedItemId) ||
                    JsonValues.isChanged(localFlags.hasFormat, remoteFlags.hasFormat, local.format, remote.format) ||
                    JsonValues.isChanged(localFlags.hasItemId, remoteFlags.hasItemId, local.itemId, remote.itemId) ||
                    JsonValues.isChanged(localFlags.hasLikeCount, remoteFlags.hasLikeCount, local.likeCount, remote.likeCount) ||
                    JsonValues.isChanged(localFlags.hasLikeStatus, remoteFlags.hasLikeStatus, local.likeStatus, remote.likeStatus) ||
                    JsonValues.isChanged(localFlags.hasProfile, remoteFlags.hasProfile, local.profile, remote.profile) ||
                    JsonValues.isChanged(localFlags.hasQuote, remoteFlags.hasQuote, local.quote, remote.quote) ||
                    JsonValues.isChanged(localFlags.hasRepostCount, remoteFlags.hasRepostCount, local.repostCount, remote.repostCount) ||
                    JsonValues.isChanged(localFlags.hasRepostStatus, remoteFlags.hasRepostStatus, local.repostStatus, remote.repostStatus) ||
                    JsonValues.isChanged(localFlags.hasTimeShared, remoteFlags.hasTimeShared, local.timeShared, remote.timeShared) ||
                    JsonValues.isChanged(localFlags.hasUpdatedAt, remoteFlags.hasUpdatedAt, local.updatedAt, remote.updatedAt) ||
                    JsonValues.isChanged(localFlags.hasOriginalPost, remoteFlags.hasOriginalPost, local.originalPost, remote.originalPost) ||
                    JsonValues.isChanged(localFlags.hasDeleted, remoteFlags.hasDeleted, local.deleted, remote.deleted))) {
                // The resolved post starts from local and overlays remote's present fields, so
                // fields that remote lacks keep local's values. The unknown fields and ids come
                // from remote.
                resolvedPost = local != null ? new PostBuilder(local).copyFrom(remote).build() : remote;
                // resolvedPost is assigned more than once, so the lambda needs this effectively
                // final copy.
                final Post changedPost = resolvedPost;
                // The change is recorded with a writer that replays write for the resolved post in
                // schema order.
                mc.record(changedPost, schema, (FieldWriter c) -> write(c, changedPost));
            }

            Schema mainSchemaUrls = urlsSchema;
            // Link lists are taken from format.header.textUrls on each side, or null when any step
            // on that path is missing.
            List<LinkedTextLink> urlValues = local != null && local.format != null && local.format.header != null && local.format.header.textUrls != null ? local.format.header.textUrls : null;
            List<LinkedTextLink> urlValuesRemote = remote != null && remote.format != null && remote.format.header != null && remote.format.header.textUrls != null ? remote.format.header.textUrls : null;
            // The urls list is merged under remote with no parent key. For each pair of links, the
            // callback merges their indices lists under the key that the context passes in.
            mc.mergeList(mainSchemaUrls, remote, null, urlValues, urlValuesRemote, LinkedTextLink.serializer, (String key, LinkedTextLink urlValue, LinkedTextLink urlValueRemote) -> {
                mc.mergeList(indicesSchema, remote, key, urlValue != null && urlValue.indices != null ? urlValue.indices : null, urlValueRemote != null && urlValueRemote.indices != null ? urlValueRemote.indices : null, JsonValues.INTEGER_PARSER);
            });
            // If the context's changed set holds remote, the resolved post is returned, built here
            // when the field scan left resolvedPost null. Otherwise the result is null.
            if (mc.changed().contains(remote)) {
                return resolvedPost == null ? (local != null ? new PostBuilder(local).copyFrom(remote).build() : remote) : resolvedPost;
            }
            return null;
        }

        /**
         * Selection for reading a Post. It holds the urls and indices schemas and a PostFormat
         * selection built from the same two schemas.
         */
        public static class PostSelection extends ObjectType {
            public final PostFormat.Codec.PostFormatType formatSelection;

            public PostSelection(Schema mainSchemaUrls, Schema mainSchemaUrlsIndices) {
                // super receives both schemas, and formatSelection is built from the same pair, so
                // reads of format see the same list schemas.
                super(mainSchemaUrls, mainSchemaUrlsIndices);
                formatSelection = new PostFormat.Codec.PostFormatType(mainSchemaUrls, mainSchemaUrlsIndices);
            }
        }
    }

    /**
     * Shared mapper instance; its schemas and selection are created together with it.
     */
    public static final Post.PostMapper mapper = new Post.PostMapper();
}
