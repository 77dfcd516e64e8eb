/*
 * Models an "add" action as an immutable value that can be read from and written to JSON,
 * compared, hashed, and passed through an Android Parcel as JSON text. fromJson peels each known
 * key off a deep copy of the input into an AddBuilder, whose setters also raise a per-field
 * presence flag; whatever keys remain are kept as extra fields. build freezes those flags into an
 * AddPresence, and toJson and toKey emit only flagged fields, so an unset field and one set to
 * null produce different JSON. Equality and hashing take an EqualityMode that is passed on to
 * nested models.
 */
package com.garlelio.sdk2.api.generated.action;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk2.api.NodeAction;
import com.garlelio.sdk2.api.Authenticated;
import com.garlelio.sdk2.api.codec.JsonValues;
import com.garlelio.sdk2.api.codec.Timestamp;
import com.garlelio.sdk2.api.codec.Url;
import com.garlelio.sdk2.api.generated.thing.ActionContext;
import com.garlelio.sdk2.api.generated.thing.ExtendedAttributionSaveInfo;
import com.garlelio.sdk2.api.generated.thing.Item;
import com.garlelio.sdk2.api.generated.thing.Post;
import com.garlelio.sdk2.api.model.Action;
import com.garlelio.sdk2.api.model.Equality;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.Model.EqualityMode;
import com.garlelio.sdk2.api.model.ModelBuilder;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.TimeField;
import com.garlelio.sdk2.api.model.Visitable;
import com.garlelio.util.json.JsonComparator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * All fields are final; a changed instance is produced through AddBuilder, the way replaceChild
 * does it.
 */
public class Add implements Parcelable, NodeAction, Authenticated, Action {

    /**
     * Lets generic code parse this type from a JsonNode; it is fromJson itself, so it yields null
     * for a Java null or a JSON null.
     */
    public static final Parser<Add> FACTORY = Add::fromJson;

    /**
     * Android looks up this static field to rebuild parceled instances; it reverses writeToParcel
     * by reading back the single JSON string and parsing it again, since the parcel holds nothing
     * else.
     */
    public static final Creator<Add> CREATOR = new Creator<Add>() {
        @Override
        public Add createFromParcel(Parcel in) {
            return fromJson(JsonValues.parse(in.readString()));
        }

        @Override
        public Add[] newArray(int size) {
            return new Add[size];
        }
    };

    /**
     * The same constant in every instance; fromJson discards the incoming "action" value and
     * toJson writes this one back, so a parsed node with any other action value comes out as
     * "add".
     */
    public final String actionName = "add";
    /**
     * Records which builder setters were called; the JSON writers consult these flags rather than
     * testing the fields for null.
     */
    public final AddPresence presence;
    public final Timestamp time;
    public final ActionContext context;
    public final String title;
    public final List<String> tags;
    public final Url url;
    public final String itemId;
    public final String uniqueId;
    public final String refId;
    public final String tweetId;
    public final List<ExtendedAttributionSaveInfo> attributionDetail;
    public final Post post;
    public final Item item;
    /**
     * Keys left over after fromJson removed every known key, or null when nothing was left; toJson
     * merges them back after the known fields.
     */
    private final ObjectNode extraFields;
    /**
     * Ids read from "_unknownIds"; equalsWithMode compares the extra-field entry named by each of
     * them.
     */
    private final List<String> unknownIds;

    /**
     * Presence arrives as a separate argument, so it reflects the builder's flags at the moment
     * build ran.
     */
    private Add(AddBuilder builder, AddPresence presence) {
        this.presence = presence;
        this.time = JsonValues.copy(builder.time);
        this.context = JsonValues.copy(builder.context);
        this.title = JsonValues.copy(builder.title);
        this.tags = JsonValues.copy(builder.tags);
        this.url = JsonValues.copy(builder.url);
        this.itemId = JsonValues.copy(builder.itemId);
        this.uniqueId = JsonValues.copy(builder.uniqueId);
        this.refId = JsonValues.copy(builder.refId);
        this.tweetId = JsonValues.copy(builder.tweetId);
        this.attributionDetail = JsonValues.copy(builder.attributionDetail);
        this.post = JsonValues.copy(builder.post);
        this.item = JsonValues.copy(builder.item);
        this.extraFields = JsonValues.copyNode(builder.extraFields, new String[0]);
        this.unknownIds = JsonValues.copy(builder.unknownIds);
    }

    /**
     * Any node other than null or JSON null must be an ObjectNode, since the cast below throws
     * ClassCastException for arrays or scalars.
     */
    public static Add fromJson(JsonNode rawToutNode) {
        if (rawToutNode == null || rawToutNode.isNull()) return null;

        // Works on a deep copy because every known key is removed as it is read; the caller's node
        // stays untouched and the copy ends up holding only the leftovers.
        final ObjectNode copyNode = ((ObjectNode) rawToutNode).deepCopy();

        final AddBuilder builder = new AddBuilder();

        // Each block follows one pattern: remove the key, and if it was there call the setter,
        // which raises the presence flag whatever the converted value is. So {"title": null} still
        // marks title as present, and toJson writes a "title" key back out.
        final JsonNode timeNode;
        if ((timeNode = copyNode.remove("time")) != null) {
            builder.setTime(JsonValues.toTimestamp(timeNode));
        }

        final JsonNode contextNode;
        if ((contextNode = copyNode.remove("context")) != null) {
            builder.setContext(ActionContext.fromJson(contextNode));
        }

        final JsonNode titleNode;
        if ((titleNode = copyNode.remove("title")) != null) {
            builder.setTitle(JsonValues.asString(titleNode));
        }

        final JsonNode tagsNode;
        if ((tagsNode = copyNode.remove("tags")) != null) {
            builder.setTags(JsonValues.readList(tagsNode, JsonValues.STRING_PARSER));
        }

        final JsonNode urlNode;
        if ((urlNode = copyNode.remove("url")) != null) {
            builder.setUrl(JsonValues.asUrl(urlNode));
        }

        final JsonNode itemIdNode;
        if ((itemIdNode = copyNode.remove("item_id")) != null) {
            builder.setItemId(JsonValues.asString(itemIdNode));
        }

        final JsonNode uniqueIdNode;
        if ((uniqueIdNode = copyNode.remove("unique_id")) != null) {
            builder.setUniqueId(JsonValues.asString(uniqueIdNode));
        }

        final JsonNode refIdNode;
        if ((refIdNode = copyNode.remove("ref_id")) != null) {
            builder.setRefId(JsonValues.asString(refIdNode));
        }

        final JsonNode tweetIdNode;
        if ((tweetIdNode = copyNode.remove("tweet_id")) != null) {
            builder.setTweetId(JsonValues.asString(tweetIdNode));
        }

        final JsonNode attributionDetailNode;
        if ((attributionDetailNode = copyNode.remove("attribution_detail")) != null) {
            builder.setAttributionDetail(JsonValues.readList(attributionDetailNode, ExtendedAttributionSaveInfo.PARSER));
        }

        final JsonNode postNode;
        if ((postNode = copyNode.remove("post")) != null) {
            builder.setPost(Post.parse(postNode));
        }

        // The action name is fixed, so its value is dropped.
        copyNode.remove("action");

        final JsonNode itemNode;
        if ((itemNode = copyNode.remove("item")) != null) {
            builder.setItem(Item.fromJson(itemNode));
        }

        // Unknowns pass them through.
        builder.setUnknownIds(JsonValues.readList(copyNode.remove("_unknownIds"), JsonValues.STRING_PARSER));

        // "action" and "_unknownIds" are removed above, so neither reaches extraFields; an input
        // holding only known keys leaves extraFields null rather than an empty object.
        if (copyNode.size() > 0) {
            builder.setExtraFields(copyNode);
        }

        return builder.build();
    }

    @Override
    public ObjectNode toJson() {
        ObjectNode o = JsonValues.OBJECT_MAPPER.createObjectNode();
        o.put("action", JsonValues.toJsonValue(actionName));
        if (presence.hasAttributionDetail)
            o.put("attribution_detail", JsonValues.toJsonValue(attributionDetail));
        if (presence.hasContext)
            o.put("context", JsonValues.toJsonValue(context));
        if (presence.hasItem)
            o.put("item", JsonValues.toJsonValue(item));
        if (presence.hasItemId)
            o.put("item_id", JsonValues.toJsonValue(itemId));
        if (presence.hasPost)
            o.put("post", JsonValues.toJsonValue(post));
        if (presence.hasRefId)
            o.put("ref_id", JsonValues.toJsonValue(refId));
        if (presence.hasTags)
            o.put("tags", JsonValues.toJsonValue(tags));
        if (presence.hasTime)
            o.put("time", JsonValues.toJsonValue(time));
        if (presence.hasTitle)
            o.put("title", JsonValues.toJsonValue(title));
        if (presence.hasTweetId)
            o.put("tweet_id", JsonValues.toJsonValue(tweetId));
        if (presence.hasUniqueId)
            o.put("unique_id", JsonValues.toJsonValue(uniqueId));
        if (presence.hasUrl)
            o.put("url", JsonValues.toJsonValue(url));
        if (extraFields != null) {
            o.putAll(extraFields);
        }
        // Written under the same key fromJson reads the unknown-id list from.
        JsonValues.put(o, "_unknownIds", JsonValues.toJsonValue(unknownIds));
        return o;
    }

    @Override
    public String toKey() {
        ObjectNode o = JsonValues.OBJECT_MAPPER.createObjectNode();
        if (presence.hasAttributionDetail)
            o.put("attribution_detail", JsonValues.toJsonValue(attributionDetail));
        if (presence.hasContext)
            o.put("context", JsonValues.toJsonValue(context));
        if (presence.hasItemId)
            o.put("item_id", JsonValues.toJsonValue(itemId));
        if (presence.hasPost)
            o.put("post", JsonValues.toJsonValue(post));
        if (presence.hasRefId)
            o.put("ref_id", JsonValues.toJsonValue(refId));
        if (presence.hasTags)
            o.put("tags", JsonValues.toJsonValue(tags));
        if (presence.hasTime)
            o.put("time", JsonValues.toJsonValue(time));
        if (presence.hasTitle)
            o.put("title", JsonValues.toJsonValue(title));
        if (presence.hasTweetId)
            o.put("tweet_id", JsonValues.toJsonValue(tweetId));
        if (presence.hasUniqueId)
            o.put("unique_id", JsonValues.toJsonValue(uniqueId));
        if (presence.hasUrl)
            o.put("url", JsonValues.toJsonValue(url));
        return "AddAction" + o.toString();
    }

    @Override
    public String toString() {
        // Type name followed by the full JSON, extra fields and unknown ids included.
        return getTypeName() + toJson().toString();
    }

    @Override
    public int hashCode() {
        // With IDENTITY passed in, computeHash hashes nested models in STATE mode, the same
        // mapping equals uses.
        return this.computeHash(EqualityMode.IDENTITY);
    }

    @Override
    public int computeHash(EqualityMode equalityMode) {
        // Mode rule shared with equalsWithMode: null becomes IDENTITY, IDENTITY becomes STATE, and
        // any other mode passes through unchanged. The mapped mode is used only for context,
        // attribution details, post and item.
        EqualityMode mode = equalityMode == null ? EqualityMode.IDENTITY : ((equalityMode == EqualityMode.IDENTITY) ? EqualityMode.STATE : equalityMode);
        // Usual 31-multiplier chain in which plain fields add 0 when null. With only time set and
        // hashing to h, the result starts at h and each later zero term multiplies it by 31.
        // Presence flags and unknownIds are not hashed.
        int result = time != null ? time.hashCode() : 0;
        result = 31 * result + Equality.hash(mode, context);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (tags != null ? tags.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (itemId != null ? itemId.hashCode() : 0);
        result = 31 * result + (uniqueId != null ? uniqueId.hashCode() : 0);
        result = 31 * result + (refId != null ? refId.hashCode() : 0);
        result = 31 * result + (tweetId != null ? tweetId.hashCode() : 0);
        result = 31 * result + (attributionDetail != null ? Equality.hash(mode, attributionDetail) : 0);
        result = 31 * result + Equality.hash(mode, post);
        // Each value in extraFields is summed into the hash regardless of order or of which ids
        // are listed as unknown. Because extraFields is hashed again below, these values count twice.
        if (extraFields != null) {
            int unknownsHash = 0;
            for (JsonNode o : extraFields) {
                unknownsHash += (o != null ? o.hashCode() : 0);
            }
            result = 31 * result + unknownsHash;
        }
        // actionName is "add" in every instance, so this term shifts the total without telling
        // instances apart.
        result = 31 * result + ((actionName != null) ? actionName.hashCode() : 0);
        result = 31 * result + Equality.hash(mode, item);
        result = 31 * result + ((extraFields != null) ? extraFields.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // Delegates with IDENTITY, which equalsWithMode maps to STATE for nested models.
        return equalsWithMode(EqualityMode.IDENTITY, o);
    }

    @Override
    public boolean equalsWithMode(EqualityMode equalityMode, Object o) {
        EqualityMode mode = equalityMode == null ? EqualityMode.IDENTITY : ((equalityMode == EqualityMode.IDENTITY) ? EqualityMode.STATE : equalityMode);
        if (this == o) {
            return true;
        }
        // Requires an exact class match, so an instance of a subclass never equals an Add.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Add that = (Add) o;

        // Runs only when either side lists unknown ids. The ids of both sides are merged in a set,
        // and for each one the two extra-field entries are compared, with a missing entry read as
        // null. If this side has unknownIds ["x"] and extra {"x":1}, and that side has no ids and
        // extra {"x":1.0}, the union is {"x"}, and ANY_NUMERICAL decides whether 1 and 1.0 match.
        if ((this.unknownIds != null) || (that.unknownIds != null)) {
            final Set<String> unknowns = new HashSet<>();
            if (this.unknownIds != null) unknowns.addAll(this.unknownIds);
            if (that.unknownIds != null) unknowns.addAll(that.unknownIds);
            for (String unknownId : unknowns) {
                final JsonNode thisUnknown = this.extraFields != null ? this.extraFields.get(unknownId) : null;
                final JsonNode thatUnknown = that.extraFields != null ? that.extraFields.get(unknownId) : null;
                if(!JsonComparator.areEqual(thisUnknown, thatUnknown, JsonComparator.Mode.ANY_NUMERICAL)) return false; // values must match
            }
        }

        // Presence flags are not compared, so an unset field and one set to null count as equal
        // here even though toJson writes them differently.
        if (this.time != null ? !this.time.equals(that.time) : that.time != null) {
            return false;
        }
        if (!Equality.areEqual(mode, this.context, that.context)) return false;
        if (this.title != null ? !this.title.equals(that.title) : that.title != null) {
            return false;
        }
        if (this.tags != null ? !this.tags.equals(that.tags) : that.tags != null) {
            return false;
        }
        if (this.url != null ? !this.url.equals(that.url) : that.url != null) {
            return false;
        }
        if (this.itemId != null ? !this.itemId.equals(that.itemId) : that.itemId != null) {
            return false;
        }
        if (this.uniqueId != null ? !this.uniqueId.equals(that.uniqueId) : that.uniqueId != null) {
            return false;
        }
        if (this.refId != null ? !this.refId.equals(that.refId) : that.refId != null) {
            return false;
        }
        if (this.tweetId != null ? !this.tweetId.equals(that.tweetId) : that.tweetId != null) {
            return false;
        }
        // Attribution details, post and item are compared through Equality in the mapped mode; the
        // plain fields use their own equals.
        if (!Equality.areEqual(mode, this.attributionDetail, that.attributionDetail)) return false;
        if (!Equality.areEqual(mode, this.post, that.post)) return false;
        if (this.actionName != null) {
            if (!this.actionName.equals(that.actionName)) return false;
        } else if (that.actionName != null) {
            return false;
        }
        if (!Equality.areEqual(mode, this.item, that.item)) return false;
        // Every extra-field entry, not only those listed as unknown, is compared here with
        // ANY_NUMERICAL.
        if(!JsonComparator.areEqual(this.extraFields, that.extraFields, JsonComparator.Mode.ANY_NUMERICAL)) return false;
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole instance travels as toJson text. When CREATOR parses it back, presence flags
        // are restored from which keys the text holds.
        dest.writeString(toJson().toString());
    }

    @Override
    public void visitReferences(Visitable.Visitor visitor) {
        // Only post and item are offered to the visitor; context and attribution details are not.
        if (post != null) visitor.visit(post, true);
        if (item != null) visitor.visit(item, true);
    }

    @Override
    public Model withChildFrom(Model oldChild) {
        return replaceChild(oldChild);
    }

    /**
     * Looks for a child equal to oldChild, post first and then item, and returns a new Add copied
     * from this one with that child swapped for oldChild; only the first match is swapped. Returns
     * null when neither matches. oldChild must not be null while post or item is set, because its
     * equals is called.
     */
    public Add replaceChild(Model oldChild) {
        if (post != null && oldChild.equals(post)) {
            return new AddBuilder(this).setPost((Post) oldChild).build();
        }
        if (item != null && oldChild.equals(item)) {
            return new AddBuilder(this).setItem((Item) oldChild).build();
        }
        return null;
    }

    /**
     * Returns null, so getReplacement reports no replacement.
     */
    public Add getEmptyVariant() {
        return null;
    }

    @Override
    public Model getReplacement() {
        return getEmptyVariant();
    }

    @Override
    public String getTypeName() {
        return "AddAction";
    }

    @Override
    public Parser getFactory() {
        return FACTORY;
    }

    @Override
    public ObjectNode getNode() {
        // Returns a deep copy, so callers cannot change this instance's extra fields through the
        // result.
        return extraFields != null ? extraFields.deepCopy() : null;
    }

    @Override
    public List<String> getUnknowns() {
        // Returns the stored list itself.
        return unknownIds;
    }

    @Override
    public Map<String, Object> toFieldMap() {
        // Holds only the four fields whose types are models; a null child is still entered, with a
        // null value.
        Map<String, Object> map = new HashMap<>();
        map.put("context", context);
        map.put("attribution_detail", attributionDetail);
        map.put("post", post);
        map.put("item", item);
        return map;
    }

    @Override
    public AuthType getAuthType() {
        return AuthType.USER;
    }

    @Override
    public String getActionName() {
        return actionName;
    }

    @Override
    public ActionContext getContext() {
        return context;
    }

    @Override
    public TimeField getTimeRef() {
        // Exposes time through the TimeField interface, which requires Timestamp to be a
        // TimeField.
        return getTime();
    }

    public Timestamp getTime() {
        return time;
    }

    @Override
    public boolean isSyncable() {
        return false;
    }

    /**
     * Mutable flags set by the AddBuilder setters; valid is fixed to true.
     */
    private static class AddPresenceBuilder {
        private final boolean valid = true;
        private boolean hasTime;
        private boolean hasContext;
        private boolean hasTitle;
        private boolean hasTags;
        private boolean hasUrl;
        private boolean hasItemId;
        private boolean hasUniqueId;
        private boolean hasRefId;
        private boolean hasTweetId;
        private boolean hasAttributionDetail;
        private boolean hasPost;
        private boolean hasItem;
    }

    /**
     * Immutable snapshot of AddPresenceBuilder taken by build, so later setter calls on the same
     * builder do not change an Add that is already built.
     */
    public static class AddPresence {
        public final boolean valid;
        public final boolean hasTime;
        public final boolean hasContext;
        public final boolean hasTitle;
        public final boolean hasTags;
        public final boolean hasUrl;
        public final boolean hasItemId;
        public final boolean hasUniqueId;
        public final boolean hasRefId;
        public final boolean hasTweetId;
        public final boolean hasAttributionDetail;
        public final boolean hasPost;
        public final boolean hasItem;

        private AddPresence(AddPresenceBuilder builder) {
            // Set to true directly, not read from the builder.
            this.valid = true;
            this.hasTime = builder.hasTime;
            this.hasContext = builder.hasContext;
            this.hasTitle = builder.hasTitle;
            this.hasTags = builder.hasTags;
            this.hasUrl = builder.hasUrl;
            this.hasItemId = builder.hasItemId;
            this.hasUniqueId = builder.hasUniqueId;
            this.hasRefId = builder.hasRefId;
            this.hasTweetId = builder.hasTweetId;
            this.hasAttributionDetail = builder.hasAttributionDetail;
            this.hasPost = builder.hasPost;
            this.hasItem = builder.hasItem;
        }
    }

    /**
     * Each typed setter raises its presence flag, even when passed null. setExtraFields and
     * setUnknownIds have no flag and store the reference they are given.
     */
    public static class AddBuilder implements ModelBuilder {
        protected Timestamp time;
        protected ActionContext context;
        protected String title;
        protected List<String> tags;
        protected Url url;
        protected String itemId;
        protected String uniqueId;
        protected String refId;
        protected String tweetId;
        protected List<ExtendedAttributionSaveInfo> attributionDetail;
        protected Post post;
        protected Item item;
        private ObjectNode extraFields;
        private List<String> unknownIds;
        private AddPresenceBuilder presence = new AddPresenceBuilder();

        public AddBuilder() {
        }

        /**
         * Starts from an existing Add, as replaceChild does before swapping one child.
         */
        public AddBuilder(Add action) {
            copyFrom(action);
        }

        /**
         * Copies only the fields flagged present in the source, so they stay flagged and unset
         * ones stay unset; extra fields and unknown ids are always carried over, null included. A
         * field already set on this builder keeps its value when the source does not flag it.
         */
        public AddBuilder copyFrom(Add action) {
            if (action.presence.hasTime)
                setTime(action.time);
            if (action.presence.hasContext)
                setContext(action.context);
            if (action.presence.hasTitle)
                setTitle(action.title);
            if (action.presence.hasTags)
                setTags(action.tags);
            if (action.presence.hasUrl)
                setUrl(action.url);
            if (action.presence.hasItemId)
                setItemId(action.itemId);
            if (action.presence.hasUniqueId)
                setUniqueId(action.uniqueId);
            if (action.presence.hasRefId)
                setRefId(action.refId);
            if (action.presence.hasTweetId)
                setTweetId(action.tweetId);
            if (action.presence.hasAttributionDetail)
                setAttributionDetail(action.attributionDetail);
            if (action.presence.hasPost)
                setPost(action.post);
            if (action.presence.hasItem)
                setItem(action.item);
            setExtraFields(action.extraFields);
            setUnknownIds(action.unknownIds);
            return this;
        }

        public AddBuilder setTime(Timestamp time) {
            this.presence.hasTime = true;
            this.time = JsonValues.copy(time);
            return this;
        }

        public AddBuilder setContext(ActionContext context) {
            this.presence.hasContext = true;
            this.context = JsonValues.copy(context);
            return this;
        }

        public AddBuilder setTitle(String title) {
            this.presence.hasTitle = true;
            this.title = JsonValues.copy(title);
            return this;
        }

        public AddBuilder setTags(List<String> tags) {
            this.presence.hasTags = true;
            this.tags = JsonValues.copy(tags);
            return this;
        }

        public AddBuilder setUrl(Url url) {
            this.presence.hasUrl = true;
            this.url = JsonValues.copy(url);
            return this;
        }

        public AddBuilder setItemId(String itemId) {
            this.presence.hasItemId = true;
            this.itemId = JsonValues.copy(itemId);
            return this;
        }

        public AddBuilder setUniqueId(String uniqueId) {
            this.presence.hasUniqueId = true;
            this.uniqueId = JsonValues.copy(uniqueId);
            return this;
        }

        public AddBuilder setRefId(String refId) {
            this.presence.hasRefId = true;
            this.refId = JsonValues.copy(refId);
            return this;
        }

        public AddBuilder setTweetId(String tweetId) {
            this.presence.hasTweetId = true;
            this.tweetId = JsonValues.copy(tweetId);
            return this;
        }

        public AddBuilder setAttributionDetail(List<ExtendedAttributionSaveInfo> attributionDetail) {
            this.presence.hasAttributionDetail = true;
            this.attributionDetail = JsonValues.copy(attributionDetail);
            return this;
        }

        public AddBuilder setPost(Post post) {
            this.presence.hasPost = true;
            this.post = JsonValues.copy(post);
            return this;
        }

        public AddBuilder setItem(Item item) {
            this.presence.hasItem = true;
            this.item = JsonValues.copy(item);
            return this;
        }

        public AddBuilder setExtraFields(ObjectNode extraFields) {
            // Stored as given; the Add constructor passes it through JsonValues.copyNode.
            this.extraFields = extraFields;
            return this;
        }

        public AddBuilder setUnknownIds(List<String> unknownIds) {
            this.unknownIds = unknownIds;
            return this;
        }

        /**
         * May be called more than once; each call snapshots the current flags into a new
         * AddPresence.
         */
        public Add build() {
            return new Add(this, new AddPresence(this.presence));
        }

        @Override
        public Model buildAsNode() {
            return build();
        }
    }

}
