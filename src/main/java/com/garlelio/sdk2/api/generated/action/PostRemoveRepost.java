/*
 * Models a user-authenticated "remove repost" action on a post, with final fields that round-trip
 * through Jackson JSON and Android parcels. fromJson strips known keys into a Builder, whose
 * setters record which fields were given; build freezes that record into a Presence, so toJson
 * writes back only those fields, while leftover keys ride along in extraFields. Parcelling writes
 * the toJson string and CREATOR feeds it back through fromJson, so both paths share one format.
 * Equality and hashing cover time, context, postId, post, the action name, unknown-id entries and
 * extra fields, while the cache key uses only context, post_id and time.
 */
package com.garlelio.sdk2.api.generated.action;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk2.api.Authenticated;
import com.garlelio.sdk2.api.NodeAction;
import com.garlelio.sdk2.api.codec.JsonValues;
import com.garlelio.sdk2.api.codec.Timestamp;
import com.garlelio.sdk2.api.generated.thing.ActionContext;
import com.garlelio.sdk2.api.generated.thing.Post;
import com.garlelio.sdk2.api.model.Equality;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.ModelBuilder;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.References;
import com.garlelio.sdk2.api.model.TimeField;
import com.garlelio.sdk2.api.model.Visitable;
import com.garlelio.util.json.JsonComparator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PostRemoveRepost implements Parcelable, NodeAction, Authenticated, Visitable, com.garlelio.sdk2.api.model.Action {

    /**
     * Post Remove Repost
     */
    static final String TYPE = "Post_remove_repostAction";

    /**
     * Written under the "action" key by toJson; fromJson discards any incoming "action" value, so
     * every instance carries this same name.
     */
    public final String actionName = "post_remove_repost";

    /**
     * Returned by getFactory; a null or JSON-null node yields null because it delegates to
     * fromJson.
     */
    public static final Parser<PostRemoveRepost> PARSER = (node) -> fromJson(node);

    public static final Parcelable.Creator<PostRemoveRepost> CREATOR = new Parcelable.Creator<PostRemoveRepost>() {
        @Override
        public PostRemoveRepost createFromParcel(Parcel source) {
            // Reads back the single string written by writeToParcel; present fields, extra keys
            // and "_unknownIds" all reappear because toJson emitted them and fromJson reads them
            // again.
            return PostRemoveRepost.fromJson(JsonValues.parse(source.readString()));
        }

        @Override
        public PostRemoveRepost[] newArray(int n) {
            return new PostRemoveRepost[n];
        }
    };

    public final Timestamp time;
    public final ActionContext context;
    public final String postId;
    /**
     * Holds the JSON keys fromJson did not recognise; toJson merges them back and equals and
     * hashCode compare them.
     */
    private final ObjectNode extraFields;
    /**
     * Ids read from "_unknownIds"; equalsWith and computeHash look each one up as a key in
     * extraFields.
     */
    private final List<String> unknownIds;
    /**
     * Returns a rebuilt copy carrying the given model as its post only when a post is set and the
     * model equals it, otherwise null; the Builder copy keeps the other present fields, extras and
     * unknown ids.
     */
    public PostRemoveRepost withReplacement(Model model) {
        if (post != null && model.equals(post)) {
            return new Builder(this)
                .setPost((Post) model)
                .build();
        } else {
            return null;
        }
    }
    /**
     * Records which fields were explicitly set, apart from their values, so toJson and getCacheKey
     * can tell an unset field from one set to null.
     */
    public final Presence presence;
    // A post
    public final Post post;


    @Override
    public void visitReferences(References.Visitor visitor) {
        // Only the embedded post is reported, and only when it is non-null.
        if (post != null) visitor.visit(post, true);
    }
    public PostRemoveRepost sanitize() {
        return null;
    }
    @Override
    public TimeField getTimeValue() {
        return getTime();
    }

    @Override
    public Model getSanitized() {
        return this.sanitize();
    }

    @Override
    public Model applyTo(Model post) {
        // A model that does not match the current post therefore yields null here.
        return withReplacement(post);
    }

    private PostRemoveRepost(Builder builder, Presence presence) {
        this.presence = presence;
        this.time = JsonValues.copy(builder.time);
        this.context = JsonValues.copy(builder.context);
        this.postId = JsonValues.copy(builder.postId);
        this.post = JsonValues.copy(builder.post);
        this.extraFields = JsonValues.copyNode(builder.extraFields, new String[0]);
        this.unknownIds = JsonValues.copy(builder.unknownIds);

    }

    /**
     * Parse from an untyped json node
     */
    public static PostRemoveRepost fromJson(JsonNode node) {
        if (node == null || node.isNull()) return null;
        // Works on a deep copy so removing known keys leaves the caller's node intact; the cast
        // requires an object node, and whatever keys survive the removals become extraFields.
        ObjectNode objectNode = ((ObjectNode)node).deepCopy();
        Builder b = new Builder();
        JsonNode timeNode = objectNode.remove("time");
        if (timeNode != null) b.setTime(JsonValues.toTimestamp(timeNode));
        JsonNode contextNode = objectNode.remove("context");
        if (contextNode != null) b.setContext(ActionContext.fromJson(contextNode));
        JsonNode postIdNode = objectNode.remove("post_id");
        if (postIdNode != null) b.setPostId(JsonValues.asString(postIdNode));
        // Dropped because actionName is fixed; left in place it would land among the extra fields.
        objectNode.remove("action");
        JsonNode postNode = objectNode.remove("post");
        if (postNode != null)b.setPost(Post.parse(postNode));
        // The removed node may be null when the key is absent, and it is passed on as is.
        b.setUnknownIds(JsonValues.readList(objectNode.remove("_unknownIds"), JsonValues.STRING_PARSER));
        // Only a non-empty remainder is kept, so a fully recognised object leaves extraFields
        // null.
        if (objectNode.size() > 0) b.setExtraFields(objectNode);
        return b.build();
    }

    @Override
    public ObjectNode toJson() {
        ObjectNode objectNode = JsonValues.OBJECT_MAPPER.createObjectNode();
        // actionPresent is always true, so "action" is always written.
        if (presence.actionPresent) objectNode.put("action", JsonValues.toJsonValue(actionName));
        if (presence.hasContext) objectNode.put("context", JsonValues.toJsonValue(context));
        if (presence.hasPost) objectNode.put("post", JsonValues.toJsonValue(post));
        if (presence.hasPostId) objectNode.put("post_id", JsonValues.toJsonValue(postId));
        if (presence.hasTime) objectNode.put("time", JsonValues.toJsonValue(time));
        // Extra keys are added after the known ones; after fromJson they never share a name with
        // them.
        if (extraFields != null) objectNode.putAll(extraFields);
        JsonValues.put(objectNode, "_unknownIds", JsonValues.toJsonValue(unknownIds));
        return objectNode;
    }

    @Override
    public String getCacheKey() {
        // Only context, post_id and time enter the key, so actions differing only in post or
        // extras share one; with just postId "p1" set the key is TYPE followed by
        // {"post_id":"p1"}.
        ObjectNode b = JsonValues.OBJECT_MAPPER.createObjectNode();
        if (presence.hasContext) b.put("context", JsonValues.toJsonValue(context));
        if (presence.hasPostId) b.put("post_id", JsonValues.toJsonValue(postId));
        if (presence.hasTime) b.put("time", JsonValues.toJsonValue(time));
        return TYPE + b.toString();
    }

    @Override
    public boolean isLocal() {
        return false;
    }

    @Override
    public String toString() {
        return getTypeName() + toJson().toString();
    }

    @Override
    public int hashCode() {
        return computeHash(Model.EqualityMode.IDENTITY);
    }
    @Override
    public int computeHash(Model.EqualityMode mode) {
        // Null and IDENTITY both resolve to STATE before nested models are hashed, mirroring
        // equalsWith.
        if (mode == null) mode = Model.EqualityMode.IDENTITY;
        if (mode == Model.EqualityMode.IDENTITY) mode = Model.EqualityMode.STATE;
        int result = 0;
        result = 31 * result + (time != null ? time.hashCode() : 0);
        result = 31 * result + Equality.hash(mode, context);
        result = 31 * result + (postId != null ? postId.hashCode() : 0);
        // unknowns
        if (this.unknownIds != null && extraFields != null) {
            for (String key : this.unknownIds) {
                JsonNode node = extraFields.get(key);
                result = 31 * result + (node != null ? node.hashCode() : 0);
            }
        }
        result = 31 * result + (actionName != null ? actionName.hashCode() : 0);
        result = 31 * result + Equality.hash(mode, post);
        result = 31 * result + (extraFields != null ? extraFields.hashCode() : 0);
        return result;
    }
    @Override
    public boolean equals(Object o) {
        return equalsWith(Model.EqualityMode.IDENTITY, o);
    }

    @Override
    public boolean equalsWith(Model.EqualityMode mode, Object o) {
        if (mode == null) mode = Model.EqualityMode.IDENTITY;
        // Same mode mapping as computeHash, so nested context and post are compared in STATE mode
        // by default.
        if (mode == Model.EqualityMode.IDENTITY) mode = Model.EqualityMode.STATE;
        if (this == o) return true;
        // getClass rather than instanceof, so a subclass instance never equals this class.
        if (o == null || getClass() != o.getClass()) return false;

        PostRemoveRepost PostRemoveRepost = (PostRemoveRepost) o;
        // unknowns
        if (unknownIds != null || PostRemoveRepost.unknownIds != null) {
            Set<String> keys = new HashSet<>();
            if (this.unknownIds != null) keys.addAll(this.unknownIds);
            if (PostRemoveRepost.unknownIds != null) keys.addAll(PostRemoveRepost.unknownIds);
            for (String key : keys) {
                JsonNode thisNode = this.extraFields != null ? this.extraFields.get(key) : null;
                JsonNode otherNode = PostRemoveRepost.extraFields != null ? PostRemoveRepost.extraFields.get(key) : null;
                if (!JsonComparator.areEqual(thisNode, otherNode, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
            }
        }
        if (time != null ? !time.equals(PostRemoveRepost.time) : PostRemoveRepost.time != null) return false;
        if (!Equality.areEqual(mode, context, PostRemoveRepost.context)) return false;
        if (postId != null ? !postId.equals(PostRemoveRepost.postId) : PostRemoveRepost.postId != null) return false;
        if (actionName != null ? !actionName.equals(PostRemoveRepost.actionName) : PostRemoveRepost.actionName != null) return false;
        if (!Equality.areEqual(mode, post, PostRemoveRepost.post)) return false;
        return JsonComparator.areEqual(extraFields, PostRemoveRepost.extraFields, JsonComparator.ComparisonMode.ANY_NUMERICAL);
    }

    @Override
    public Parser getFactory() {
        return PARSER;
    }
    @Override
    public  ObjectNode getNode() {
        // Hands out a deep copy, so callers changing it do not alter this instance's extras.
        return extraFields != null ? extraFields.deepCopy() : null;
    }

    @Override
    public List<String> getUnknowns() {
        return unknownIds;
    }

    @Override
    public Map<String, Object> toMap() {
        // Only context and post are exposed; time and postId are left out.
        Map<String, Object> map = new HashMap<>();
        map.put("context", context);
        map.put("post", post);
        return map;
    }

    @Override
    public String getTypeName() {
        return TYPE;
    }

    @Override
    public String getActionName() {
        return actionName;
    }

    public Timestamp getTime() {
        return time;
    }

    @Override
    public ActionContext getContext() {
        return context;
    }

    @Override
    public Authenticated.AuthType getAuthType() {
        // This action needs user-level authentication.
        return Authenticated.AuthType.USER;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel holds just the JSON text, so its format follows toJson.
        dest.writeString(toJson().toString());
    }

    /**
     * Mutable flags flipped by the Builder setters and copied into a Presence at build time.
     */
    private static class PresenceTracker {
        private final boolean actionPresent = true;
        private boolean time;
        private boolean context;
        private boolean postId;
        private boolean post;
    }

    /**
     * Snapshot of the tracker taken at build time; toJson, getCacheKey and copyFrom read it.
     */
    public static class Presence {
        public final boolean actionPresent = true;
        public final boolean hasTime;
        public final boolean hasContext;
        public final boolean hasPostId;
        public final boolean hasPost;

        private Presence(PresenceTracker tracker) {
            this.hasTime = tracker.time;
            this.hasContext = tracker.context;
            this.hasPostId = tracker.postId;
            this.hasPost = tracker.post;
        }
    }

    /**
     * Builder
     */
    public static class Builder implements ModelBuilder {
        /**
         * Each builder owns one tracker; calling build twice snapshots the flags as they stand at
         * each call.
         */
        private PresenceTracker presenceTracker = new PresenceTracker();
        public Builder() {
        }
        public Builder(PostRemoveRepost source) {
            copyFrom(source);
        }
        @Override
        public Model buildModel() {
            return build();
        }
        /**
         * Only fields marked present in the source are set, so absent ones stay unflagged; extras
         * and unknown ids are taken over unconditionally.
         */
        public Builder copyFrom(PostRemoveRepost other) {
            if (other.presence.hasTime) setTime(other.time);
            if (other.presence.hasContext) setContext(other.context);
            if (other.presence.hasPostId) setPostId(other.postId);
            if (other.presence.hasPost) setPost(other.post);
            setExtraFields(other.extraFields);
            setUnknownIds(other.unknownIds);
            return this;
        }
        // time
        protected Timestamp time;
        public Builder setTime(Timestamp val) {
            // Any call, even with null, marks the field present.
            presenceTracker.time = true;
            this.time = JsonValues.copy(val);
            return this;
        }
        // context
        protected ActionContext context;
        public Builder setContext(ActionContext val) {
            presenceTracker.context = true;
            this.context = JsonValues.copy(val);
            return this;
        }
        // post_id
        protected String postId;
        public Builder setPostId(String val) {
            presenceTracker.postId = true;
            this.postId = JsonValues.copy(val);
            return this;
        }
        // post
        protected Post post;
        public Builder setPost(Post val) {
            presenceTracker.post = true;
            this.post = JsonValues.copy(val);
            return this;
        }
        private ObjectNode extraFields;
        /**
         * Extras carry no presence flag; toJson writes them whenever they are non-null.
         */
        public Builder setExtraFields(ObjectNode val) {
            this.extraFields = val;
            return this;
        }
        private List<String> unknownIds;
        public Builder setUnknownIds(List<String> val) {
            this.unknownIds = val;
            return this;
        }
        public PostRemoveRepost build() {
            // The Presence is built from the tracker as it stands now, so later setter calls do
            // not affect this instance.
            return new PostRemoveRepost(this, new Presence(presenceTracker));
        }
    }
}
