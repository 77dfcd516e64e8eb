/*
 * Models the getPost node action. It is an immutable value holding an optional post id, profile
 * key and Post child, plus unrecognised JSON keys kept in extra with the subset named by
 * "_unknownIds". PostBuilder is the only way to create instances, and its presence flags record
 * which of the three fields were set; fromJson, the parcel CREATOR and PostMapper.read all end in
 * that builder. The post id and profile key alone form the cache key and, with the unknown extras,
 * decide IDENTITY equality and hashing, while the Post child is compared only in other modes.
 * PostMapper records the value into a MergeContext, and replacePost swaps in an updated Post.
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

public class GetPost implements Parcelable, NodeAction, Authenticated {
    /**
     * Per-field flags that tell a field set to null apart from a field never set; toJson, cacheKey
     * and the mapper's write test them.
     */
    public final PostPresence presence;

    public final String postId;

    public final String profileKey;

    public final Post post;

    /**
     * Keys of the source JSON that fromJson did not consume, or null when there were none.
     */
    private final ObjectNode extra;

    /**
     * Names of the extra keys compared in IDENTITY mode; may be null.
     */
    private final List<String> unknownIds;

    public static final PostMapper mapper = new PostMapper();

    @Override
    public Model copyModel() {
        return copy();
    }

    /**
     * Private so that instances come only from PostBuilder.build; every field passes through a
     * JsonValues copy helper.
     */
    private GetPost(PostBuilder builder, PostPresence presence) {
        this.presence = presence;
        this.postId = JsonValues.copy(builder.postId);
        this.profileKey = JsonValues.copy(builder.profileKey);
        this.post = JsonValues.copy(builder.post);
        this.extra = JsonValues.copyNode(builder.extra, new String[0]);
        this.unknownIds = JsonValues.copy(builder.unknownIds);
    }
    public static GetPost fromJson(JsonNode node) {
        // A missing node or JSON null yields null; a non-object node fails the cast below.
        if (node == null || node.isNull()) return null;
        ObjectNode obj = (ObjectNode) node;
        // Removing keys as they are read needs a private copy, so the caller's node is left as it
        // was.
        obj = obj.deepCopy();
        PostBuilder builder = new PostBuilder();

        JsonNode postId = obj.remove("post_id");
        // The JSON key is "post_id" while the field is postId; only a present key calls the setter
        // and marks hasPostId.
        if (postId != null) builder.setPostId(JsonValues.asString(postId));

        JsonNode profileKey = obj.remove("profile_key");
        if (profileKey != null) builder.setProfileKey(JsonValues.asString(profileKey));

        JsonNode post = obj.remove("post");
        // Post.parse turns the nested object into the Post child.
        if (post != null) builder.setPost(Post.parse(post));

        builder.setUnknownIds((JsonValues.readList(obj.remove("_unknownIds"), JsonValues.STRING_PARSER)));
        // Remaining keys become extra: {"post_id":"p","x":true} gives postId "p" and extra
        // {"x":true}.
        if (obj.size() > 0) builder.setExtra(obj);

        return builder.build();
    }

    @Override
    public ObjectNode toJson() {
        ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();

        // Fields whose presence flag is false are left out of the output.
        if (presence.hasPost) node.put("post", JsonValues.toJsonValue(post));
        if (presence.hasPostId) node.put("post_id", JsonValues.toJsonValue(postId));
        if (presence.hasProfileKey) node.put("profile_key", JsonValues.toJsonValue(profileKey));
        // Extra keys go in after the known ones and replace any known key with the same name.
        if (extra != null) node.putAll(extra);

        JsonValues.put(node, "_unknownIds", JsonValues.toJsonValue(unknownIds));
        return node;
    }

    /**
     * Only the two ids form the key, so requests with the same post id and profile key share a
     * cache entry whatever Post they carry; an unset id is left out of the key.
     */
    @Override
    public String cacheKey() {
        ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
        if (presence.hasPostId) node.put("post_id", JsonValues.toJsonValue(postId));
        if (presence.hasProfileKey) node.put("profile_key", JsonValues.toJsonValue(profileKey));
        return "getPost" + node.toString();
    }

    @Override
    public String toString() {
        return typeName() + toJson().toString();
    }

    @Override
    public int hashCode() {
        return hash(EqualityMode.IDENTITY);
    }

    /**
     * IDENTITY hashes the two ids and the extra values named by unknownIds; any other mode also
     * adds the Post through Equality.modelHash and the whole extra node. A null mode is treated as
     * IDENTITY.
     */
    @Override
    public int hash(EqualityMode equalityMode) {
        if (equalityMode == null) equalityMode = EqualityMode.IDENTITY;
        int result = 0;
        result = 31 * result + (this.postId != null ? this.postId.hashCode() : 0);
        result = 31 * result + (this.profileKey != null ? this.profileKey.hashCode() : 0);
        // A listed name missing from extra contributes 0; nothing is added when either the id list
        // or extra is null.
        if (unknownIds != null && extra != null) {
            for (String field : unknownIds) {
                JsonNode n = extra.get(field);
                result = 31 * result + (n != null ? n.hashCode() : 0);
            }
        }
        if (equalityMode == EqualityMode.IDENTITY) return result;
        result = 31 * result + Equality.modelHash(equalityMode, this.post);
        result = 31 * result + (extra != null ? extra.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object other) {
        return equalsWith(EqualityMode.IDENTITY, other);
    }

    @Override
    public boolean equalsWith(EqualityMode equalityMode, Object other) {
        if (equalityMode == null) equalityMode = EqualityMode.IDENTITY;
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;

        GetPost getPost = (GetPost) other;

        // The names are collected from both instances, so a name listed only by the other one is
        // still compared.
        if (unknownIds != null || getPost.unknownIds != null) {
            // for the special case of extra values, fields in the unknown ids should
            // be collected from both records, in case each has a field the other doesn't
            Set<String> unknowns = new HashSet<>();
            if (unknownIds != null) unknowns.addAll(unknownIds);
            if (getPost.unknownIds != null) unknowns.addAll(getPost.unknownIds);

            // if any of the unknown fields don't match, then we aren't equal
            for (String field : unknowns) {
                JsonNode field1 = extra != null ? extra.get(field) : null;
                JsonNode field2 = getPost.extra != null ? getPost.extra.get(field) : null;

                if (!JsonComparator.areEqual(field1, field2, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
            }
        }

        // Both ids must match in every mode; a null id equals only null.
        if (this.postId != null ? !this.postId.equals(getPost.postId) : getPost.postId != null)
            return false;
        if (this.profileKey != null ? !this.profileKey.equals(getPost.profileKey) : getPost.profileKey != null)
            return false;

        // IDENTITY stops here, so two instances with the same ids but different Post contents are
        // equal and hash alike through hashCode.
        if (equalityMode == EqualityMode.IDENTITY) return true;
        if (!Equality.areEqual(equalityMode, this.post, getPost.post)) return false;
        if (!JsonComparator.areEqual(this.extra, getPost.extra, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
        return true;
    }

    @Override
    public Parser getParser() {
        return parser;
    }

    @Override
    public ObjectNode getNode() {
        // Returns a deep copy, so callers cannot change this instance's extra node through it.
        return extra != null ? extra.deepCopy() : null;
    }

    @Override
    public List<String> getUnknowns() {
        return unknownIds;
    }

    public GetPost copy() {
        // Because PostCopyBuilder never sets the post, the copy has hasPost false.
        return new PostCopyBuilder(this).build();
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();

        // Put even when hasPost is false.
        map.put("post", post);

        return map;
    }

    public static final Parser<GetPost> parser = GetPost::fromJson;

    public static final Parcelable.Creator<GetPost> CREATOR = new Parcelable.Creator<GetPost>() {
        @Override
        public GetPost createFromParcel(Parcel source) {
            // Parses the JSON text that writeToParcel stored.
            return fromJson(JsonValues.parse(source.readString()));
        }

        @Override
        public GetPost[] newArray(int size) {
            return new GetPost[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public AuthType getAuthType() {
        return AuthType.USER;
    }

    public static class PostPresence {
        public final boolean hasPostId;
        public final boolean hasProfileKey;
        public final boolean hasPost;

        private PostPresence(PostPresenceBuilder builder) {
            this.hasPostId = builder.hasPostId;
            this.hasProfileKey = builder.hasProfileKey;
            this.hasPost = builder.hasPost;
        }
    }

    private static class PostPresenceBuilder {
        private boolean hasPostId;
        private boolean hasProfileKey;
        private boolean hasPost;
    }

    public static class PostCopyBuilder implements ModelBuilder {
        private final PostBuilder builder = new PostBuilder();

        public PostCopyBuilder() {
        }

        public PostCopyBuilder(GetPost base) {
            copyFrom(base);
        }

        /**
         * Copies only present ids. Unknown keys are retained from base.extra when it is non-null
         * and unknownIds is non-empty.
         */
        public PostCopyBuilder copyFrom(GetPost base) {
            if (base.presence.hasPostId) setPostId(base.postId);
            if (base.presence.hasProfileKey) setProfileKey(base.profileKey);

            setUnknownIds(base.unknownIds);

            // With unknownIds ["k"] and extra {"k":1,"m":2}, the copy's extra is {"k":1}; a null
            // or empty id list leaves the copy's extra null.
            if (builder.unknownIds != null && !builder.unknownIds.isEmpty() && base.extra != null) {
                setExtra(base.extra.deepCopy().retain(builder.unknownIds));
            }

            return this;
        }

        public PostCopyBuilder setExtra(ObjectNode node) {
            builder.setExtra(node);
            return this;
        }

        public PostCopyBuilder setUnknownIds(List<String> unknownIds) {
            builder.setUnknownIds(unknownIds);
            return this;
        }

        public PostCopyBuilder setPostId(String postId) {
            builder.setPostId(postId);
            return this;
        }

        public GetPost build() {
            return builder.build();
        }

        public PostCopyBuilder setProfileKey(String profileKey) {
            builder.setProfileKey(profileKey);
            return this;
        }

        @Override
        public Model buildModel() {
            return build();
        }
    }

    public static class PostBuilder implements ModelBuilder {
        protected String postId;

        protected String profileKey;

        protected Post post;

        private ObjectNode extra;
        private List<String> unknownIds;
        private PostPresenceBuilder presence = new PostPresenceBuilder();

        public PostBuilder() {
        }

        public PostBuilder(GetPost base) {
            copyFrom(base);
        }

        /**
         * Only present fields are copied, but extra and unknownIds always overwrite this builder's
         * values, even with null; merge relies on this when layering newInstance over oldInstance.
         */
        public PostBuilder copyFrom(GetPost base) {
            if (base.presence.hasPostId) setPostId(base.postId);
            if (base.presence.hasProfileKey) setProfileKey(base.profileKey);
            if (base.presence.hasPost) setPost(base.post);

            setExtra(base.extra);

            setUnknownIds(base.unknownIds);

            return this;
        }

        public PostBuilder setPostId(String postId) {
            // Each setter marks its field present even when the value is null.
            this.presence.hasPostId = true;
            this.postId = JsonValues.copy(postId);
            return this;
        }

        public PostBuilder setProfileKey(String profileKey) {
            this.presence.hasProfileKey = true;
            this.profileKey = JsonValues.copy(profileKey);
            return this;
        }

        public PostBuilder setPost(Post post) {
            this.presence.hasPost = true;
            this.post = JsonValues.copy(post);
            return this;
        }

        public PostBuilder setExtra(ObjectNode node) {
            extra = node;
            return this;
        }

        public PostBuilder setUnknownIds(List<String> unknownIds) {
            this.unknownIds = unknownIds;
            return this;
        }

        public GetPost build() {
            // A new PostPresence is made from the current flags on every build, so later setter
            // calls do not reach instances already built.
            return new GetPost(this, new PostPresence(presence));
        }

        @Override
        public Model buildModel() {
            return build();
        }
    }

    public static class PostMapper implements ModelMapper<GetPost, FieldWriter, FieldReader, ObjectType> {

        /**
         * The schema lists the fields in the order write emits them: post, post_id, profile_key.
         */
        public final Schema schema = Schema
                .builder("_getPost")
                .field("_post", "Post")
                .field("_post_id")
                .field("_profile_key")
            .build();

        /**
         * No child field schemas are needed here, so the shared empty ObjectType is returned.
         */
        final ObjectType emptyFields = ObjectType.EMPTY;

        @Override
        public Schema getSchema() {
            return schema;
        }

        @Override
        public String getTypeName() {
            return "getPost";
        }

        @Override
        public ObjectType getFields() {
            return emptyFields;
        }

        /**
         * Each value is written with its presence flag, and read consumes them in this same order,
         * so both methods must change together.
         */
        @Override
        public void write(FieldWriter out, GetPost instance) {
            out.write(instance.post, instance.presence.hasPost);

            out.write(instance.postId, instance.presence.hasPostId);

            out.write(instance.profileKey, instance.presence.hasProfileKey);

        }

        /**
         * Each flag is read before its value; a false flag leaves that field unset and its
         * presence false.
         */
        @Override
        public PostBuilder read(FieldReader in, ObjectType fields) {
            PostBuilder instance = new PostBuilder();
            // post
            if (in.readFlag()) in.readValue((post) -> { instance.setPost((Post)post); });
            // post_id
            if (in.readFlag()) instance.setPostId(in.readString());
            // profile_key
            if (in.readFlag()) instance.setProfileKey(in.readString());

            return instance;
        }

        /**
         * newInstance must be non-null, since its presence is read without a check. The Post child
         * is not merged separately here.
         */
        @Override
        public GetPost merge(GetPost oldInstance, GetPost newInstance, MergeContext context) {
            // if old instance is passed in, compare presence and handle conflicts
            PostPresence oldPresence = oldInstance != null ? oldInstance.presence : null;
            PostPresence newPresence = newInstance.presence;
            GetPost model;
            // When an old instance exists and its post differs from the new one, nothing is
            // recorded and model stays null. When the post is unchanged, or there is no old
            // instance, the combined record is built and recorded.
            if (oldPresence != null && !JsonValues.isUnchanged(oldPresence.hasPost, newPresence.hasPost, oldInstance.post, newInstance.post)) {
                // the merge instances were not compatible
                model = null;
            } else {
                // otherwise, start building
                if (oldInstance != null) {
                    // Layers new over old: old ids and post stay unless newInstance has them,
                    // while newInstance's extra and unknownIds replace the old ones.
                    model = new GetPost.PostBuilder(oldInstance).copyFrom(newInstance).build();
                } else {
                    model = newInstance;
                } // if we weren't given an oldInstance to start from, then just use the newInstance as is

                // call this method via a lambda to write into the passed in collection
                GetPost finalModel = model;
                // finalModel exists because the lambda needs an effectively final variable; the
                // write itself is deferred to the context.
                context.record(model, schema, (out) -> write(out, finalModel));
            }

            // if this was nested, then the new instance would be output
            if (context.changed().contains(newInstance)) {
                // A result is returned only when the context lists newInstance as changed; when
                // model is null the combined instance is rebuilt here.
                return model == null ? (oldInstance != null ? new PostBuilder(oldInstance).copyFrom(newInstance).build() : newInstance) : model;
            } else return null;
        }
    }
    /**
     * Delegates to replacePost, which returns null when the child does not match this instance's
     * post.
     */
    @Override
    public Model merge(Model child) { return replacePost(child); }

    @Override
    public void visit(Visitable.Visitor visitor) {
        // The single Post child is visited through visitModel; a null post visits nothing.
        if (post != null) visitor.visitModel(post, true);
    }

    public GetPost replacePost(Model model) {
        // Matches through model.equals against the current post, then rebuilds this instance with
        // model as its post. model must be a Post, or the cast throws.
        if (post != null && model.equals(post)) {
            return new PostBuilder(this).setPost((Post) model).build();
        } else {
            return null;
        }
    }

    /**
     * Writes the JSON text form; CREATOR reads it back through fromJson.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) { dest.writeString(toJson().toString()); }


    @Override
    public String typeName() {
        return "getPost";
    }

    @Override
    public boolean isCacheable() {
        return true;
    }
}
