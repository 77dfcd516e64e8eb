/*
 * Models the "share_post" action as an immutable value that is built through Builder, read from
 * JSON and written back to JSON. Each Builder setter flips a flag in MutableFields, and build()
 * freezes those flags into Fields, so an instance knows which properties were set, even set to
 * null. fromJson strips every recognized key from a copy of the input, and whatever remains is
 * kept as unknowns that toJson writes back out. Parceling goes through that same JSON:
 * writeToParcel writes the toJson string, and CREATOR reads it back through fromJson. equals and
 * hashCode cover every property plus the unknown JSON entries, and they treat IDENTITY mode as
 * STATE.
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
import com.garlelio.sdk2.api.generated.enums.ProfileVisibility;
import com.garlelio.sdk2.api.generated.enums.ShareService;
import com.garlelio.sdk2.api.generated.thing.ActionContext;
import com.garlelio.sdk2.api.model.Action;
import com.garlelio.sdk2.api.model.Equality;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.Model.EqualityMode;
import com.garlelio.sdk2.api.model.ModelBuilder;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.TimeField;
import com.garlelio.sdk2.api.model.Visitable;
import com.garlelio.util.json.JsonComparator;
import com.garlelio.util.json.JsonComparator.ComparisonMode;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * When a user shares a post
 */
public class SharePost
        implements Parcelable, NodeAction, Authenticated, Action
{
    /**
     * Always "share_post", fixed by the constructor. toJson writes it, equals compares it, but
     * toJsonKey leaves it out because getName() already prefixes the key.
     */
    public final String action;
    /**
     * Timestamp the action occurred
     * 
     */
    public final Timestamp time;
    /**
     * Context of the action
     * 
     */
    public final ActionContext context;
    /**
     * Id of the original post
     * 
     */
    public final String originalPostId;
    /**
     * Comment
     * 
     */
    public final String comment;
    /**
     * Quoted content (if the post was quoted)
     * 
     */
    public final String quote;
    /**
     * Both lists are compared with List.equals and hashed with List.hashCode, so element order
     * matters for equality.
     */
    public final List<ProfileVisibility> channels;
    public final List<ShareService> services;
    /**
     * Tells toJson and toJsonKey which keys to write: a property whose setter was never called is
     * omitted, while one set to null still gets its key.
     */
    public final Fields fields;
    /**
     * JSON entries left after fromJson removed every recognized key; unknownIds names the keys in
     * it that equals and hashCode look up one by one.
     */
    private final ObjectNode unknowns;
    private final List<String> unknownIds;

    /**
     * Only reachable from Builder.build(), which hands in a Fields snapshot; action is fixed here
     * rather than taken from the builder.
     */
    private SharePost(Builder builder, Fields fields) {
        action = "share_post";
        this.fields = fields;
        time = JsonValues.copy(builder.time);
        context = JsonValues.copy(builder.context);
        originalPostId = JsonValues.copy(builder.originalPostId);
        comment = JsonValues.copy(builder.comment);
        quote = JsonValues.copy(builder.quote);
        channels = JsonValues.copy(builder.channels);
        services = JsonValues.copy(builder.services);
        unknowns = JsonValues.copyNode(builder.unknowns, new String[0]);
        unknownIds = JsonValues.copy(builder.unknownIds);
    }

    /**
     * Returns null for a Java null or a JSON null; any other node must be an object, or the cast
     * below throws ClassCastException.
     */
    public static SharePost fromJson(JsonNode node) {
        if (node == null || node.isNull())
            return null;
        // Copy node since we are going to mutate to find unknowns
        ObjectNode copy = ((ObjectNode)node).deepCopy();
        Builder builder = new Builder();
        {
            // ObjectNode.remove both returns the value and deletes the key, so once all known keys
            // are taken only unrecognized ones remain in copy. A key present with JSON null yields
            // a NullNode, not Java null, so its setter still runs and its flag is set.
            JsonNode field = copy.remove("time");
            if (field != null)
                builder.time(JsonValues.toTimestamp(field));
        }
        {
            JsonNode field = copy.remove("context");
            if (field != null)
                builder.context(ActionContext.fromJson(field));
        }
        {
            JsonNode field = copy.remove("original_post_id");
            if (field != null)
                builder.originalPostId(JsonValues.asString(field));
        }
        {
            JsonNode field = copy.remove("comment");
            if (field != null)
                builder.comment(JsonValues.asString(field));
        }
        {
            JsonNode field = copy.remove("quote");
            if (field != null)
                builder.quote(JsonValues.asString(field));
        }
        {
            JsonNode field = copy.remove("channels");
            if (field != null)
                builder.channels(JsonValues.readList(field, ProfileVisibility.parser));
        }
        {
            JsonNode field = copy.remove("services");
            if (field != null)
                builder.services(JsonValues.readList(field, ShareService.parser));
        }
        // Dropped without reading because action is constant; removing it keeps it out of
        // unknowns. Example: {"action":"share_post","comment":"hi","extra":1} gives comment "hi"
        // and unknowns {"extra":1}.
        copy.remove("action");
        // Removed before the size check so "_unknownIds" itself never ends up among the unknowns.
        builder.unknownIds(JsonValues.readList(copy.remove("_unknownIds"), JsonValues.STRING_PARSER));
        // With nothing left over, unknowns stays null, so toJson skips putAll and getNode returns
        // null.
        if (copy.size() > 0)
            builder.unknowns(copy);
        return builder.build();
    }

    @Override
    public ObjectNode toJson() {
        // Writes action first, then only the flagged properties in alphabetical key order.
        ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
        node.put("action", JsonValues.toJsonValue(action));
        if (fields.hasChannels) {
            node.put("channels", JsonValues.toJsonValue(channels));
        }
        if (fields.hasComment) {
            node.put("comment", JsonValues.toJsonValue(comment));
        }
        if (fields.hasContext) {
            node.put("context", JsonValues.toJsonValue(context));
        }
        if (fields.hasOriginalPostId) {
            node.put("original_post_id", JsonValues.toJsonValue(originalPostId));
        }
        if (fields.hasQuote) {
            node.put("quote", JsonValues.toJsonValue(quote));
        }
        if (fields.hasServices) {
            node.put("services", JsonValues.toJsonValue(services));
        }
        if (fields.hasTime) {
            node.put("time", JsonValues.toJsonValue(time));
        }
        // Unknown entries go in last, so any key in them replaces a same-named key written above;
        // entries from fromJson cannot collide because known keys were already removed.
        if (unknowns!= null) {
            node.putAll(unknowns);
        }
        // Written back so a JSON round trip, including parceling, keeps the id list.
        JsonValues.put(node, "_unknownIds", JsonValues.toJsonValue(unknownIds));
        return node;
    }

    /**
     * Same flagged properties as toJson but without action, unknowns or "_unknownIds", prefixed by
     * getName(); a post with only comment "hi" gives Share_postAction{"comment":"hi"}.
     */
    @Override
    public String toJsonKey() {
        ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
        if (fields.hasChannels) {
            node.put("channels", JsonValues.toJsonValue(channels));
        }
        if (fields.hasComment) {
            node.put("comment", JsonValues.toJsonValue(comment));
        }
        if (fields.hasContext) {
            node.put("context", JsonValues.toJsonValue(context));
        }
        if (fields.hasOriginalPostId) {
            node.put("original_post_id", JsonValues.toJsonValue(originalPostId));
        }
        if (fields.hasQuote) {
            node.put("quote", JsonValues.toJsonValue(quote));
        }
        if (fields.hasServices) {
            node.put("services", JsonValues.toJsonValue(services));
        }
        if (fields.hasTime) {
            node.put("time", JsonValues.toJsonValue(time));
        }
        return (getName()+ node.toString());
    }

    @Override
    public String toString() {
        // Unlike toJsonKey, this includes action, the unknowns and "_unknownIds".
        return (getName()+ toJson().toString());
    }

    @Override
    public int hashCode() {
        return hashCode(EqualityMode.IDENTITY);
    }

    @Override
    public int hashCode(EqualityMode mode) {
        // Null and IDENTITY both become STATE, so hashCode() and hashCode(IDENTITY) return the
        // same value; the mode only affects how context is hashed.
        if (mode == null) mode = EqualityMode.IDENTITY;
        if (mode == EqualityMode.IDENTITY) mode = EqualityMode.STATE;
        // Combines the properties with the usual 31 multiplier, a null property contributing 0;
        // the "+ 0" adds nothing.
        int hash = (((((((((this.time!= null)?this.time.hashCode():0)+ 0)* 31)+ Equality.hash(mode, context))* 31)+(this.originalPostId!= null?this.originalPostId.hashCode():0))* 31)+(this.comment!= null?this.comment.hashCode():0));
        hash = ((hash* 31)+(this.quote!= null?this.quote.hashCode():0));
        hash = ((hash* 31)+(this.channels!= null?this.channels.hashCode():0));
        hash = ((hash* 31)+(this.services!= null?this.services.hashCode():0));
        // Each listed id adds the hash of its value, or of 0 when absent, in list order; the whole
        // unknowns node is hashed again further down.
        if ((this.unknownIds!= null)&&(this.unknowns!= null)) {
            for (String key: this.unknownIds) {
                JsonNode value = this.unknowns.get(key);
                hash = ((hash* 31)+(((value!= null)?((Object) value):0).hashCode()));
            }
        }
        // Folds in the constant action string, which is never null.
        hash = ((hash* 31)+((("share_post"!= null)?((Object)"share_post"):0).hashCode()));
        hash = ((hash* 31)+((unknowns!= null)?unknowns.hashCode():0));
        return hash;
    }

    @Override
    public boolean equals(Object other) {
        return equals(EqualityMode.IDENTITY, other);
    }

    @Override
    public boolean equals(EqualityMode mode, Object other) {
        // Same normalization as hashCode(EqualityMode), so equals(Object) compares in STATE mode.
        if (mode == null) mode = EqualityMode.IDENTITY;
        if (mode == EqualityMode.IDENTITY) mode = EqualityMode.STATE;
        if (this == other) {
            return true;
        }
        if (((other == null)||(this.getClass()!= other.getClass()))) {
            return false;
        }
        SharePost otherSharePost = null;
        otherSharePost = ((SharePost) other);
        // Checks every id listed on either side; a side without unknowns contributes null for that
        // key.
        if ((this.unknownIds!= null)||(otherSharePost.unknownIds!= null)) {
            Set<String> unknownKeys = new HashSet<>();
            if (this.unknownIds!= null) {
                unknownKeys.addAll(this.unknownIds);
            }
            if (otherSharePost.unknownIds!= null) {
                unknownKeys.addAll(otherSharePost.unknownIds);
            }
            for (String key: unknownKeys) {
                JsonNode one = null;
                if (this.unknowns!= null) {
                    one = this.unknowns.get(key);
                }
                JsonNode two = null;
                if (otherSharePost.unknowns!= null) {
                    two = otherSharePost.unknowns.get(key);
                }
                if (!JsonComparator.areEqual(one, two, ComparisonMode.ANY_NUMERICAL)) {
                    return false;
                }
            }
        }
        // Properties are checked one by one, returning false at the first difference; only context
        // uses the mode-aware comparison.
        if (((this.time == null)? (otherSharePost.time!= null):!this.time.equals(otherSharePost.time))) {
            return false;
        }
        if (!Equality.areEqual(mode, this.context, otherSharePost.context)) {
            return false;
        }
        if (((this.originalPostId == null)? (otherSharePost.originalPostId!= null):!this.originalPostId.equals(otherSharePost.originalPostId))) {
            return false;
        }
        if (((this.comment == null)? (otherSharePost.comment!= null):!this.comment.equals(otherSharePost.comment))) {
            return false;
        }
        if (((this.quote == null)? (otherSharePost.quote!= null):!this.quote.equals(otherSharePost.quote))) {
            return false;
        }
        if (((this.channels == null)? (otherSharePost.channels!= null):!this.channels.equals(otherSharePost.channels))) {
            return false;
        }
        if (((this.services == null)? (otherSharePost.services!= null):!this.services.equals(otherSharePost.services))) {
            return false;
        }
        if (((this.action == null)? (otherSharePost.action!= null):!this.action.equals(otherSharePost.action))) {
            return false;
        }
        // The complete unknowns nodes must also match, including keys that neither id list names.
        if (!JsonComparator.areEqual(this.unknowns, otherSharePost.unknowns, ComparisonMode.ANY_NUMERICAL)) {
            return false;
        }
        return true;
    }

    @Override
    public Parser getParser() {
        return parser;
    }

    /**
     * Parser to build SharePost
     * 
     */
    public final static Parser<SharePost> parser = SharePost::fromJson;
    /**
     * Parcelable creator for SharePost
     * 
     */
    public final static Parcelable.Creator<SharePost> CREATOR = new Parcelable.Creator<SharePost>() {


        @Override
        public SharePost createFromParcel(Parcel in) {
            return (readFromParcel(in));
        }

        @Override
        public SharePost[] newArray(int size) {
            return (newSharePostArray(size));
        }

        private SharePost readFromParcel(Parcel in) {
            // Must mirror writeToParcel: one readString for its one writeString, parsed and sent
            // through fromJson, so unknowns survive the trip.
            return fromJson(JsonValues.parse(in.readString()));
        }

        private SharePost[] newSharePostArray(int size) {
            return new SharePost[size] ;
        }

    }
    ;

    @Override
    public TimeField getTimeField() {
        // The action's Timestamp serves as its TimeField and may be null if time was never set.
        return getTime();
    }

    public SharePost applyModel(Model previousState) {
        return null;
    }

    @Override
    public ObjectNode getNode() {
        // Hands out a deep copy so callers cannot change this instance's unknowns; null when there
        // are none.
        return ((unknowns!= null)?unknowns.deepCopy():null);
    }

    @Override
    public List<String> getUnknowns() {
        return unknownIds;
    }

    @Override
    public Map<String, Object> toMap() {
        // Exposes only context, under the key "context"; the other properties are not included.
        Map<String, Object> props = new HashMap<>();
        props.put("context", context);
        return props;
    }

    @Override
    public AuthType getAuthType() {
        // Marks sharing a post as an action performed under user authentication.
        return AuthType.USER;
    }

    @Override
    public Model apply(Model previous) {
        return applyModel(previous);
    }

    @Override
    public void accept(Visitable.Visitor visitor) {
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, only a string.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The whole action becomes one JSON string; flags is not used.
        out.writeString(toJson().toString());
    }

    @Override
    public boolean isEmpty() {
        // Always reports non-empty, even when no property was set.
        return false;
    }

    public SharePost toSharePost() {
        return null;
    }

    @Override
    public Model toModel() {
        return toSharePost();
    }

    @Override
    public ActionContext getContext() {
        return context;
    }

    public Timestamp getTime() {
        return time;
    }

    @Override
    public String getName() {
        // Used as the prefix in toString() and toJsonKey().
        return "Share_postAction";
    }

    @Override
    public String getKey() {
        // Matches the constant written as "action" in toJson.
        return "share_post";
    }

    /**
     * Builder
     * 
     */
    public static class Builder
            implements ModelBuilder
    {

        protected Timestamp time;
        protected ActionContext context;
        protected String originalPostId;
        protected String comment;
        protected String quote;
        protected List<ProfileVisibility> channels;
        protected List<ShareService> services;
        private ObjectNode unknowns;
        private List<String> unknownIds;
        /**
         * Starts with every flag false; each setter sets its own flag even when given null.
         */
        private MutableFields flags = new MutableFields();

        /**
         * Timestamp the action occurred
         * 
         * @param value
         *     New value of property time.
         */
        public Builder time(Timestamp value) {
            flags.hasTime = true;
            this.time = JsonValues.copy(value);
            return this;
        }

        /**
         * Context of the action
         * 
         * @param value
         *     New value of property context.
         */
        public Builder context(ActionContext value) {
            flags.hasContext = true;
            this.context = JsonValues.copy(value);
            return this;
        }

        /**
         * Id of the original post
         * 
         * @param value
         *     New value of property originalPostId.
         */
        public Builder originalPostId(String value) {
            flags.hasOriginalPostId = true;
            this.originalPostId = JsonValues.copy(value);
            return this;
        }

        /**
         * Comment
         * 
         * @param value
         *     New value of property comment.
         */
        public Builder comment(String value) {
            flags.hasComment = true;
            this.comment = JsonValues.copy(value);
            return this;
        }

        /**
         * Quoted content (if the post was quoted)
         * 
         * @param value
         *     New value of property quote.
         */
        public Builder quote(String value) {
            flags.hasQuote = true;
            this.quote = JsonValues.copy(value);
            return this;
        }

        /**
         * channels
         * 
         * @param value
         *     New value of property channels.
         */
        public Builder channels(List<ProfileVisibility> value) {
            flags.hasChannels = true;
            this.channels = JsonValues.copy(value);
            return this;
        }

        /**
         * services
         * 
         * @param value
         *     New value of property services.
         */
        public Builder services(List<ShareService> value) {
            flags.hasServices = true;
            this.services = JsonValues.copy(value);
            return this;
        }

        /**
         * Stored as given; the SharePost constructor passes it through JsonValues.copyNode when
         * building.
         */
        public Builder unknowns(ObjectNode unknowns) {
            this.unknowns = unknowns;
            return this;
        }

        public Builder unknownIds(List<String> unknownIds) {
            this.unknownIds = unknownIds;
            return this;
        }

        /**
         * Builds a new SharePost instance
         * 
         * @return
         *     SharePost instance
         */
        public SharePost build() {
            // Fields copies the flag booleans, so later setter calls on this builder do not change
            // instances it already built.
            return new SharePost(this, new Fields(flags));
        }

        /**
         *  (non-Javadoc)
         * @see ModelBuilder#buildModel()
         * 
         */
        @Override
        public Model buildModel() {
            return build();
        }

    }

    /**
     * SharePost fields that have been set
     */
    public static class Fields
    {

        /**
         * Always true for any instance, since the constructor sets it unconditionally.
         */
        public final boolean set;
        public final boolean hasTime;
        public final boolean hasContext;
        public final boolean hasOriginalPostId;
        public final boolean hasComment;
        public final boolean hasQuote;
        public final boolean hasChannels;
        public final boolean hasServices;

        /**
         * Private, so only Builder.build() creates a Fields, copying each flag at that moment.
         */
        private Fields(MutableFields flags) {
            this.set = true;
            this.hasTime = flags.hasTime;
            this.hasContext = flags.hasContext;
            this.hasOriginalPostId = flags.hasOriginalPostId;
            this.hasComment = flags.hasComment;
            this.hasQuote = flags.hasQuote;
            this.hasChannels = flags.hasChannels;
            this.hasServices = flags.hasServices;
        }

    }

    /**
     * SharePost fields that have been set
     */
    private static class MutableFields
    {

        /**
         * Written by Builder setters and read once per build() through the Fields constructor.
         */
        private boolean hasTime;
        private boolean hasContext;
        private boolean hasOriginalPostId;
        private boolean hasComment;
        private boolean hasQuote;
        private boolean hasChannels;
        private boolean hasServices;
        private final boolean set;

        private MutableFields() {
            this.set = true;
        }

    }

}
