/*
 * Models deleting a post, identified by post_id and optionally carrying the Post itself, as an
 * immutable action value that converts to and from JSON and Android parcels. Builder setters raise
 * PresenceBuilder flags that build() freezes into a Presence, and toJson and getKey write only the
 * flagged keys. fromJson removes the known keys from a deep copy of its input and keeps the
 * remainder as extraFields to write back, with _unknownIds naming extras that equalsFor checks one
 * by one. collectReferences exposes the embedded Post to visitors, and merge can replace it by
 * rebuilding through Builder(PostDelete).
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
import com.garlelio.sdk2.api.model.Action;
import com.garlelio.sdk2.api.model.Equality;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.ModelBuilder;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.Visitable;
import com.garlelio.util.json.JsonComparator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Delete a post.
 */

public class PostDelete implements Parcelable, NodeAction, Authenticated , Action {

    /**
     * Set to "post_delete" by the constructor; fromJson discards any incoming action value.
     */
    public final String action;

    /**
    * <i>optional</i> the time and date of this action.
    */

    public final Timestamp time;

    /**
    * <i>optional</i> details about the context of this action.
    */

    public final ActionContext context;

    /**
    * The id of the post.
    */

    public final String postId;

    /**
    * <i>optional</i> the {@link Post} that is being deleted.
    */

    public final Post post;

    /**
     * A field set through the Builder keeps its flag raised even when the value passed was null,
     * and toJson then still writes its key.
     */
    public final Presence presence;

    /**
     * Keys left over after fromJson removed the known ones; null when none were left.
     */
    private final ObjectNode extraFields;
    /**
     * Ids read from _unknownIds; each names an extraFields entry that equalsFor compares on its
     * own.
     */
    private final List<String> unknownIds;


    @Override
    public ObjectNode toJson() {
        // Keys are written as action, context, post, post_id and time, then the extras; putAll
        // runs last, so an extra with a known key's name would replace that key's value.
        ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
        if (presence.action) node.put("action", JsonValues.toJsonValue(action));
        if (presence.context) node.put("context", JsonValues.toJsonValue(context));
        if (presence.post) node.put("post", JsonValues.toJsonValue(post));
        if (presence.postId) node.put("post_id", JsonValues.toJsonValue(postId));
        if (presence.time) node.put("time", JsonValues.toJsonValue(time));
        if (extraFields != null) node.putAll(extraFields);
        // Writing the ids back under _unknownIds lets a later fromJson restore them.
        JsonValues.put(node, "_unknownIds", JsonValues.toJsonValue(unknownIds));
        return node;
    }


    public static final Parser<PostDelete> FACTORY = (node) -> fromJson(node);
    public static PostDelete fromJson(JsonNode node) {
        // A missing or JSON null node gives null; any node that is not an object fails the cast
        // below.
        if (node == null || node.isNull()) return null;
         // Working on a deep copy leaves the caller's node unchanged while the known keys are
         // removed.
         ObjectNode dataObject = ((ObjectNode) node).deepCopy();
        Builder builder = new Builder();
        JsonNode time = dataObject.remove("time");
        if (time != null) {
            builder.setTime(JsonValues.toTimestamp(time));
        }
        JsonNode context = dataObject.remove("context");
        if (context != null) {
            builder.setContext(ActionContext.fromJson(context));
        }
        JsonNode postId = dataObject.remove("post_id");
        if (postId != null) {
            // post_id is read as text through JsonValues.asString.
            builder.setPostId(JsonValues.asString(postId));
        }
        // Ignore the action
        dataObject.remove("action");
        JsonNode post = dataObject.remove("post");
        if (post != null) {
            // The nested post goes through Post.parse; like every other known key it is removed
            // first, so it is not also kept as an extra.
            builder.setPost(Post.parse(post));
        }
        builder.setUnknownIds(JsonValues.readStringList(dataObject.remove("_unknownIds"), JsonValues.STRING_PARSER));
        // Example: {"action":"post_delete","post_id":"p1","x":true} gives postId "p1" with only
        // its flag raised, and extraFields {"x":true}.
        if (dataObject.size() > 0) builder.setExtraFields(dataObject);
        return builder.build();
    }


    public static class Builder implements ModelBuilder{

        protected Timestamp time;

        protected ActionContext context;

        protected String postId;

        protected Post post;

        private ObjectNode extraFields;
        private List<String> unknownIds;

        /**
         * build() snapshots these flags into a new Presence, so setter calls made after build do
         * not affect instances already built.
         */
        private PresenceBuilder presenceBuilder = new PresenceBuilder();


        public Builder() {}

        /**
         * Starts from an existing instance; merge uses this to change only the post.
         */
        public Builder(PostDelete base) {
            copyFrom(base);
        }

        /**
         * Calls a setter only for fields flagged present in base, so the rebuilt copy keeps base's
         * presence flags; extras and unknown ids are carried over whatever their value. Fields
         * absent in base are not cleared on this builder.
         */
        public Builder copyFrom(PostDelete base) {
            if (base.presence.time) setTime(base.time);
            if (base.presence.context) setContext(base.context);
            if (base.presence.postId) setPostId(base.postId);
            if (base.presence.post) setPost(base.post);
            setExtraFields(base.extraFields);
            setUnknownIds(base.unknownIds);
            return this;
        }
        public Builder setTime(Timestamp val) {
            presenceBuilder.time = true;
            time = JsonValues.copy(val);
            return this;
        }

        public Builder setContext(ActionContext val) {
            presenceBuilder.context = true;
            context = JsonValues.copy(val);
            return this;
        }

        public Builder setPostId(String val) {
            presenceBuilder.postId = true;
            postId = JsonValues.copy(val);
            return this;
        }

        public Builder setPost(Post val) {
            presenceBuilder.post = true;
            post = JsonValues.copy(val);
            return this;
        }

        /**
         * Stored as given; the constructor passes it through JsonValues.copyNode.
         */
        public Builder setExtraFields(ObjectNode node) {
            extraFields = node;
            return this;
        }
        public Builder setUnknownIds(List<String> val) {
            unknownIds = val;
            return this;
        }

        public PostDelete build() {
            return new PostDelete(this, new Presence(presenceBuilder));
        }

        /**
         * Lets generic ModelBuilder callers build without knowing the concrete type.
         */
        @Override
        public Model build2() {
            return build();
        }
    }



    private PostDelete(Builder builder, Presence presence) {
        // The action text is fixed here rather than taken from the builder.
        this.action = "post_delete";
        this.presence = presence;

        this.time = JsonValues.copy(builder.time);

        this.context = JsonValues.copy(builder.context);

        this.postId = JsonValues.copy(builder.postId);

        this.post = JsonValues.copy(builder.post);
        this.extraFields = JsonValues.copyNode(builder.extraFields);
        this.unknownIds = JsonValues.copy(builder.unknownIds);
    }

    /**
     * 'context' is optional. <br>
     * type: {@link ActionContext}
     */
    @Override
    public ActionContext getContext() {
        return context;
    }

    /**
     * 'time' is optional. <br>
     * type: {@link Timestamp}
     */
    public Timestamp getTime() {
        return time;
    }

    @Override
    public String getActionName() {
        // Used as the prefix of both getKey and toString.
        return "Post_deleteAction";
    }

    @Override
    public String getActionType() {
        // Compared in equalsFor, and the same text the constructor assigns to action.
        return "post_delete";
    }


    /**
     * Tells which values are present and valid for this instance.
     */
    public static class Presence {
        // This is an always present field. It is here for convenience.
        public final boolean action;

        public final boolean time;
    public final boolean context;
    public final boolean postId;
    public final boolean post;

        /**
         * action is forced to true; every other flag is copied from the builder at build time.
         */
        private Presence(PresenceBuilder builder) {
            this.action = true;
            this.time = builder.time;
    this.context = builder.context;
    this.postId = builder.postId;
    this.post = builder.post;
        }
    }

    /**
     * Owned by a single Builder; its setters only ever turn flags to true.
     */
    private static class PresenceBuilder {
        private final boolean action;

        private boolean time;
    private boolean context;
    private boolean postId;
    private boolean post;

    private PresenceBuilder() {
            this.action = true;
        }
    }


    /**
    * Unknown data that we are holding onto for roundtripping.
    * Returns a copy. May be null.
    * <br>used for passthrough of unknown data in parsing.
    *
    * <b>INTERNAL USE ONLY</b>
    */
    @Override
    public ObjectNode getNode() {
        return extraFields != null ? extraFields.deepCopy() : null;
    }

    /**
    * Return the list of unknown IDs for directly embedded sub elements.
    * <br>used for passthrough of unknown data in parsing.
    *
    * <b>INTERNAL USE ONLY</b>
    */
    @Override
    public List<String> getUnknowns() {
        // Returns the stored list itself, whereas getNode hands out a deep copy.
        return unknownIds;
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        // The map holds context and post under their own names, and either value may be null.
        map.put("context", context);
        map.put("post", post);
        return map;
    }

    @Override
    public Parser getFactory() {
        return FACTORY;
    }


    public PostDelete getSelf() {
        return null;
    }

    @Override
    public boolean isUnchanged() {
        return false;
    }

    /**
     * When self equals the embedded post, returns a copy of this action holding self in the post's
     * place, with every other field and presence flag kept through Builder(this); otherwise
     * returns null. The equals call is made on self, so the equality of self's class decides the
     * match.
     */
    public PostDelete merge(Model self) {

            if (this.post != null && self.equals(this.post)) {
                return new Builder(this).setPost((Post) self).build();
            }

        return null;
    }

        @Override
        public void collectReferences(Visitable.Visitor visitor) {
            // With no post set, the visitor receives nothing; otherwise the post is passed with
            // the flag true.
            if (this.post != null) {
                visitor.visit(this.post, true);
            }
        }


    @Override
    public String getKey() {
        // The key covers context, post_id and time but neither the embedded post nor the extras,
        // so the same deletion with or without the full Post gives one key; with only post_id set,
        // it is the action name followed by a one-key JSON object holding post_id.
        ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
        if (presence.context) node.put("context", JsonValues.toJsonValue(context));
        if (presence.postId) node.put("post_id", JsonValues.toJsonValue(postId));
        if (presence.time) node.put("time", JsonValues.toJsonValue(time));
        return getActionName() + node.toString();
    }

    @Override
    public AuthType getAuthType() {
        return AuthType.USER;
    }


    @Override
    public String toString() {
        // Unlike getKey, the text includes the post, the extras and _unknownIds.
        return getActionName() + toJson().toString();
    }

    @Override
    public int hashCode() {
        return hashFor(Model.EqualityMode.IDENTITY);
    }

    @Override
    public int hashFor(EqualityMode mode) {
        if (mode == null) mode = EqualityMode.IDENTITY;
        // Both null and IDENTITY fall back to STATE, so hashCode equals hashFor(STATE).
        if (mode == EqualityMode.IDENTITY) mode = EqualityMode.STATE;
        int result = 0;
        // The terms are folded with a factor of 31; the fields hashed here mirror those compared
        // in equalsFor.
        result = 31 * result + (this.time != null ? this.time.hashCode() : 0);
        result = 31 * result + Equality.hash(mode, this.context);
        result = 31 * result + (this.postId != null ? this.postId.hashCode() : 0);
        if (unknownIds != null && extraFields != null) {
                for (String key : unknownIds) {
                        JsonNode node = extraFields.get(key);
                        result = 31 * result + (node != null ? node.hashCode() : 0);
                }
        }
        result = 31 * result + ("post_delete" != null ? "post_delete".hashCode() : 0);
        // The post is hashed with the same mode that equalsFor uses to compare it.
        result = 31 * result + Equality.hash(mode, this.post);
        result = 31 * result + (extraFields != null ? extraFields.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        return equalsFor(Model.EqualityMode.IDENTITY, obj);
    }

    @Override
    public boolean equalsFor(EqualityMode mode, Object obj) {
        if (mode == null) mode = EqualityMode.IDENTITY;
        if (mode == EqualityMode.IDENTITY) mode = EqualityMode.STATE;

        if (this == obj) return true;
        // The exact-class test means an instance of a subclass never equals a PostDelete.
        if (obj == null || getClass() != obj.getClass()) return false;

        PostDelete that = (PostDelete) obj;

        // If unknowns are present, lookup them up and compare them separately, ignoring order.
        if (this.unknownIds != null || that.unknownIds != null) {
                // Builds the union of both sides' ids, so an id listed on one side only is still
                // looked up in both sides' extras.
                Set<String> allUnknowns = new HashSet<>();
                if (this.unknownIds != null)  allUnknowns.addAll(this.unknownIds);
                if (that.unknownIds != null)  allUnknowns.addAll(that.unknownIds);
                for(String unknownId : allUnknowns) {
                        JsonNode n1 = this.extraFields != null ? this.extraFields.get(unknownId) : null;
                        JsonNode n2 = that.extraFields != null ? that.extraFields.get(unknownId) : null;
                        if (!JsonComparator.areEqual(n1, n2, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
                }
        }

        if (this.time != null ? !this.time.equals(that.time) : that.time != null) return false;
        if (!Equality.areEqual(mode, this.context, that.context)) return false;
        if (this.postId != null ? !this.postId.equals(that.postId) : that.postId != null) return false;
        if (this.getActionType() != null ? !this.getActionType().equals(that.getActionType()) : that.getActionType() != null) return false;
        // Embedded posts are compared under the chosen mode rather than with plain equals.
        if (!Equality.areEqual(mode, this.post, that.post)) return false;
        // The extras are then compared in full, so the per-id pass above can only reject sooner.
        if (!JsonComparator.areEqual(this.extraFields, that.extraFields, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;

        return true;
    }




    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the JSON text goes into the parcel, so extras and _unknownIds survive the trip
        // through fromParcel.
        dest.writeString(this.toJson().toString());
    }

    public static final Creator<PostDelete> CREATOR = new Creator<PostDelete>() {
        @Override
        public PostDelete createFromParcel(Parcel source) {
            return fromParcel(source);
        }

        @Override
        public PostDelete[] newArray(int size) {
            return arrayOf(size);
        }

        public PostDelete fromParcel(Parcel source) {
            // Rebuilds the instance by parsing the stored text and passing it to fromJson.
            return PostDelete.fromJson(JsonValues.parse(source.readString()));
        }

        public PostDelete[] arrayOf(int size) {
            return new PostDelete[size];
        }
    };
}
